/*
 * Shows five share targets for a coupon offer and, once a share reports success, asks the server
 * to grant coupons to the current user. onCreate registers the screen with FoodActivitesManager,
 * builds the title bar and buttons, then fills shareContent from the ShareData passed as the
 * "goodDetail" extra. Each tapped view maps to an index from 0 to 4, and setShareState hands
 * title, text, link and image to the matching ShareYoumeng call with this activity as the
 * ShareStateMessage listener, whose shareScuess then calls getCouponsData.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.ShareContent;
import com.dalranor.xunshizheshuo.data.ShareData;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.dalranor.xunshizheshuo_lib.ShareYoumeng;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享优惠券
 */
public class ShareCouponsActivity extends BaseFoodActivity implements OnClickListener, ShareYoumeng.ShareStateMessage {

    private TextView textView1, textView2, textView3, textView4, textView5;

    private ShareData shareData;
    /**
     * Created empty in onCreate before getGoodsDetail fills it; every share call reads its four
     * fields.
     */
    private ShareContent shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_coupons);
        FoodActivitesManager.pushStackActivity(this);

        initTitleBar();
        initView();
        // Must exist before getGoodsDetail runs, since that method writes into it.
        shareContent = new ShareContent();
        getGoodsDetail();
    }

    private void getGoodsDetail(){
        Intent intent=getIntent();
        shareData  = (ShareData) intent.getSerializableExtra("goodDetail");
        // Without the extra, shareContent keeps what its constructor gave it, and shares still go
        // out with those values.
        if (shareData!=null){
            shareContent.setTitle(shareData.getShareTitle());
            shareContent.setContent(shareData.getShareDesc());
            shareContent.setUrl(shareData.getShareLink());
            shareContent.setImageUrl(shareData.getShareImg());
        }
    }

    private void initView() {
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        textView5.setOnClickListener(this);
    }


    public void initTitleBar() {
        // mTitleBar is inherited from the base activity; the back button is hidden and a
        // right-hand 取消 text button closes the screen instead.
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("给好友发优惠券");

        mTitleBar.getBackButton().setVisibility(View.GONE);
        mTitleBar.getRightTextButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightTextButton().setText("取消");
        mTitleBar.getRightTextButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the push in onCreate so the manager drops this activity when it is destroyed.
        FoodActivitesManager.popStackActivity(this);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView1:
                setShareState(0);
                break;

            case R.id.textView2:
                setShareState(1);
                break;

            case R.id.textView3:
                setShareState(2);
                break;

            case R.id.textView4:
                setShareState(3);
                break;

            case R.id.textView5:
                setShareState(4);
                break;
            default:
                break;
        }
    }

    private void setShareState(int postion){
        // Index to call: 0 shareToWeixinCircle, 1 shareToWeixin, 2 shareToSina, 3 shareToQQCircle,
        // 4 shareToQQ; any other value does nothing. Example: tapping textView3 gives 2 and calls
        // shareToSina.
        switch (postion){
            case 0:// 朋友圈
                ShareYoumeng.shareToWeixinCircle(this, shareContent.getImageUrl(),
                        shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), ShareCouponsActivity.this);
                break;

            case 1:// 微信好友
                ShareYoumeng.shareToWeixin(this, shareContent.getImageUrl(),
                        shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), ShareCouponsActivity.this);
                break;

            case 2:
                ShareYoumeng.shareToSina(this, shareContent.getImageUrl(),
                        shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), ShareCouponsActivity.this);
                break;

            case 3:
                ShareYoumeng.shareToQQCircle(this, shareContent.getImageUrl(),
                        shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), ShareCouponsActivity.this);
                break;

            case 4:
                ShareYoumeng.shareToQQ(this, shareContent.getImageUrl(),
                        shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), ShareCouponsActivity.this);
                break;
        }
    }

    /**
     * Called back through the listener passed in setShareState, so the coupon request is made only
     * after a share reports success.
     */
    @Override
    public void shareScuess() {
        getCouponsData();// 分享完成 领取优惠券
    }

    @Override
    public void shareFailure() {

    }

    private  void getCouponsData() {
        AnsyRequestParams ansyRequestParams=new AnsyRequestParams();
        // Identifies the recipient by the uId held in the UserInfoModel singleton.
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());

        String url= ansyRequestParams.getCoupons(2);
        PrintMessage.printLog("分享：" +url+"?"+ ansyRequestParams.toString());
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str=new String(responseBody);
                    PrintMessage.printLog("获取优惠券:"+str);
                    JSONObject jsonObject=new JSONObject(str);

                    // Status "200" shows a success toast, any other value shows the server's
                    // message; the screen stays open either way.
                    if(jsonObject.getString("status").equals("200")) {
                        FoodUtils.showMsg(ShareCouponsActivity.this, "优惠券分享成功");
                    }else{
                        FoodUtils.showMsg(ShareCouponsActivity.this,
                                jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON closes the screen without a message.
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // Network or HTTP failure shows a toast and leaves the screen open.
                FoodUtils.showMsg(ShareCouponsActivity.this, "领取优惠券失败");
            }
        });
    }

}
