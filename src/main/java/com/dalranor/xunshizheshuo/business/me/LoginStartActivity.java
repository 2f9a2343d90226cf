/*
 * Phone and password login activity. It pre-fills the stored mobile number, checks the phone and a
 * password of at least 6 characters, then posts the number and the password digest, with no token,
 * to the login URL. On status "200" the returned user is copied into the UserInfoModel singleton
 * and synced, and the activity finishes with REQUEST_CODE_LOGIN; any other status shows the
 * server's message. If a screen started from here returns REQUEST_CODE_LOGIN, this activity
 * broadcasts the login action and passes that result up.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import org.json.JSONObject;

public class LoginStartActivity extends BaseFoodActivity{

	private View view;
	private Button login;
	private EditText loginName, loginPassword;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same fm_login_phone layout as LoginPhoneFm, so the view ids looked up below
		// must exist in it.
		setContentView(R.layout.fm_login_phone);
		findView();
		initTitleBar();
		
	}
	public void initTitleBar(){
		BaseTitlebar mTitleBar = (BaseTitlebar) this
				.findViewById(R.id.title_bar);
		mTitleBar.setTitle("用户登录");
		mTitleBar.setBackButton(R.drawable.btn_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike LoginPhoneActivity, leaving through the title bar sets no result code.
				finish();
			}
		});
	}

	private void findView() {
		login = (Button) findViewById(R.id.login);
		loginName = (EditText) findViewById(R.id.loginName);
		loginPassword = (EditText) findViewById(R.id.loginPassword);

		// Pre-fills the phone field with the stored mobile number when one exists.
		if(UserInfoModel.getInstance().getMobileNo()!=null && !UserInfoModel.getInstance().getMobileNo().equals("")){
			loginName.setText(UserInfoModel.getInstance().getMobileNo());
		}
		
		findViewById(R.id.forget_password).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FoodActivitesManager.toFindPassWord(LoginStartActivity.this);
			}
		});
		
		
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Phone is checked before the password; an empty password and one shorter than 6
				// characters get the same prompt, and loadLoginData runs only when both checks
				// pass.
				if (assertPhone()) {
					if (loginPassword.getText().toString() == null
							|| loginPassword.getText().toString().equals("")) {
						showMessageDialog("请输入6位以上的字母或数字作密码");

					} else {
						if (loginPassword.getText().toString().length() < 6) {
							showMessageDialog("请输入6位以上的字母或数字作密码");
						} else {
							loadLoginData();
						}
					}
				}
			}
		});

	}

	private void loadLoginData() {
		showLoading();
		AnsyRequestParams req = new AnsyRequestParams();
		AsyncHttpClient clinet = HttpUtil.getClient();
		// Removes the token entry so the login request does not carry one.
		req.remove("token");
		req.put("mobileNo", loginName.getText().toString());
		// The password leaves the device only as a CryptoUtils digest of its default-charset
		// bytes.
		req.put("password",	CryptoUtils.getInstance().EncodeDigest(loginPassword.getText().toString().getBytes()));
		String url = req.getLoginUrl();
		clinet.post(url, req, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Loading is hidden before the try block, so it is dismissed whatever happens
				// while parsing.
				hideLoading();
				try {
					hideSoftKeyboard();
					String back = new String(responseBody);
					PrintMessage.printLog("返回值:" + back);
					// The body is read as a JSONObject first so the status can be checked before
					// any Gson mapping; a missing status or message field throws and shows the
					// generic failure message.
					JSONObject jsonObject = new JSONObject(back);
					if (jsonObject.getString("status").equals("200")) {
						Type respType = new TypeToken<Response2<UserInfoModel>>() {
						}.getType();
						Gson gson = new Gson();
						Response2<UserInfoModel> resp = gson.fromJson(back,
								respType);
						UserInfoModel model = resp.getResult();
						// On this direct login path the user is stored and synced but no login
						// broadcast is sent, unlike the onActivityResult path below.
						UserInfoModel.getInstance().copy(model);
						UserInfoModel.getInstance().sync();

						LoginStartActivity.this.setResult(FoodConf.REQUEST_CODE_LOGIN, null);
						LoginStartActivity.this.finish();
					} else {
						// For a non-200 status the server's own message field is shown to the
						// user.
						FoodUtils.showMsg(LoginStartActivity.this,
								jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					FoodUtils.showMsg(LoginStartActivity.this, "登陆失败");
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				hideLoading();
				FoodUtils.showMsg(LoginStartActivity.this, "登陆失败");
			}
		});

	}

	private void showMessageDialog(String message) {
		View contentView = getLayoutInflater().inflate(
				R.layout.custom_alertdialog, null, false);
		Dialog dialog = new Dialog(LoginStartActivity.this, R.style.dialog);
		dialog.setContentView(contentView);
		TextView text = (TextView) contentView.findViewById(R.id.closebtn);
		text.setText(message);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Returns true only for a non-empty number that FoodUtils.isMobileNum accepts, and shows the
	 * 11-digit prompt otherwise.
	 */
	private boolean assertPhone() {
		if (loginName.getText().toString() == null
				|| loginName.getText().toString().equals("")) {
			showMessageDialog("输入11位有效的手机号");
			return false;
		} else {
			if (FoodUtils.isMobileNum(loginName.getText().toString())) {
				return true;
			} else {
				showMessageDialog("输入11位有效的手机号");
				return false;
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back simply finishes, so the caller gets no REQUEST_CODE_LOGIN result.
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen started from here that returns REQUEST_CODE_LOGIN triggers the login broadcast
		// first, then this activity passes the same result code up and finishes.
		if(resultCode==FoodConf.REQUEST_CODE_LOGIN){
			//发送广播
			Intent intent = new Intent();
			intent.setAction("com.xunshizhe.login.in");
			sendArtBroadcast(intent);
			
			setResult(FoodConf.REQUEST_CODE_LOGIN, null);
			finish();
		}
	}
}
