/*
 * Phone-number registration screen with fields for the number, an SMS code and a password. The
 * code button validates the number and sends a GET for a verification code. On status "200" it
 * marks the code as fetched and starts a 60-second TimeCount that disables the button and shows
 * the remaining seconds. The register button runs a chain of checks and then POSTs the number,
 * code and password. Validation failures appear in a centred custom dialog. An SMS broadcast
 * receiver can be registered through registerBoradcastReceiver, and onDestroy cancels the timer
 * and unregisters the receiver if it was registered.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.FoodtBroadcastReceiver;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.FoodCommonFragment;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册
 */
@Deprecated
public class RegisterPhoneFm extends FoodCommonFragment implements View.OnClickListener {

    private View view;
    private EditText register_phone, register_code, register_password;
    /**
     * Also acts as a flag: it is non-null only after the receiver has been registered. That check
     * prevents a second registration and decides whether onDestroy unregisters.
     */
    private IntentFilter mIntentFilter = null;
    private Button code_btn, register_btn;
    private TextView register_user_protocol;
    private TimeCount time = null;//倒计时
    /**
     * The value is in milliseconds. TimeCount is built from it with a 1000 ms tick, giving 60
     * ticks of one second each.
     */
    private int timeTotal = 60 * 1000;//倒计时60s
    /**
     * Set only after a successful code request and never reset here. Once true, later register
     * attempts skip the "get the code first" check.
     */
    private boolean isSucessGetCode = false;

    /**
     * @param inflater           用来把Fragment的xml文件进行布局实例化
     * @param container          Fragment嵌套其他布局中
     * @param savedInstanceState 可以在FM销毁和重建时,保存与FM相关的状态信息
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fm_register_phone, container, false);
        mEmptyContainer = (ViewGroup) view.findViewById(R.id.emptyLayout);
        findView();
        return view;
    }

    private void findView() {
        register_phone = (EditText) view.findViewById(R.id.register_phone);
        register_code = (EditText) view.findViewById(R.id.register_code);
        register_password = (EditText) view.findViewById(R.id.register_password);
        code_btn = (Button) view.findViewById(R.id.code_btn);
        register_btn = (Button) view.findViewById(R.id.register_btn);
        register_user_protocol = (TextView) view.findViewById(R.id.register_user_protocol);
        code_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        register_user_protocol.setOnClickListener(this);
        // One timer is created per inflated view. Each successful code request calls start() on
        // this same instance.
        time = new TimeCount(timeTotal, 1000);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_btn:
                if (assertPhone()) {
                    loadPhoneCodeData();
                }
                break;
            case R.id.register_btn:
                if (assertCodePassWordPhone()) {
                    loadRegisterData();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 获取验证码
     */
    private void loadPhoneCodeData() {
        showLoading();
        final AnsyRequestParams req = new AnsyRequestParams();
        // The number has already passed assertPhone when this runs, so it is non-empty and
        // accepted by FoodUtils.isMobileNum.
        req.put("mobileNo", register_phone.getText().toString());
        AsyncHttpClient client = HttpUtil.getClient();
        String url = req.getMsgVerifyCode();
        PrintMessage.printLog("url:" + url + req.toString());
        client.get(url, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideLoading();
                    hideSoftKeyboard();
                    String strHtml = new String(bytes);
                    PrintMessage.printLog("返回值:" + strHtml);
                    JSONObject jsonObject = new JSONObject(strHtml);
                    // A non-"200" status shows the server's "message" text. A body without
                    // "status" or "message" throws JSONException and shows the generic failure
                    // message.
                    if (jsonObject.getString("status").equals("200")) {
                        isSucessGetCode = true;
                        FoodUtils.showMsg(mFragmentActivity, "获取验证码成功");
                        // This text is only a placeholder: CountDownTimer calls onTick right after
                        // start(), and onTick replaces it with the string resource and the seconds
                        // left.
                        code_btn.setText("重新获取(60s)");
                        time.start();
                    } else {
                        String str = jsonObject.getString("message");
                        FoodUtils.showMsg(mFragmentActivity, str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    FoodUtils.showMsg(mFragmentActivity, "获取验证码失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network failure only the loading indicator is hidden, and the countdown is
                // not started.
                hideLoading();
            }
        });
    }


    /**
     * 注册数据
     */
    private void loadRegisterData() {
        showLoading();
        AnsyRequestParams req = new AnsyRequestParams();
        req.put("mobileNo", register_phone.getText().toString());
        req.put("verifyCode", register_code.getText().toString());
        // The password is sent under "originalPassword" together with the number and the code. All
        // three have passed assertCodePassWordPhone by this point.
        req.put("originalPassword", register_password.getText().toString());
        AsyncHttpClient client = HttpUtil.getClient();
        String url = req.getRegist();
        PrintMessage.printLog("url:" + url);
        client.post(url, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideLoading();
                    hideSoftKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                    FoodUtils.showMsg(mFragmentActivity, "注册失败");
                    hideLoading();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                hideLoading();
            }
        });
    }

    /**
     * 系统短信广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new FoodtBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // init receives the broadcast so that isSMSreceived can decide whether the "pdus"
            // extra is read. Each PDU is then decoded separately with SmsMessage.createFromPdu.
            init(context, intent);
            if (isSMSreceived()) {
                // Retrieve the SMS message received.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object pdu : pdus) {
                    byte[] pdusmessage = (byte[]) pdu;
                    // This will create an SmsMessage object from the received pdu.
                    SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
                    sms.getMessageBody();
                }
            }
        }
    };

    /**
     * 注册广播接受者,用来摄取短信
     */
    protected void registerBoradcastReceiver() {

        // The filter is created in the same step as registration, so the null check in onDestroy
        // matches whether the receiver is actually registered.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");//短信广播
            mFragmentActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching code_btn after destruction. Unregistering
        // is guarded because Android throws IllegalArgumentException for a receiver that was never
        // registered.
        time.cancel();
        if (mIntentFilter != null) {
            mFragmentActivity.unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void checkPhoneMessage(String str) {
        // Inflates custom_alertdialog, writes the message into its closebtn TextView and shows it
        // centred. Every validation failure in this fragment goes through this method.
        final LayoutInflater inflater = mFragmentActivity.getLayoutInflater();
        final View views = inflater.inflate(
                R.layout.custom_alertdialog, null, false);
        final Dialog dialog = new Dialog(mFragmentActivity,
                R.style.dialog);
        dialog.setContentView(views);
        TextView text = (TextView) views.findViewById(R.id.closebtn);
        text.setText(str);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * An empty number and one rejected by FoodUtils.isMobileNum show the same prompt. Only a
     * number that passes both checks returns true.
     */
    private boolean assertPhone() {
        //手机为空
        if (register_phone.getText().toString() == null || register_phone.getText().toString().equals("")) {
            checkPhoneMessage("输入11位有效的手机号");
        } else {
            //手机号不合法
            if (!FoodUtils.isMobileNum(register_phone.getText().toString())) {
                checkPhoneMessage("输入11位有效的手机号");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in this order: phone number, code fetched, code non-empty, password at least 6
     * characters. The first failure shows its own message and returns false. For example, the
     * password "12345" is rejected and "123456" passes.
     */
    private boolean assertCodePassWordPhone() {
        if (assertPhone()) {
            //验证码
            if (!isSucessGetCode) {
                checkPhoneMessage("请先获取验证码");
            } else {
                //验证码为空
                if (register_code.getText().toString() == null || register_code.getText().toString().equals("")) {
                    checkPhoneMessage("请输入验证码");
                } else {
                    //密码为空或少于6位
                    if (register_password.getText().toString() == null || register_password.getText().toString().equals("")
                            || register_password.getText().toString().length() < 6) {
                        checkPhoneMessage("请输入有效密码");
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 定义一个倒计时的内部类获取验证码
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发

            // The button is touched only while the host activity is not finishing. Here it becomes
            // clickable again and shows the retry label.
            if (!mFragmentActivity.isFinishing()) {
                code_btn.setClickable(true);
                code_btn.setText(getString(R.string.get_again));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (!mFragmentActivity.isFinishing()) {
                code_btn.setClickable(false);
                StringBuilder buidler = new StringBuilder();
                // Integer division truncates, so 59,400 ms left shows "(59s)" after the retry
                // label. The button stays unclickable on every tick.
                buidler.append(getString(R.string.get_again)).append("(").append((int) (millisUntilFinished / 1000) + "s)");
                code_btn.setText(buidler);
            }
        }
    }
}
