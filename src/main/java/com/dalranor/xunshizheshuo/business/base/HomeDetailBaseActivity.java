/*
 * Hosts a ViewPager of HomeDetailFm pages, one per GroupOpenList, under a title bar with two
 * direct WeChat share buttons and a button for the fuller share choice. Each share path calls
 * setShareContent before reading shareContent, so a subclass override decides what is shared for
 * the page being viewed. A successful share reaches shareScuess and, for a logged-in user,
 * requests coupon type 1. MyAdapter builds pages and records them in mPageReferenceMap by
 * position; pages appear only once a MyAdapter is set on mPager, which onCreate does not do.
 * onActivityResult forwards results to the Umeng SSO handler so platform authorization can finish.
 */
package com.dalranor.xunshizheshuo.business.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.home.HomeDetailFm;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.data.ShareContent;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.dalranor.xunshizheshuo_lib.ShareYoumeng;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 拼团详情
 */
public class HomeDetailBaseActivity extends BaseFoodActivity implements ShareYoumeng.ShareStateMessage {

    protected ViewPager mPager;
    protected MyAdapter mAdapter;
    /**
     * Maps position to page fragment. getItem adds an entry and destroyItem removes it, so it
     * holds only pages the adapter currently keeps alive.
     */
    protected HashMap<Integer, HomeDetailFm> mPageReferenceMap = new HashMap<Integer, HomeDetailFm>();
    protected ShareContent shareContent;
    protected int currentPage;
    protected int currentPotion;
    protected List<GroupOpenList> groupOpenLists;
    /**
     * setContentView must come before the lookups. The layout must contain myviewpager and
     * title_bar, since initTitleBar uses the title bar without a null check.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        shareContent = new ShareContent();
        mPager = (ViewPager) findViewById(R.id.myviewpager);
        initTitleBar();

    }

    /**
     * The title text is hidden and back finishes the activity. The three right-hand views each log
     * the same analytics event id, dalranor_003, before acting.
     */
    private void initTitleBar() {
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.getRightButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightButton2().setVisibility(View.VISIBLE);
        mTitleBar.getRight_image().setVisibility(View.VISIBLE);
        mTitleBar.getRightButton().setImageResource(R.drawable.icon_pyq);
        mTitleBar.getRightButton2().setImageResource(R.drawable.icon_weixin);
        mTitleBar.getRight_image().setImageResource(R.drawable.icon_more);
        mTitleBar.getTitle().setVisibility(View.GONE);
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(HomeDetailBaseActivity.this, HomeDetailBaseActivity.this.getResources()
                        .getString(R.string.dalranor_003));
                // Runs before reading shareContent so the four values match the page being viewed;
                // without an override they stay as new ShareContent() left them.
                setShareContent();
                ShareYoumeng.shareToWeixinCircle(HomeDetailBaseActivity.this, shareContent.getImageUrl(),
                        shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), HomeDetailBaseActivity.this);
            }
        });
        mTitleBar.getRightButton2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(HomeDetailBaseActivity.this, HomeDetailBaseActivity.this.getResources()
                        .getString(R.string.dalranor_003));
                setShareContent();
                ShareYoumeng.shareToWeixin(HomeDetailBaseActivity.this, shareContent.getImageUrl(),
                        shareContent.getContent(), shareContent.getUrl(), shareContent.getTitle(), HomeDetailBaseActivity.this);
            }
        });
        mTitleBar.getRight_image().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(HomeDetailBaseActivity.this, HomeDetailBaseActivity.this.getResources()
                        .getString(R.string.dalranor_003));
                // Passes the share_message and share_attent1 strings to UiViewShare rather than
                // calling a platform directly; setShareContent runs later, in sharePostion.
                UiViewShare(HomeDetailBaseActivity.this.getResources().getString(R.string.share_message),
                        HomeDetailBaseActivity.this.getResources().getString(R.string.share_attent1));
            }
        });
    }


    /**
     * One page per list element. Elements must be GroupOpenList, or the cast in getItem throws
     * ClassCastException.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        private List<?> worksList;
        private ViewPager mPager;

        public MyAdapter(FragmentManager fm, List<?> _list, ViewPager _pager) {
            super(fm);
            worksList = _list;
            mPager = _pager;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than a NullPointerException.
            return worksList == null ? 0 : worksList.size();
        }

        @Override
        public HomeDetailFm getItem(int position) {
            HomeDetailFm _fragment;
            _fragment = HomeDetailFm.newInstance(position, (GroupOpenList) worksList.get(position));
            // A new fragment replaces any earlier entry for the same position.
            mPageReferenceMap.put(position, _fragment);
            return _fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);

        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removed before the superclass destroys the page, so the map never points at a
            // destroyed fragment.
            mPageReferenceMap.remove(position);
            super.destroyItem(container, position, object);

        }
    }


    @Override
    public void shareScuess() {
        // The coupon request sends the user's uId, so it is made only when logged in.
        if (UserInfoModel.getInstance().isLogin()) {
            getCouponsData();
        }
    }

    /*分享优惠券*/
    private void getCouponsData() {

        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        // The coupon type is fixed at 1 here.
        String url = ansyRequestParams.getCoupons(1);
        PrintMessage.printLog("分享：" + url + "?" + ansyRequestParams.toString());
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody);
                    PrintMessage.printLog("获取优惠券:" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    // A missing status or message key throws JSONException, which is printed and
                    // shows no message.
                    if (!jsonObject.getString("status").equals("200")) {
                        FoodUtils.showMsg(HomeDetailBaseActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors show a fixed message.
                FoodUtils.showMsg(HomeDetailBaseActivity.this, "领取优惠券失败");
            }
        });
    }

    @Override
    public void shareFailure() {

    }

    /**
     * Empty hook. Subclasses fill shareContent here for the current page, and all three share
     * paths call it before sharing.
     */
    protected void setShareContent() {
    }

    @Override
    protected void sharePostion(int postion) {
        // setShareContent runs first so shareContent matches the current page before any platform
        // call, and shareDialog is dismissed before the share starts. Positions 0 to 4 map as in
        // the comments below, and any other value shares nothing.
        setShareContent();
        shareDialog.dismiss();
        super.sharePostion(postion);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Looks up the SSO handler registered for this request code. A null result means the
        // result did not come from a platform login, and it is left to the superclass.
        UMSsoHandler ssoHandler = ShareYoumeng.mController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

}
