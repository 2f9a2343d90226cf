/*
 * Runs the forgot-password screen: the user enters a phone number, asks for an SMS code, then
 * submits the code and a new password. Taps go through onClick to assertPhone, which validates the
 * number and, for the code button, starts loadPhoneCodeData; the reset button then runs
 * assertPhoneRegister before loadResetData posts the form. A successful code request starts the
 * shared TimeCount, which disables and relabels btnGetCode each second until one minute has
 * passed. A successful reset copies the returned user into the UserInfoModel singleton, sets a
 * result and closes the screen; validation errors appear in a centred dialog built by checkPhone.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.FoodtBroadcastReceiver;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo_lib.CryptoUtils;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码 Activity
 */
public class ResetPasswordActivity extends BaseFoodActivity implements
        OnClickListener {
    private EditText inputPhone2,inputCode,inputPhonePassword;
    private Button btnGetCode,reset_btn;
    /**
     * Built in onCreate, started only after the server confirms a code was sent, and cancelled in
     * onDestroy so its callbacks stop touching the button.
     */
    private TimeCount time = null;
    private int timeTotal = 60 * 1000;// 倒计时一分钟
    /**
     * Stays null until registerBoradcastReceiver runs, so it doubles as the flag onDestroy checks
     * before unregistering.
     */
    private IntentFilter mIntentFilter = null;

    /**
     * Set to true once the server answers a code request with status "200".
     */
    private boolean isSucessGetCode = false;// 是否成功获取短信验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initTitleBar();
        initUi();
        // Created after initUi because the timer's callbacks write to btnGetCode; 60000 ms in
        // total with a 1000 ms tick.
        time = new TimeCount(timeTotal, 1000);
    }

    public void initTitleBar() {
        BaseTitlebar mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("忘记密码");
        mTitleBar.setBackButton(R.drawable.btn_back, new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initUi() {
        inputPhonePassword = (EditText) findViewById(R.id.inputPhonePassword);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        inputPhone2 = (EditText) findViewById(R.id.inputPhone2);
        inputCode = (EditText) findViewById(R.id.inputCode);
        reset_btn= (Button) findViewById(R.id.reset_btn);

        btnGetCode.setOnClickListener(this);
        reset_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetCode:// 获取验证码
                // Passing true makes assertPhone also send the code request when the number is
                // accepted.
                assertPhone(true);
                break;

            case R.id.reset_btn:// 重置密码
                // Here isCode is false, so only the number is checked and no new code is
                // requested; the password and code checks run only after the number passes.
                boolean isPhone = assertPhone(false);
                if (isPhone){
                    assertPhoneRegister();
                }
                break;
            default:
                break;
        }
    }



    /**
     * Hides the keyboard and shows the loading indicator, then posts the phone, the code and a
     * CryptoUtils digest of the entered password under the originalPassword key; the plain
     * password text is not put in the request.
     */
    private void loadResetData() {
        hideSoftKeyboard();
        showLoading();
        AnsyRequestParams req = new AnsyRequestParams();
        req.put("mobileNo", inputPhone2.getText().toString());
        req.put("verifyCode", inputCode.getText().toString());
        req.put("originalPassword", CryptoUtils.getInstance().EncodeDigest(inputPhonePassword.getText().toString().getBytes()));

        String url = req.getFindPassWord();
        PrintMessage.printLog("url:" + url);

        AsyncHttpClient client = HttpUtil.getClient();
        client.post(url, req, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideLoading();
                    String str = new String(responseBody);
                    PrintMessage.printLog("返回值:" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    // Only the string "200" in status counts as success; any other value shows the
                    // server's message and keeps the screen open.
                    if (jsonObject.getString("status").equals("200")) {
                        Type type = new TypeToken<Response2<UserInfoModel>>() {}.getType();
                        Gson gson = new Gson();
                        // The whole body is parsed a second time with Gson into the typed wrapper
                        // so its result can replace the stored user.
                        Response2<UserInfoModel> resp = gson.fromJson(str, type);

                        FoodUtils.showMsg(ResetPasswordActivity.this,"重置密码成功");

                        UserInfoModel model = resp.getResult();
                        // Copies the returned fields into the shared instance and then syncs it,
                        // so later reads of the singleton see the refreshed user.
                        UserInfoModel.getInstance().copy(model);
                        UserInfoModel.getInstance().sync();


                        // Returns FoodConf.REQUEST_CODE_LOGIN as the result code, with no data
                        // Intent, to whichever activity started this one.
                        ResetPasswordActivity.this.setResult(FoodConf.REQUEST_CODE_LOGIN,null);
                        finish();
                    } else {
                        FoodUtils.showMsg(ResetPasswordActivity.this,
                                jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // Any exception in parsing or in updating the user, such as a missing status
                    // key, lands here: loading is hidden again and a generic failure toast is
                    // shown.
                    hideLoading();
                    FoodUtils.showMsg(ResetPasswordActivity.this, "重置密码失败");
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                hideLoading();
                // Network or HTTP errors show the reset_failure string resource.
                FoodUtils.showMsg(ResetPasswordActivity.this,
                        getString(R.string.reset_failure));
            }
        });
    }

    /**
     * 注册BroadCastReceiver
     */
    protected void registerBoradcastReceiver() {
        // The null check keeps the receiver from being registered twice.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    /**
     * 广播接收器，监听接受到的短信
     */
    private BroadcastReceiver mBroadcastReceiver = new FoodtBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // init and isSMSreceived come from FoodtBroadcastReceiver; only when it reports an SMS
            // is the pdus extra read and each entry cast to a byte array.
            init(context, intent);
            if (isSMSreceived()) {
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object p : pdus) {
                    byte[] pdu = (byte[]) p;
                }
            }
        }
    };

    /**
     * 验证密码和验证码
     */
    private void assertPhoneRegister() {
        // Checks run in order and stop at the first failure: empty or shorter-than-six password,
        // then empty code, then a code shorter than six. For example password "abc12" (5
        // characters) shows the set-password prompt even if the code is fine; only when all pass
        // is loadResetData called.
        if (inputPhonePassword.getText().toString() == null
                || inputPhonePassword.getText().toString().equals("")) {
            checkPhone(getString(R.string.please_set_login_password));
        } else if (inputPhonePassword.getText().toString().length()<6){
            checkPhone(getString(R.string.please_set_login_password));
        } else if (inputCode.getText().toString() == null
                || inputCode.getText().toString().equals("")) {
            checkPhone(getString(R.string.please_register_code));
        } else if (inputCode.getText().toString().length()<6) {
            checkPhone(getString(R.string.please_enter_valid_verification_code));
        }else {
            loadResetData();
        }
    }

    //判断手机号码是否正确
    private boolean assertPhone(boolean isCode){
        // Returns true only when the field is non-empty and FoodUtils.isMobileNum accepts it; both
        // failure paths show the same 11-digit prompt.
        boolean flag = false;
        if (inputPhone2.getText().toString() == null
                || inputPhone2.getText().toString().equals("")) {
            checkPhone("输入11位有效的手机号");
        } else {
            if (FoodUtils.isMobileNum(inputPhone2.getText().toString())) {
                if (isCode){
                    loadPhoneCodeData();
                }
                flag = true;
            } else {
                checkPhone("输入11位有效的手机号");
            }
        }
        return flag;

    }


    private void checkPhone(String message){
        // A new Dialog is built on every call from custom_alertdialog, with the message written
        // into its closebtn TextView.
        View views = getLayoutInflater().inflate(R.layout.custom_alertdialog, null, false);
        Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(views);

        TextView text = (TextView) views.findViewById(R.id.closebtn);
        text.setText(message);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

    }

    /**
     * 获取验证码
     */
    private void loadPhoneCodeData() {
        hideSoftKeyboard();
        showLoading();
        AnsyRequestParams req = new AnsyRequestParams();
        req.put("mobileNo", inputPhone2.getText().toString());
        req.put("verifyType", 1);

        AsyncHttpClient client = HttpUtil.getClient();
        String url = req.getMsgVerifyCode();
        PrintMessage.printLog("url:" + url + req.toString());
        // Sent as a GET, unlike the reset POST; on failure only the loading indicator is hidden
        // and no message is shown.
        client.get(url, req, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideLoading();
                    hideSoftKeyboard();
                    String str = new String(responseBody);
                    PrintMessage.printLog("返回值:" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getString("status").equals("200")) {
                        isSucessGetCode = true;
                        FoodUtils.showMsg(ResetPasswordActivity.this,"获取验证码成功");
                        // Sets the label straight away; onTick then rewrites it each second while
                        // keeping the button unclickable.
                        btnGetCode.setText("重新获取(60s)");
                        time.start();
                    } else {
                        String message = jsonObject.getString("message");
                        FoodUtils.showMsg(ResetPasswordActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSON parse errors are caught here; they hide loading and show a generic
                    // failure toast.
                    hideLoading();
                    FoodUtils.showMsg(ResetPasswordActivity.this, "获取验证码失败");
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIntentFilter != null) {
            // Unregisters only if registration happened, since Android throws when asked to
            // unregister a receiver that was never registered.
            unregisterReceiver(mBroadcastReceiver);
        }
        // Cancelling stops further onTick and onFinish calls once the activity is gone.
        time.cancel();

    }


    /**
     * An inner, non-static class so its callbacks can reach btnGetCode of the enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGetCode.setClickable(true);
            btnGetCode.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnGetCode.setClickable(false);
            // Integer division floors the remaining time, e.g. 59400 ms is shown as 59s.
            btnGetCode.setText("重新获取" + "(" + millisUntilFinished / 1000 + "s)");
        }
    }


}
