/*
 * Shows the account page: each time the fragment resumes it checks the shared UserInfoModel
 * singleton and shows either the logged-in profile (avatar, nickname, logout link, order badge
 * counts fetched from the server) or the login and register buttons. Rows that need an account go
 * through setAfterLoginActionListener1, which runs the navigation at once when logged in, or else
 * stores it in afterLoginListener1 and opens login. onActivityResult then runs or cancels the
 * stored action. Logout goes through a bottom dialog that is built once, and it clears the
 * singleton and resets the page to its logged-out state.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodFragment;
import com.dalranor.xunshizheshuo.business.base.FoodCommonFragment;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.code.view.CircleImageView;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.SystemIntentUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 描述：我的
 */

public class MeFm extends FoodCommonFragment implements View.OnClickListener {

    public static final int PHOTO_CODE = 1001;
    public static final int ABLUM_CODE = 1002;
    public static final int PHOTO_CROP = 1003;

    /**
     * Root of the inflated layout, set in onCreateView; initFindView looks every widget up in it,
     * so it must be assigned first.
     */
    private View view = null;

    private LinearLayout user_login_register;
    private Button user_login;//登录
    private Button user_register;//注册
    private CircleImageView image_user_head;
    private TextView tv_user_name;

    private TextView tv_pay_count;//待付款
    private TextView tv_receive_count;//待收货
    private TextView tv_send_count;//待发货

    private RelativeLayout relative_pay;//待付款
    private RelativeLayout relative_receive_order;//待收货
    private RelativeLayout relative_send_order;//待发货
    private RelativeLayout relatve_all_order;//全部订单
    private RelativeLayout relative_coupons;//优惠券
    private RelativeLayout relative_address;//我的地址
    private RelativeLayout relative_service_tele;//客服电话
    private TextView tv_call_phone;
    private RelativeLayout relative_about;//关于饭色
    private RelativeLayout relative_opinion;//意见反馈


    private TextView tv_login_out;// 退出

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fm_me, container, false);

        super.configView(view, "我的");
        // Posts the base class's LOAD_DATA runnable to run 500 ms later, so it runs after this
        // method has returned the view.
        handler.postDelayed(LOAD_DATA, 500);

        // Must come after the inflate above, and it fills the widget fields that onResume reads
        // next.
        initFindView();
        return view;
    }

    /**
     * 查询控件
     */
    private void initFindView() {

        // Each cast assumes the widget type in the layout; a different type there throws
        // ClassCastException when the page is created.
        user_login_register = (LinearLayout) view.findViewById(R.id.user_login_register);
        user_login = (Button) view.findViewById(R.id.user_login);
        user_register = (Button) view.findViewById(R.id.user_register);

        image_user_head = (CircleImageView) view.findViewById(R.id.image_user_head);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);

        tv_call_phone = (TextView) view.findViewById(R.id.tv_call_phone);
        tv_pay_count = (TextView) view.findViewById(R.id.tv_pay_count);
        tv_receive_count = (TextView) view.findViewById(R.id.tv_receive_count);
        tv_send_count = (TextView) view.findViewById(R.id.tv_send_count);


        relative_pay = (RelativeLayout) view.findViewById(R.id.relative_pay);
        relative_receive_order = (RelativeLayout) view.findViewById(R.id.relative_receive_order);
        relative_send_order = (RelativeLayout) view.findViewById(R.id.relative_send_order);

        relatve_all_order = (RelativeLayout) view.findViewById(R.id.relatve_all_order);
        relative_coupons = (RelativeLayout) view.findViewById(R.id.relative_coupons);
        relative_address = (RelativeLayout) view.findViewById(R.id.relative_address);
        relative_service_tele = (RelativeLayout) view.findViewById(R.id.relative_service_tele);
        relative_about = (RelativeLayout) view.findViewById(R.id.relative_about);
        relative_opinion = (RelativeLayout) view.findViewById(R.id.relative_opinion);
        tv_login_out = (TextView) view.findViewById(R.id.tv_login_out);

        // Every clickable row and button routes to this fragment's onClick, which dispatches on
        // the view id, so a new row needs both a listener here and a case there.
        image_user_head.setOnClickListener(this);
        relative_pay.setOnClickListener(this);
        relative_receive_order.setOnClickListener(this);
        relative_send_order.setOnClickListener(this);
        relatve_all_order.setOnClickListener(this);
        relative_coupons.setOnClickListener(this);
        relative_address.setOnClickListener(this);
        relative_service_tele.setOnClickListener(this);
        relative_about.setOnClickListener(this);
        relative_opinion.setOnClickListener(this);


        user_login.setOnClickListener(this);
        user_register.setOnClickListener(this);

        tv_login_out.setOnClickListener(this);


    }


    /**
     * Nothing is done here; the page refreshes its data in onResume instead.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * 登录后执行相应请求
     *
     */
    private BaseFoodFragment.AfterLoginActionListener afterLoginListener1;

    /**
     * Only one pending action is held: a second call while logged out replaces the first. When
     * logged in, the listener runs at once with LOGINED and is not stored.
     */
    public void setAfterLoginActionListener1(Context context, BaseFoodFragment.AfterLoginActionListener listener) {
        if (UserInfoModel.getInstance().isLogin()) {
            listener.action(BaseFoodFragment.AfterLoginActionStatus.LOGINED);
        } else {
            afterLoginListener1 = listener;
            FoodActivitesManager.toLogin(mFragmentActivity);
        }
    }

    /**
     * 获取返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first; the code below only adds the pending-action
        // handling.
        super.onActivityResult(requestCode, resultCode, data);

        // Fires only for request code 1100 while a listener is pending and the user is logged in
        // on return. If the user comes back still logged out, the listener is neither called nor
        // cleared; a login or register started from this page without an action drops it.
        if (requestCode == FoodConf.REQUEST_CODE_LOGIN && afterLoginListener1 != null && UserInfoModel.getInstance().isLogin()) {
            // A result code equal to the login constant means the login page reported success and
            // gives AFTERLOGIN. Any other result code gives UNLOGINED even though the user is
            // logged in. Both branches null the field, so a stored action runs at most once.
            if (resultCode == FoodConf.REQUEST_CODE_LOGIN) {
                afterLoginListener1.action(BaseFoodFragment.AfterLoginActionStatus.AFTERLOGIN);
                afterLoginListener1 = null;
            } else {
                afterLoginListener1.action(BaseFoodFragment.AfterLoginActionStatus.UNLOGINED);
                afterLoginListener1 = null;
            }
        } else {
            // Only a log line; the page itself is refreshed by onResume when this fragment becomes
            // visible again.
            PrintMessage.printLog("注册登录情况");
        }
    }


    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initFindView; an unknown id falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.image_user_head://修改头像
                if (!UserInfoModel.getInstance().isLogin()) {
                    // Clears any stored action so that returning from this login does not run a
                    // navigation chosen earlier.
                    afterLoginListener1 = null;
                    FoodActivitesManager.toLogin(mFragmentActivity);
                } else {
                    // When logged in, an avatar tap opens the register-finish screen with true and
                    // the current uId instead of the login page.
                    FoodActivitesManager.toPhoneRegisterFinish(mFragmentActivity, true, UserInfoModel.getInstance().getuId());
                }
                break;
            case R.id.user_login://登录页面
                afterLoginListener1 = null;
                FoodActivitesManager.toLogin(mFragmentActivity);
                break;
            case R.id.user_register://注册页面
                afterLoginListener1 = null;
                FoodActivitesManager.toPhoneRegister(mFragmentActivity);
                break;
            // Each protected row follows the same pattern: the listener skips only UNLOGINED, so
            // the page opens both for LOGINED (already logged in) and AFTERLOGIN (after a
            // successful login).
            case R.id.relative_pay:// 待付款
                setAfterLoginActionListener1(mFragmentActivity, new BaseFoodFragment.AfterLoginActionListener() {
                    @Override
                    public void action(BaseFoodFragment.AfterLoginActionStatus status) {
                        if (status != BaseFoodFragment.AfterLoginActionStatus.UNLOGINED) {
                            // The order list gets 3 here, 1 for the receive row, 2 for the send
                            // row and 4 for all orders; each row passes its own value.
                            FoodActivitesManager.toOrderList(mFragmentActivity, 3);
                        }
                    }
                });
                break;
            case R.id.relative_receive_order://待收货
                setAfterLoginActionListener1(mFragmentActivity, new BaseFoodFragment.AfterLoginActionListener() {
                    @Override
                    public void action(BaseFoodFragment.AfterLoginActionStatus status) {
                        if (status != BaseFoodFragment.AfterLoginActionStatus.UNLOGINED) {
                            FoodActivitesManager.toOrderList(mFragmentActivity, 1);
                        }
                    }
                });
                break;
            case R.id.relative_send_order://待发货
                setAfterLoginActionListener1(mFragmentActivity, new BaseFoodFragment.AfterLoginActionListener() {
                    @Override
                    public void action(BaseFoodFragment.AfterLoginActionStatus status) {
                        if (status != BaseFoodFragment.AfterLoginActionStatus.UNLOGINED) {
                            FoodActivitesManager.toOrderList(mFragmentActivity, 2);
                        }
                    }
                });
                break;
            case R.id.relatve_all_order://全部订单
                setAfterLoginActionListener1(mFragmentActivity, new BaseFoodFragment.AfterLoginActionListener() {
                    @Override
                    public void action(BaseFoodFragment.AfterLoginActionStatus status) {
                        if (status != BaseFoodFragment.AfterLoginActionStatus.UNLOGINED) {
                            FoodActivitesManager.toOrderList(mFragmentActivity, 4);
                        }
                    }
                });
                break;
            case R.id.relative_coupons://优惠券
                setAfterLoginActionListener1(mFragmentActivity, new BaseFoodFragment.AfterLoginActionListener() {
                    @Override
                    public void action(BaseFoodFragment.AfterLoginActionStatus status) {
                        if (status != BaseFoodFragment.AfterLoginActionStatus.UNLOGINED) {
                            // Passes false, the group-self flag from FoodConf and 0 to the coupon
                            // page.
                            FoodActivitesManager.toOrderCoupos(mFragmentActivity, false, FoodConf.IS_GROUP_SELf, 0);
                        }
                    }
                });
                break;
            case R.id.relative_address://地址管理
                setAfterLoginActionListener1(mFragmentActivity, new BaseFoodFragment.AfterLoginActionListener() {
                    @Override
                    public void action(BaseFoodFragment.AfterLoginActionStatus status) {
                        if (status != BaseFoodFragment.AfterLoginActionStatus.UNLOGINED) {
                            FoodActivitesManager.toAddressList(mFragmentActivity, false);
                        }
                    }
                });
                break;
            case R.id.relative_service_tele://客服电话
                // Dials whatever text tv_call_phone currently shows, so the number comes from the
                // layout; no login is required.
                SystemIntentUtil.callPhone(mFragmentActivity, tv_call_phone.getText().toString());
                break;
            case R.id.relative_about://关于饭色
                // The about page needs no account, so it skips the login wrapper.
                String about_url = "http://www.food-app.example/about.html";
                FoodActivitesManager.toWebIntroduce(mFragmentActivity, getString(R.string.my_about_app), about_url);
                break;
            case R.id.relative_opinion://意见反馈
                setAfterLoginActionListener1(mFragmentActivity, new BaseFoodFragment.AfterLoginActionListener() {
                    @Override
                    public void action(BaseFoodFragment.AfterLoginActionStatus status) {
                        if (status != BaseFoodFragment.AfterLoginActionStatus.UNLOGINED) {
                            FoodActivitesManager.toAdvice(mFragmentActivity);
                        }
                    }
                });
                break;
            case R.id.tv_login_out://退出账号
                // Logout asks for confirmation first; nothing is cleared until the dialog's
                // confirm button is tapped.
                loginOutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 统计时长
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same string resource so the analytics SDK can
        // time this page; both calls must use the same name.
        MobclickAgent.onPageStart(getResources().getString(R.string.umeng_index_me));
        // Login state is checked again on every resume, so coming back from login, logout or
        // profile editing updates the page.
        if (UserInfoModel.getInstance().isLogin()) {
            //已经登录，更新页面元素
            userLoginSuccess();
        } else {
            userNeddLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getResources().getString(R.string.umeng_index_me));
    }

    /**
     * 用户登录成功更新页面
     */
    private void userLoginSuccess() {
        // Hides the login and register buttons and shows the name and logout link.
        user_login_register.setVisibility(View.GONE);
        tv_user_name.setVisibility(View.VISIBLE);
        tv_login_out.setVisibility(View.VISIBLE);
        // A non-null avatar is loaded from the cached model at once, before the server reply; the
        // reply later loads it again or falls back to default_me when it is empty.
        if (UserInfoModel.getInstance().getAvatar() != null) {
            ImageLoader.getInstance().displayImage(UserInfoModel.getInstance().getAvatar(), image_user_head);

        }
        if (UserInfoModel.getInstance().getNick() != null) {
            tv_user_name.setText(UserInfoModel.getInstance().getNick());
        }

        // Runs every time the page resumes while logged in, so each visit sends one info request.
        loadMeData();

    }

    /**
     * 加载页面个人数据
     **/
    private void loadMeData() {
        // The request sends only uId; the URL comes from the params object's getSelectMyInfo.
        AnsyRequestParams req = new AnsyRequestParams();
        //发送数据到服务器
        req.put("uId", UserInfoModel.getInstance().getuId());
        AsyncHttpClient client = HttpUtil.getClient();

        String url = req.getSelectMyInfo();
        PrintMessage.printLog("url:" + url + req.toString());

        // The async-http library runs these callbacks on the thread that sent the request, here
        // the UI thread from onResume, so the views can be changed directly.
        client.get(url, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideSoftKeyboard();
                    // Decodes the bytes with the platform default charset.
                    String str = new String(responseBody);
                    PrintMessage.printLog("返回值:" + str);
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // Response2 whose result is a UserInfoModel.
                    Type type = new TypeToken<Response2<UserInfoModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    Response2<UserInfoModel> resp = gson.fromJson(str, type);
                    // Only status "200" updates the page; any other status leaves badges, avatar
                    // and name as they were. A null response or status throws, which the catch
                    // below absorbs.
                    if (resp.getStatus().equals("200")) {
                        UserInfoModel model = resp.getResult();
                        // Copies the server model into the singleton and syncs it before the
                        // avatar and nickname checks below, because those read from the singleton,
                        // not from model.
                        UserInfoModel.getInstance().copy(model);
                        UserInfoModel.getInstance().sync();
                        // Badge rule: "0" hides the badge, any other count shows it, and values
                        // above 99 show as "99+". For example "150" gives "99+" and "7" gives "7".
                        // A non-numeric or null count throws and ends the update early, and a null
                        // model hides all three badges.
                        if (model != null && !model.getWaitPayCount().equals("0")) {
                            tv_pay_count.setVisibility(View.VISIBLE);
                            if (Integer.valueOf(model.getWaitPayCount()) > 99) {
                                tv_pay_count.setText("99+");
                            } else {
                                tv_pay_count.setText(model.getWaitPayCount());
                            }
                        } else {
                            tv_pay_count.setVisibility(View.GONE);
                        }
                        if (model != null && !model.getWaitConfirmCount().equals("0")) {
                            tv_receive_count.setVisibility(View.VISIBLE);
                            if (Integer.valueOf(model.getWaitConfirmCount()) > 99) {
                                tv_receive_count.setText("99+");
                            } else {
                                tv_receive_count.setText(model.getWaitConfirmCount());

                            }

                        } else {

                            tv_receive_count.setVisibility(View.GONE);
                        }
                        if (model != null && !model.getWaitSendGoodsCount().equals("0")) {
                            tv_send_count.setVisibility(View.VISIBLE);
                            if (Integer.valueOf(model.getWaitSendGoodsCount()) > 99) {
                                tv_send_count.setText("99+");
                            } else {
                                tv_send_count.setText(model.getWaitSendGoodsCount());
                            }
                        } else {
                            tv_send_count.setVisibility(View.GONE);
                        }
                        //头像
                        if (UserInfoModel.getInstance().getAvatar() != null && !UserInfoModel.getInstance().getAvatar().equals("")) {
                            ImageLoader.getInstance().displayImage(UserInfoModel.getInstance().getAvatar(), image_user_head);
                        } else {
                            image_user_head.setImageResource(R.drawable.default_me);
                        }
                        //用户名
                        if (UserInfoModel.getInstance().getNick() != null) {
                            tv_user_name.setText(UserInfoModel.getInstance().getNick());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only hides the loading indicator; badges and profile keep what
                // they last showed.
                hideLoading();
            }
        });
    }

    /***
     * 用户未登录页面
     */
    private void userNeddLogin() {
        // Resets everything a logged-in user could see (badges, avatar, name) so no earlier
        // account's data stays on screen after logout or when logged out.
        user_login_register.setVisibility(View.VISIBLE);
        tv_user_name.setVisibility(View.GONE);
        tv_login_out.setVisibility(View.GONE);
        tv_pay_count.setVisibility(View.GONE);
        tv_receive_count.setVisibility(View.GONE);
        tv_send_count.setVisibility(View.GONE);
        image_user_head.setImageResource(R.drawable.default_me);
        tv_user_name.setText("");
    }

    /**
     * Built on the first logout tap and kept for reuse; it holds the activity it was created with.
     */
    private Dialog alertDialog;

    /**
     * 退出提示框
     */
    public void loginOutDialog() {
        // The first call builds and shows the dialog; later calls only show it again if it is
        // hidden, so taps never stack copies.
        if (alertDialog == null) {
            View views = mFragmentActivity.getLayoutInflater().inflate(R.layout.custom_login_out, null, false);
            alertDialog = new Dialog(mFragmentActivity, R.style.Dialog_Fullscreen_City);
            // Tapping outside dismisses the dialog like cancel does, and the account stays logged
            // in.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setContentView(views);
            TextView login_out_cancel = (TextView) views.findViewById(R.id.login_out_cancel);
            TextView login_out_sure = (TextView) views.findViewById(R.id.login_out_sure);
            // 取消退出
            login_out_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // 确定退出
            login_out_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Clears the shared user model first, then redraws the page as logged out; no
                    // server request is made here.
                    UserInfoModel.getInstance().clear();
                    userNeddLogin();
                }
            });
            // The window gravity is set before the first show, so the dialog appears at the bottom
            // of the screen.
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);
            alertDialog.show();
        } else {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }
}
