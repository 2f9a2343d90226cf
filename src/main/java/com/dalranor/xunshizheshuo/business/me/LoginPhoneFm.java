/*
 * Fragment form of the phone login screen, marked deprecated. It pre-fills the phone number from
 * the UserInfoModel singleton and checks the number and password on the login tap before
 * loadLoginData builds its request parameters. The WeChat entry starts ShareYoumeng login with
 * this fragment as the LoginYouMengTokenDemo callback.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.FoodCommonFragment;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.CryptoUtils;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.dalranor.xunshizheshuo_lib.LoginYouMengTokenDemo;
import com.dalranor.xunshizheshuo_lib.ShareYoumeng;
import com.umeng.socialize.bean.SHARE_MEDIA;

@Deprecated
public class LoginPhoneFm extends FoodCommonFragment implements
		OnClickListener, LoginYouMengTokenDemo {

	private View view;
	private Button login;
	private EditText loginName, loginPassword;
	private View login_qq, login_weibo, login_wx;


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fm_login_phone, container, false);
		// mEmptyContainer is inherited from FoodCommonFragment and is taken from this layout's
		// emptyLayout view.
		mEmptyContainer = (ViewGroup) view.findViewById(R.id.emptyLayout);
		findView();
		return view;
	}

	private void findView() {
		login = (Button) view.findViewById(R.id.login);
		loginName = (EditText) view.findViewById(R.id.loginName);
		loginPassword = (EditText) view.findViewById(R.id.loginPassword);
		login_wx = view.findViewById(R.id.login_wx);

		// Pre-fills the phone field with the stored mobile number when one is known, so a
		// returning user only types the password.
		if(UserInfoModel.getInstance().getMobileNo()!=null && !UserInfoModel.getInstance().getMobileNo().equals("")){
			loginName.setText(UserInfoModel.getInstance().getMobileNo());
		}
		
		view.findViewById(R.id.forget_password).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FoodActivitesManager.toFindPassWord(mFragmentActivity);
			}
		});
		
		
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order: phone first, then empty password, then length under 6; for
				// example "abc12" has 5 characters and gets the same prompt as an empty field.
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

		// QQ和微博的入口不再查找，可能为空
		if (login_qq != null) {
			login_qq.setOnClickListener(this);
		}
		if (login_weibo != null) {
			login_weibo.setOnClickListener(this);
		}
		// Unlike the QQ and Weibo entries, login_wx is not null-checked, so the layout must
		// contain a login_wx view.
		login_wx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_wx:
			ShareYoumeng.login(mFragmentActivity, SHARE_MEDIA.WEIXIN, this);
			break;

		default:
			break;
		}

	}

	@Override
	public void LoginToken(String uid, SHARE_MEDIA thirdType, String json) {
		if (thirdType == SHARE_MEDIA.QQ) {

		} else if (thirdType == SHARE_MEDIA.SINA) {

		} else 
			if (thirdType == SHARE_MEDIA.WEIXIN) {

		}
	}

	private void loadLoginData() {
		showLoadIng(mFragmentActivity);
		AnsyRequestParams req = new AnsyRequestParams();
		// Removes the token entry from the params so the login request does not carry one.
		req.remove("token");
		req.put("mobileNo", loginName.getText().toString());
		// The password is sent as a CryptoUtils digest of the string's default-charset bytes
		// rather than as typed.
		req.put("password",
				CryptoUtils.getInstance().EncodeDigest(
						loginPassword.getText().toString().getBytes()));
	}

	private void showMessageDialog(String message) {
		View contentView = mFragmentActivity.getLayoutInflater().inflate(
				R.layout.custom_alertdialog, null, false);
		Dialog dialog = new Dialog(mFragmentActivity, R.style.dialog);
		dialog.setContentView(contentView);
		TextView text = (TextView) contentView.findViewById(R.id.closebtn);
		text.setText(message);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Returns true only for a non-empty number that FoodUtils.isMobileNum accepts; an empty field
	 * and an invalid number both show the same 11-digit prompt.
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

}
