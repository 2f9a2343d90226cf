/*
 * Robolectric tests of the account screens reached from the Me tab: the password reset flow from
 * the phone login screen, the feedback form, and the bind-WeChat screen. Users and codes are
 * seeded in ShopServer, and each result is checked both in the UI and in the server state, where
 * the password digest and the stored suggestion are kept.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

import org.junit.Test;

import java.util.Collections;

import shopserver.ShopServer;
import shopserver.ShopState;

/** Resetting the password, sending feedback, and the bind-WeChat screen. */
public class AccountTest extends MeJobTest {

	@Test
	public void resetThePasswordLogsInWithTheNewOne() {
		int uId = ShopServer.state().registerUser("13800000001", digest("secret1"), "小明", "");
		LoginStartActivity phone = open(FoodActivitesManager::toPhoneLoginStart, LoginStartActivity.class);
		click(phone, R.id.forget_password);
		// The intent is peeked so it stays queued for next, and it is kept to hand back to the
		// login screen as the request at the end.
		Intent toReset = shadowOf(phone).peekNextStartedActivity();
		ResetPasswordActivity reset = next(phone, ResetPasswordActivity.class);
		type(reset, R.id.inputPhone2, "13800000001");
		click(reset, R.id.btnGetCode);
		waitForToast("获取验证码成功");
		// Once a code is sent, the button counts down from 60 seconds.
		assertEquals("重新获取(60s)", text(reset, R.id.btnGetCode));
		// lastCode returns the code the server sent to this phone for type 1.
		type(reset, R.id.inputCode, ShopServer.state().lastCode("13800000001", 1));
		type(reset, R.id.inputPhonePassword, "newpass1");
		click(reset, R.id.reset_btn);
		waitUntil("findPassword reply", reset::isFinishing);
		assertEquals("重置密码成功", toast());
		// A successful reset finishes with result 1100 and leaves the user logged in.
		assertEquals(1100, shadowOf(reset).getResultCode());
		assertEquals(digest("newpass1"), ShopServer.state().user(uId).password);
		assertEquals(uId, UserInfoModel.getInstance().getuId());

		// Getting 1100 back from the reset screen makes the login screen finish with the same
		// code.
		shadowOf(phone).receiveResult(toReset, 1100, null);
		assertTrue(phone.isFinishing());
		assertEquals(1100, shadowOf(phone).getResultCode());
	}

	@Test
	public void resetChecksTheFieldsAndTheCode() {
		ShopServer.state().registerUser("13800000001", digest("secret1"), "小明", "");
		LoginStartActivity phone = open(FoodActivitesManager::toPhoneLoginStart, LoginStartActivity.class);
		click(phone, R.id.forget_password);
		ResetPasswordActivity reset = next(phone, ResetPasswordActivity.class);
		click(reset, R.id.reset_btn);
		assertEquals("输入11位有效的手机号", dialogText());
		type(reset, R.id.inputPhone2, "13900000000");
		// Asking for a code for an unregistered number is refused by the server.
		click(reset, R.id.btnGetCode);
		waitForToast("该手机号未注册");

		type(reset, R.id.inputPhone2, "13800000001");
		// Five characters is below the six the app requires.
		type(reset, R.id.inputPhonePassword, "abc12");
		click(reset, R.id.reset_btn);
		assertEquals("请设置6位以上的登录密码", dialogText());
		type(reset, R.id.inputPhonePassword, "newpass1");
		click(reset, R.id.reset_btn);
		assertEquals("请输入验证码", dialogText());
		// A five-digit code fails the length check before anything is sent.
		type(reset, R.id.inputCode, "12345");
		click(reset, R.id.reset_btn);
		assertEquals("请输入有效的验证码", dialogText());
		type(reset, R.id.inputCode, "123456");
		click(reset, R.id.reset_btn);
		waitForToast("请先获取验证码");
		assertFalse(reset.isFinishing());
		// Every refusal leaves the stored password as it was.
		assertEquals(digest("secret1"), ShopServer.state().user("13800000001").password);
	}

	@Test
	public void feedbackIsCheckedThenSent() {
		int uId = ShopServer.state().registerUser("13800000001", "x", "小明", "");
		storeLogin(uId, "小明", "");
		SomeAdviceActivity advice = open(FoodActivitesManager::toAdvice, SomeAdviceActivity.class);
		TextView send = advice.findViewById(R.id.right_text);
		assertEquals("提交", send.getText().toString());
		send.performClick();
		assertEquals("请输入您的意见", toast());
		// 501 characters is one past the 500 limit.
		type(advice, R.id.ed_advice_content, String.join("", Collections.nCopies(501, "好")));
		send.performClick();
		assertEquals("请输入500以内文字", toast());
		type(advice, R.id.ed_advice_content, "橙子很甜");
		send.performClick();
		assertEquals("请输入手机号或邮箱", toast());
		// Seven digits is neither a valid phone number nor an email address, so it is rejected.
		type(advice, R.id.ed_advice_phone, "1380000");
		send.performClick();
		assertEquals("请输入有效手机号或邮箱", toast());

		type(advice, R.id.ed_advice_phone, "me@mail.example.com");
		send.performClick();
		waitUntil("makeSuggestion reply", advice::isFinishing);
		assertEquals("提交意见成功，感谢您的参与。", toast());
		ShopState.Suggestion sent = ShopServer.state().suggestions(uId).get(0);
		assertEquals("橙子很甜", sent.content);
		assertEquals("me@mail.example.com", sent.contact);
	}

	@Test
	public void bindWeixinScreenOffersSkipToTheProfileStep() {
		BindWeixinActivity bind = open(FoodActivitesManager::toBindWeixin, BindWeixinActivity.class);
		assertEquals("绑定微信号", text(bind, android.R.id.title));
		TextView skip = bind.findViewById(R.id.right_text);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals("跳过", skip.getText().toString());
		// Skip opens the profile step in create mode, with isEdit set to false.
		skip.performClick();
		Intent profile = started(bind, RegisterPhoneFinishActivity.class);
		assertFalse(profile.getBooleanExtra("isEdit", true));
		assertEquals(1, profile.getIntExtra("uid", 0));
		// The back button closes the bind screen.
		click(bind, R.id.back_button);
		assertTrue(bind.isFinishing());
	}
}
