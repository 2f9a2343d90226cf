/*
 * Shares shareContent to the platform chosen by a position index, then requests a coupon for the
 * logged-in user after a successful share. sharePostion passes this activity as the ShareYoumeng
 * callback, so success reaches shareScuess, which calls getCouponsData. That method sends a GET
 * built from coupons_type and shows the server's message on any non-"200" status. shareContent and
 * coupons_type should be set before a share starts.
 */
package com.dalranor.xunshizheshuo.business.base;

import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.data.ShareContent;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.dalranor.xunshizheshuo_lib.ShareYoumeng;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailBaseActivity extends BaseFoodActivity implements ShareYoumeng.ShareStateMessage {
    /**
     * Created in onCreate, so it is null before that.
     */
    protected ShareContent shareContent;
    /**
     * Passed to getCoupons to build the coupon URL; it is 0 unless setCoupons_type changes it.
     */
    protected int coupons_type = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareContent = new ShareContent();
    }

    public int getCoupons_type() {
        return coupons_type;
    }

    public void setCoupons_type(int coupons_type) {
        this.coupons_type = coupons_type;
    }

    @Override
    public void shareScuess() {
        // Requests the coupon after every successful share, using coupons_type to build the
        // request URL. The request sends the user's uId, so it is made only when logged in.
        if (UserInfoModel.getInstance().isLogin()) {
            getCouponsData();
        }
    }

    @Override
    public void shareFailure() {

    }

    @Override
    protected void sharePostion(int postion){
        super.sharePostion(postion);
        // Every branch passes this activity as the callback. A position outside 0 to 4 runs only
        // the superclass step and shares nothing.
        switch (postion) {
            /*微信朋友圈1*/
            case 0:
                ShareYoumeng.shareToWeixinCircle(this, shareContent.getImageUrl(), shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), this);
                break;
            /*微信好友2*/
            case 1:
                ShareYoumeng.shareToWeixin(this, shareContent.getImageUrl(), shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), this);
                break;
            /*新浪微博3*/
            case 2:
                ShareYoumeng.shareToSina(this, shareContent.getImageUrl(), shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), this);
                break;
            /*qq空间4*/
            case 3:
                ShareYoumeng.shareToQQCircle(this, shareContent.getImageUrl(), shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), this);
                break;
            /*QQ5*/
            case 4:
                ShareYoumeng.shareToQQ(this, shareContent.getImageUrl(), shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), this);
                break;

        }
    }

    /*分享优惠券*/
    private void getCouponsData() {

        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        // The uId parameter goes in the query, and the URL depends on coupons_type at the moment
        // of the request, not when the share began.
        String url = ansyRequestParams.getCoupons(coupons_type);
        PrintMessage.printLog("分享：" + url + "?" + ansyRequestParams.toString());
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decoded with the platform default charset. getString coerces a numeric
                    // status to text, so 200 and "200" both pass. A missing key throws
                    // JSONException, which is printed and shows nothing.
                    String str = new String(responseBody);
                    PrintMessage.printLog("获取优惠券:" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    if (!jsonObject.getString("status").equals("200")) {
                        FoodUtils.showMsg(GroupDetailBaseActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors show a fixed message in place of a server reply.
                FoodUtils.showMsg(GroupDetailBaseActivity.this, "领取优惠券失败");
            }
        });
    }
}
