/*
 * Checks the Me tab of MainActivity, which is shown by clicking tab_rb_c3: the header for a guest
 * and for a logged-in user, order badges, rows that need a login, the service call, the about
 * page, and logging out. showMe builds a new MainActivity on each call, so a test that stores a
 * user calls it again to see the header for that user. Screens started from the tab are read from
 * the shadow's queue with MeJobTest's started and next.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** The Me tab of the main screen: its header, the rows that need a login, the about page, the call, and logging out. */
public class MeFmTest extends MeJobTest {
	/**
	 * Set by showMe; each call replaces it with a fresh MainActivity.
	 */
	private MainActivity main;

	private void showMe() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_rb_c3);
		// Lets work posted by the tab switch run before any view is read.
		idleFor(100);
	}

	/**
	 * Only VISIBLE counts, so a view that is GONE or INVISIBLE is not shown.
	 */
	private boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The header shows the login and register buttons to a guest. For a stored user it shows the
	 * name, the logout button and badges, which are filled in only once the server's reply
	 * arrives.
	 */
	@Test
	public void headerShowsLoginButtonsOrTheUserWithOrderBadges() {
		showMe();
		assertTrue(shown(R.id.user_login_register));
		assertFalse(shown(R.id.tv_user_name));
		assertFalse(shown(R.id.tv_login_out));

		int uId = ShopServer.state().registerUser("13800000001", "x", "小明", "");
		// Opens 101 groups and then ships one of the orders. That leaves 100 for the send badge,
		// shown capped as 99+, and 1 for the receive badge; the pay badge stays hidden.
		for (int i = 0; i < 101; i++)
			ShopServer.state().openGroup(uId, 101);
		ShopServer.state().shipOrder(ShopServer.state().orders(uId).get(0).orderNo);
		storeLogin(uId, "小明", "");
		showMe();
		waitUntil("badges from selectMyInfo", () -> shown(R.id.tv_send_count));
		assertEquals("99+", text(main, R.id.tv_send_count));
		assertEquals("1", text(main, R.id.tv_receive_count));
		assertFalse(shown(R.id.tv_pay_count));
		assertEquals("小明", text(main, R.id.tv_user_name));
		assertFalse(shown(R.id.user_login_register));
		assertTrue(shown(R.id.tv_login_out));
	}

	/**
	 * A guarded row clicked while logged out starts the login screen. Once a user is stored and
	 * 1100 comes back, the row's own screen opens, and later guarded rows open straight away.
	 */
	@Test
	public void guardedRowAsksForLoginThenOpensItsScreen() {
		showMe();
		click(main, R.id.relative_opinion);
		Intent login = started(main, LoginPhoneActivity.class);

		storeLogin(ShopServer.state().registerUser("13800000001", "x", "小明", ""), "小明", "");
		shadowOf(main).receiveResult(login, 1100, null);
		started(main, SomeAdviceActivity.class);

		click(main, R.id.relatve_all_order);
		Intent orders = started(main, OrderListActivity.class);
		// The all-orders row opens the order list with order_type 4.
		assertEquals(4, orders.getIntExtra("order_type", 0));
	}

	/**
	 * The service row dials the number shown in tv_call_phone. The about row opens the
	 * introduction page with its title and URL, and its back button finishes that page.
	 */
	@Test
	public void aboutPageAndCustomerServiceCall() {
		showMe();
		click(main, R.id.relative_service_tele);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(main, R.id.tv_call_phone), dial.getData().toString());

		click(main, R.id.relative_about);
		WebViewIntroduceActivity page = next(main, WebViewIntroduceActivity.class);
		assertEquals("关于我们", text(page, android.R.id.title));
		WebView web = page.findViewById(R.id.webview_introduce);
		assertEquals("http://www.food-app.example/about.html", shadowOf(web).getLastLoadedUrl());
		assertPage(shadowOf(web).getLastLoadedUrl(), "关于我们");
		click(page, R.id.back_button);
		assertTrue(page.isFinishing());
	}

	/**
	 * With a user logged in, the head image opens the profile screen in edit mode for that uid.
	 * Logout asks first: cancel keeps the user, and the same dialog shows again on the second
	 * click. Sure clears UserInfoModel and sets the stored uId to 0, after which the head image
	 * leads to login.
	 */
	@Test
	public void logOutAsksThenForgetsTheUser() {
		int uId = ShopServer.state().registerUser("13800000001", "x", "小明", "");
		storeLogin(uId, "小明", "");
		showMe();
		click(main, R.id.image_user_head);
		Intent edit = started(main, RegisterPhoneFinishActivity.class);
		assertTrue(edit.getBooleanExtra("isEdit", false));
		assertEquals(uId, edit.getIntExtra("uid", 0));

		click(main, R.id.tv_login_out);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.login_out_cancel).performClick();
		assertFalse(ask.isShowing());
		assertTrue(UserInfoModel.getInstance().isLogin());

		click(main, R.id.tv_login_out);
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.login_out_sure).performClick();
		assertFalse(UserInfoModel.getInstance().isLogin());
		assertEquals(0, main.getSharedPreferences("Login", 0).getInt("uId", 0));
		assertTrue(shown(R.id.user_login_register));
		assertFalse(shown(R.id.tv_login_out));
		click(main, R.id.image_user_head);
		started(main, LoginPhoneActivity.class);
	}
}
