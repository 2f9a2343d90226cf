/*
 * Runs the login screens that FoodActivitesManager opens and checks their effect on ShopServer,
 * UserInfoModel and the "Login" shared preferences. toLogin opens LoginPhoneActivity. Its login
 * button opens LoginStartActivity, which holds the phone and password form, and its login_wx
 * button starts the third-party login. Results travel with code 1100 and are handed back by hand
 * through receiveResult, because Robolectric only records started screens. Before each test,
 * MeJobTest clears the stored user, so each test begins logged out.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.business.base.BaseFoodFragment;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shopserver.ShopServer;
import shopserver.ShopState;

/** Logging in with phone and password, and with WeChat through the Umeng stand-in. */
public class LoginTest extends MeJobTest {

	/**
	 * The server stores the password as the digest that MeJobTest.digest computes. A correct login
	 * finishes the form with 1100 and stores the user's id both in UserInfoModel and under "uId"
	 * in the "Login" preferences.
	 */
	@Test
	public void phoneLoginStoresTheUserAndClosesBothLoginScreens() {
		int uId = ShopServer.state().registerUser("13800000001", digest("secret1"), "小明", "");
		LoginPhoneActivity start = open(FoodActivitesManager::toLogin, LoginPhoneActivity.class);
		click(start, R.id.login);
		// Peeking leaves the intent in the queue for next to consume. The same intent is later
		// used to hand the form's result back to the first screen.
		Intent toPhone = shadowOf(start).peekNextStartedActivity();
		LoginStartActivity phone = next(start, LoginStartActivity.class);
		type(phone, R.id.loginName, "13800000001");
		type(phone, R.id.loginPassword, "secret1");
		click(phone, R.id.login);
		waitUntil("login reply", phone::isFinishing);
		assertEquals(1100, shadowOf(phone).getResultCode());
		assertEquals(uId, UserInfoModel.getInstance().getuId());
		assertEquals(uId, start.getSharedPreferences("Login", 0).getInt("uId", 0));

		// Handing 1100 to the first screen makes it finish with 1100 as well, so both login
		// screens close.
		shadowOf(start).receiveResult(toPhone, 1100, null);
		assertTrue(start.isFinishing());
		assertEquals(1100, shadowOf(start).getResultCode());
	}

	/**
	 * A result of 1100 delivered twice still runs the waiting action only once, with AFTERLOGIN.
	 */
	@Test
	public void anActionWaitingForLoginRunsOnceWhenLoginReturns() {
		int uId = ShopServer.state().registerUser("13800000001", digest("secret1"), "小明", "");
		List<Object> ran = new ArrayList<>();
		BindWeixinActivity screen = open(FoodActivitesManager::toBindWeixin, BindWeixinActivity.class);
		screen.setAfterLoginActionListener(ran::add);
		// With no stored user, the bind screen starts the login screen as soon as it opens.
		Intent login = started(screen, LoginPhoneActivity.class);
		storeLogin(uId, "小明", "");
		shadowOf(screen).receiveResult(login, 1100, null);
		shadowOf(screen).receiveResult(login, 1100, null);
		assertEquals(Collections.singletonList(BaseFoodActivity.AfterLoginActionStatus.AFTERLOGIN), ran);

		// On the Me tab the stored user is cleared first, so a returning 1100 reports UNLOGINED.
		// That is the second and last entry in ran.
		UserInfoModel.getInstance().clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_rb_c3);
		main.mMeFm.setAfterLoginActionListener(main, ran::add);
		login = started(main, LoginPhoneActivity.class);
		shadowOf(main).receiveResult(login, 1100, null);
		assertEquals(BaseFoodFragment.AfterLoginActionStatus.UNLOGINED, ran.get(1));
		assertEquals(2, ran.size());
	}

	/**
	 * The form is checked before any request is sent. An empty name or 12345678901 fails the phone
	 * check, and an empty password or the five-character abc12 fails the password check. A wrong
	 * password reaches the server, whose message appears as a toast, and nobody is logged in.
	 */
	@Test
	public void phoneLoginChecksTheFieldsAndShowsTheServersMessage() {
		ShopServer.state().registerUser("13800000001", digest("secret1"), "小明", "");
		LoginStartActivity phone = open(FoodActivitesManager::toPhoneLoginStart, LoginStartActivity.class);
		click(phone, R.id.login);
		assertEquals("输入11位有效的手机号", dialogText());
		type(phone, R.id.loginName, "12345678901");
		click(phone, R.id.login);
		assertEquals("输入11位有效的手机号", dialogText());
		type(phone, R.id.loginName, "13800000001");
		click(phone, R.id.login);
		assertEquals("请输入6位以上的字母或数字作密码", dialogText());
		type(phone, R.id.loginPassword, "abc12");
		click(phone, R.id.login);
		assertEquals("请输入6位以上的字母或数字作密码", dialogText());

		type(phone, R.id.loginPassword, "wrong12");
		click(phone, R.id.login);
		waitForToast("密码错误");
		assertFalse(phone.isFinishing());
		assertFalse(UserInfoModel.getInstance().isLogin());
	}

	/**
	 * The first third-party login creates a user with thirdType 4, stores its id, and opens the
	 * profile screen with isEdit false and that uid, while the first screen stays open.
	 */
	@Test
	public void weChatLoginCompletesTheProfileFirstThenLogsStraightIn() {
		LoginPhoneActivity start = open(FoodActivitesManager::toLogin, LoginPhoneActivity.class);
		click(start, R.id.login_wx);
		waitUntil("loginThird reply", () -> shadowOf(start).peekNextStartedActivity() != null);
		Intent profile = started(start, RegisterPhoneFinishActivity.class);
		assertFalse(profile.getBooleanExtra("isEdit", true));
		int uId = profile.getIntExtra("uid", 0);
		ShopState.User user = ShopServer.state().user(uId);
		assertEquals(4, user.thirdType);
		assertEquals(uId, UserInfoModel.getInstance().getuId());
		assertFalse(start.isFinishing());

		// Once the server's user has a nick and an avatar, the next third-party login starts
		// nothing and finishes at once with 1100, storing the server's nick.
		user.nick = "微信用户";
		user.avatar = "https://img.shop-api.example/img/g101-1.png";
		UserInfoModel.getInstance().clear();
		LoginPhoneActivity again = open(FoodActivitesManager::toLogin, LoginPhoneActivity.class);
		click(again, R.id.login_wx);
		waitUntil("loginThird reply", again::isFinishing);
		assertEquals(1100, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(uId, UserInfoModel.getInstance().getuId());
		assertEquals("微信用户", UserInfoModel.getInstance().getNick());
	}
}
