/*
 * Runs a login start screen that offers phone login, registration and, when WeChat is installed
 * and supported, WeChat login. A WeChat tap goes through ShareYoumeng.login with this activity as
 * callback, and LoginToken turns the platform into a numeric type and posts the third-party id and
 * info to the server. On status "200" the returned user is copied into the UserInfoModel singleton
 * and synced. After that the screen either broadcasts the login action and finishes, or opens the
 * finish-registration screen when nick or avatar is empty. The close button, back key and a child
 * screen returning REQUEST_CODE_LOGIN all hand REQUEST_CODE_LOGIN back as the result code, and
 * other child results go to the Umeng SSO handler so third-party authorization can complete.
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
import android.widget.RelativeLayout;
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
import com.dalranor.xunshizheshuo.data.UserModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.pay.weixin.Util;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.dalranor.xunshizheshuo_lib.LoginYouMengTokenDemo;
import com.dalranor.xunshizheshuo_lib.ShareYoumeng;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class LoginPhoneActivity extends BaseFoodActivity implements
		OnClickListener, LoginYouMengTokenDemo {

	private Button login;
	
	private RelativeLayout login_wx;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_login_start);
		findView();
	}
	public void initTitleBar(){
		BaseTitlebar mTitleBar = (BaseTitlebar) this
				.findViewById(R.id.title_bar);
		mTitleBar.setTitle("用户登录");
		mTitleBar.setBackButton(R.drawable.btn_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(FoodConf.REQUEST_CODE_LOGIN, null);
				finish();
			}
		});
	}

	private void findView() {
		login = (Button) findViewById(R.id.login);
		login_wx = (RelativeLayout) findViewById(R.id.login_wx);
		
		// Hiding the WeChat entry means its click listener below can only fire when WeChat can
		// actually handle the login.
		if(!Util.isWXAppInstalledAndSupported(this)){
			login_wx.setVisibility(View.GONE);
		}

		findViewById(R.id.forget_register).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						FoodActivitesManager.toPhoneRegister(LoginPhoneActivity.this);
					}
				});
		findViewById(R.id.login_close).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setResult(FoodConf.REQUEST_CODE_LOGIN, null);
						finish();
						// Called after finish() so the close uses the bottom slide animation
						// instead of the default transition.
						overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
					}
				});

		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FoodActivitesManager.toPhoneLoginStart(LoginPhoneActivity.this);
			}
		});
		login_wx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the WeChat entry is routed through this shared listener; the other views use their
		// own anonymous listeners.
		switch (v.getId()) {
		case R.id.login_wx:
			// Passing this as the LoginYouMengTokenDemo callback is what brings the third-party
			// result back into LoginToken.
			ShareYoumeng.login(this, SHARE_MEDIA.WEIXIN,this);
			break;

		default:
			break;
		}

	}

	@Override
	public void LoginToken(String uid, SHARE_MEDIA thirdType, String thirdInfo) {
		PrintMessage.printLog("登录返回信息:" + thirdInfo);
		// Maps the platform to the thirdType code the server expects (QQ 6, Sina 5, WeChat 4); any
		// other platform sends no request and shows no loading.
		if (thirdType == SHARE_MEDIA.QQ) {
			loadLoginData(uid, 6, thirdInfo);
		} else if (thirdType == SHARE_MEDIA.SINA) {
			loadLoginData(uid, 5, thirdInfo);
		} else if (thirdType == SHARE_MEDIA.WEIXIN) {
			loadLoginData(uid, 4, thirdInfo);
		}
	}
	/*
	 * thirdId 第三方ID, thirdType 第三方类型(4微信登陆/5新浪微博登陆/6qq登陆), thirdInfo 第三方信息
	 */
	private void loadLoginData(String uid, int type, String thirdinfo) {
		showLoading();
		AnsyRequestParams req = new AnsyRequestParams();
		req.put("thirdInfo", thirdinfo);
		req.put("thirdType", type);
		req.put("thirdId", uid);
		String url = req.getThreadLoginUrl();
		AsyncHttpClient clinet = HttpUtil.getClient();
		// Sets a 30-second timeout on the client returned by HttpUtil.getClient() before posting.
		clinet.setTimeout(30000);
		clinet.post(url, req, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Hidden first so the loading indicator is dismissed even when the parsing
					// below throws.
					hideLoading();
					String back = new String(responseBody);
					PrintMessage.printLog("第三方登录：" + back);
					// The anonymous TypeToken subclass keeps the generic type
					// Response2<UserInfoModel> so Gson can fill in the result object.
					Type respType = new TypeToken<Response2<UserInfoModel>>() {
					}.getType();
					Gson gson = new Gson();
					Response2<UserInfoModel> resp = gson.fromJson(back,
							respType);
					// Status is compared as a string; a body that cannot be parsed, or one with no
					// status, throws and ends in the same failure message as a non-200 status.
					if (resp.getStatus().equals("200")) {
						
						UserInfoModel model = resp.getResult();
						
						// needSetUserInfo returns true only when both nick and avatar are
						// non-empty, so this branch is the complete-profile path that finishes
						// straight back to the caller.
						if(needSetUserInfo(model)){
							/***
							 * 如果返回的nick头像为空则跳转注册三步
							 */
							//完成
							UserInfoModel.getInstance().copy(model);
							UserInfoModel.getInstance().sync();
							// 发送广播
							Intent intent = new Intent();
							intent.setAction("com.xunshizhe.login.in");
							// Tells receivers of the login action that a user is now signed in,
							// before this screen finishes.
							sendArtBroadcast(intent);

							Thread.sleep(10);
							setResult(FoodConf.REQUEST_CODE_LOGIN, null);
							finish();
						}else{
							
							// The user is stored even when the profile is incomplete, so the
							// finish-registration screen opened next already has a signed-in user
							// and receives the uid.
							UserInfoModel.getInstance().copy(model);
							UserInfoModel.getInstance().sync();
							
							//没有完成，完善信息
							FoodActivitesManager.toPhoneRegisterFinish(LoginPhoneActivity.this,false,model.getuId());
						}

					} else {
						FoodUtils.showMsg(LoginPhoneActivity.this, "登陆失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					FoodUtils.showMsg(LoginPhoneActivity.this, "登陆失败");
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				FoodUtils.showMsg(LoginPhoneActivity.this, "登陆失败");
				hideLoading();
			}
		});

	}
	
	/**
	 * 判断登录返回的用户昵称和头像是否都已设置
	 * @param model
	 * @return
	 */
	private boolean needSetUserInfo(UserModel model) {
		
		// Checks nick first, then avatar; for example nick "tom" with avatar "" returns false,
		// which sends the user to the finish-registration screen.
		if(model.getNick() ==null || model.getNick().equals("")){
			return false;
		}
		
		if(model.getAvatar() ==null || model.getAvatar().equals("")){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Inflates the shared alert layout, puts the message into its closebtn text view and shows the
	 * dialog centred.
	 */
	private void showMessageDialog(String message) {
		View contentView = getLayoutInflater().inflate(R.layout.custom_alertdialog, null, false);
		Dialog dialog = new Dialog(LoginPhoneActivity.this, R.style.dialog);
		dialog.setContentView(contentView);
		TextView text = (TextView) contentView.findViewById(R.id.closebtn);
		text.setText(message);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		// Back behaves like the close button: it reports REQUEST_CODE_LOGIN to the caller and
		// plays the bottom slide animation.
		setResult(FoodConf.REQUEST_CODE_LOGIN, null);
		finish();
		overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A screen started from here that returns REQUEST_CODE_LOGIN makes this screen pass
			// the same code up, leave the manager's stack and finish, so the whole login flow
			// closes together.
			if(resultCode==FoodConf.REQUEST_CODE_LOGIN){
				setResult(FoodConf.REQUEST_CODE_LOGIN, null);
				FoodActivitesManager.popStackActivity(this);
				finish();
			}else{
				// Any other result is passed to the Umeng SSO handler registered for this request
				// code so the third-party login can deliver its token.
				UMSsoHandler ssoHandler = ShareYoumeng.mControllerlogin.getConfig().getSsoHandler(requestCode);
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		} catch (Exception e) {
			
		}
	}
}
