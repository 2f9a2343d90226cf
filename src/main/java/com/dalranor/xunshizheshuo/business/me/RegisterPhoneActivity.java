/*
 * Registers a new user with a mobile number, an SMS verification code and a password. The code
 * button validates the number and requests a code; a success reply starts a 60-second TimeCount
 * that keeps the button disabled and shows the seconds left. The register button checks the number
 * again, requires that a code was obtained and that code and password are filled in, then posts
 * the number, the code and a digest of the password. On a status of "200" the returned user's uId
 * goes to the finish screen, and a REQUEST_CODE_LOGIN result coming back closes this screen as
 * well.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.View;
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
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.CryptoUtils;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseFoodActivity implements
        View.OnClickListener {
    private View view;
    private EditText register_phone, register_code, register_password;
    private Button code_btn, register_btn;
    private TextView register_user_protocol;
    /**
     * Non-null only after registerBoradcastReceiver has registered the SMS receiver; onDestroy
     * uses it to decide whether to unregister.
     */
    private IntentFilter mIntentFilter = null;

    private TimeCount time = null;
    /**
     * With the 1000 ms interval given in findView this yields one tick per second for 60 seconds.
     */
    private int timeTotal = 60000;
    /**
     * Set once a code request succeeds and not cleared again here; registration is refused while
     * it is false.
     */
    private boolean isSucessGetCode = false;// 是否成功获取验证码

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_register_phone);
        findView();
        initTitleBar();
    }

    public void initTitleBar() {
        BaseTitlebar mTitleBar = ((BaseTitlebar) findViewById(R.id.title_bar));
        mTitleBar.setTitle("新用户注册");
        mTitleBar.setBackButton(R.drawable.btn_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

    }

    private void findView() {
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_code = (EditText) findViewById(R.id.register_code);
        register_password = (EditText) findViewById(R.id.register_password);
        code_btn = (Button) findViewById(R.id.code_btn);
        register_btn = (Button) findViewById(R.id.register_btn);
        register_user_protocol = (TextView) findViewById(R.id.register_user_protocol);

        code_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        register_user_protocol.setOnClickListener(this);

        // Created once here, so the time.cancel in onDestroy depends on findView having run in
        // onCreate.
        time = new TimeCount(timeTotal, 1000);// 构造CountDownTimer对象
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_btn:
                if (assertPhone()) {
                    // A code is requested only for a number that passes assertPhone.
                    loadPhoneCodeData();
                }
                break;
            case R.id.register_user_protocol:
                FoodActivitesManager.toWebIntroduce(this, "用户使用协议",
                        "http://www.shop.example/reg.html");
                break;
            case R.id.register_btn:
                if (assertCodePassWordPhone()) {
                    loadRegisterData();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void loadPhoneCodeData() {
        AnsyRequestParams req = new AnsyRequestParams();
        req.put("mobileNo", register_phone.getText().toString());
        req.put("verifyType", 0);
        AsyncHttpClient client = HttpUtil.getClient();
        String url = req.getMsgVerifyCode();
        PrintMessage.printLog("url:" + url + req.toString());
        client.get(url, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    hideSoftKeyboard();
                    String str = new String(responseBody);
                    PrintMessage.printLog("返回值:" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    // The status is compared as a string. A missing "status" or "message" key
                    // throws JSONException, which shows that getting the code failed.
                    if (jsonObject.getString("status").equals("200")) {
                        isSucessGetCode = true;
                        FoodUtils.showMsg(RegisterPhoneActivity.this, "获取验证码成功");
                        // Sets the countdown label right away; the TimeCount started next keeps
                        // rewriting it each second and disables the button.
                        code_btn.setText("重新获取(60s)");
                        time.start();
                    } else {
                        // Any status other than "200" shows the server's own message text.
                        String message = jsonObject.getString("message");
                        FoodUtils.showMsg(RegisterPhoneActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    FoodUtils.showMsg(RegisterPhoneActivity.this, "获取验证码失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                hideLoading();
            }
        });
    }

    /**
     * 注册
     */
    private void loadRegisterData() {
        // The loading view shown here is hidden in every outcome: success, a parse error and
        // onFailure.
        showLoading();
        AnsyRequestParams req = new AnsyRequestParams();
        req.put("mobileNo", register_phone.getText().toString());
        req.put("verifyCode", register_code.getText().toString());
        // 密码摘要
        req.put("originalPassword", CryptoUtils.getInstance().EncodeDigest(register_password.getText()
                .toString().getBytes()));
        AsyncHttpClient client = HttpUtil.getClient();
        String url = req.getRegist();
        PrintMessage.printLog("url:" + url);
        client.post(url, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    hideLoading();
                    hideSoftKeyboard();
                    String str = new String(responseBody);
                    PrintMessage.printLog("返回值:" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    // Only on a status of "200" is the body parsed a second time with Gson into
                    // Response2<UserInfoModel>, to read the new user's uId for the finish screen.
                    if (jsonObject.getString("status").equals("200")) {
                        Type type = new TypeToken<Response2<UserInfoModel>>() {
                        }.getType();
                        Gson gson = new Gson();
                        Response2<UserInfoModel> resp = gson.fromJson(str, type);
                        UserInfoModel model = resp.getResult();
                        FoodActivitesManager.toPhoneRegisterFinish(RegisterPhoneActivity.this,
                                false, model.getuId());
                    } else {
                        FoodUtils.showMsg(RegisterPhoneActivity.this, jsonObject.getString("message"));
                    }

                } catch (Exception e) {
                    // The catch takes any Exception, so Gson parse errors and a missing result are
                    // also reported as a registration failure.
                    e.printStackTrace();
                    FoodUtils.showMsg(RegisterPhoneActivity.this, "注册失败");
                    hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A network failure only hides the loading view and shows no message.
                hideLoading();
            }
        });
    }

    /**
     * Drives the code button's countdown; both callbacks skip the update once the activity is
     * finishing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            if (!isFinishing()) {
                // Makes the button clickable again so a new code can be requested.
                code_btn.setClickable(true);
                code_btn.setText(getString(R.string.get_again));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (!isFinishing()) {
                code_btn.setClickable(false);
                StringBuilder buidler = new StringBuilder();
                buidler.append(getString(R.string.get_again));
                // Whole seconds left, by integer division: 59500 ms shows as 59s.
                buidler.append("(").append(millisUntilFinished / 1000).append("s)");
                code_btn.setText(buidler);
            }
        }
    }

    /**
     * 注册广播接收器
     */
    protected void registerBoradcastReceiver() {
        // The null check keeps the receiver from being registered twice.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new FoodtBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            this.init(context, intent);
            if (isSMSreceived()) {
                // The "pdus" extra holds one raw byte array per SMS part, and each is decoded into
                // its own SmsMessage.
                Object[] pduses = (Object[]) intent.getExtras().get("pdus");
                for (Object pdus : pduses) {
                    byte[] pdusmessage = (byte[]) pdus;
                    SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
                    sms.getMessageBody();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching code_btn after destruction.
        time.cancel();// 取消倒计时
        // Unregisters only if registerBoradcastReceiver ran, since unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (mIntentFilter != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 弹出提示
     *
     * @param message 提示文字
     */
    private void checkPhoneMessage(String message) {
        // Puts message into the text view of the custom dialog layout and shows the dialog centred
        // in the window.
        View views = this.getLayoutInflater().inflate(
                R.layout.custom_alertdialog, null, false);
        Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(views);
        TextView text = (TextView) views.findViewById(R.id.closebtn);
        text.setText(message);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    private boolean assertPhone() {
        boolean isPhone = true;
        // An empty field and a number that FoodUtils.isMobileNum rejects give the same dialog and
        // a false result.
        if (register_phone.getText().toString() == null || register_phone.getText().toString().equals("")) {
            checkPhoneMessage("输入11位有效的手机号");
            isPhone = false;
        } else if (!FoodUtils.isMobileNum(register_phone.getText().toString())) {
            checkPhoneMessage("输入11位有效的手机号");
            isPhone = false;
        }
        return isPhone;
    }

    private boolean assertCodePassWordPhone() {
        boolean isValid = false;
        // Checks run in order and only the first failure shows a dialog: the number, a code
        // obtained, a code entered, then a password of at least 6 characters, so "12345" fails and
        // "123456" passes.
        if (assertPhone()) {
            if (!isSucessGetCode) {
                checkPhoneMessage("请先获取验证码");
            } else if (register_code.getText().toString() == null || register_code.getText().toString().equals("")) {
                checkPhoneMessage("请输入验证码");
            } else if (register_password.getText().toString() == null || register_password.getText().toString()
                    .equals("") || register_password.getText().toString().length() < 6) {
                checkPhoneMessage("请输入有效密码");
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A REQUEST_CODE_LOGIN result from a started screen is passed on to this screen's caller,
        // and this screen leaves the manager's stack and closes.
        if (resultCode == FoodConf.REQUEST_CODE_LOGIN) {
            setResult(FoodConf.REQUEST_CODE_LOGIN, null);
            FoodActivitesManager.popStackActivity(this);
            finish();
        }
    }
}
