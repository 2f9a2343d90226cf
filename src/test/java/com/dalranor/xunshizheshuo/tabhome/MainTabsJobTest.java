/*
 * Tests the bottom tabs of MainActivity, whose fragments list holds Home, Group and Me at indexes
 * 0, 1 and 2. Before each test the login singleton is dropped, the static current-tab index is
 * reset and the area notice is marked confirmed, so every screen is built fresh on Home with no
 * dialog over it. The Group tab needs a login: while logged out it starts the login screen for
 * result 1100. The result brings the user back to Home or, once logged in, to Group.
 */
package com.dalranor.xunshizheshuo.tabhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.me.LoginPhoneActivity;
import com.dalranor.xunshizheshuo.code.util.SysConfigFileUtil;
import com.dalranor.xunshizheshuo.data.UserInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import shopserver.ShopServer;

/** J3 the bottom tabs Home / Group / Me, the Group tab's login detour; J4 double back to exit. */
public class MainTabsJobTest extends JobTest {
	private MainActivity main;

	@Before
	public void openMain() {
		UserInfoModel.setInstance(null); // the login singleton outlives a test: read it again from this test's prefs
		// A static field, so it would keep the last test's tab; resetting it to 0 makes each main
		// screen start on Home.
		MainActivity.currentIndex = 0;
		// Marks the area notice as confirmed, so no dialog is shown over the tabs.
		SysConfigFileUtil.setUserFristWarnAreaApp(true);
		main = Robolectric.buildActivity(MainActivity.class, new Intent(FoodApplication.getInstance(), MainActivity.class))
				.setup().get();
	}

	@After
	public void logOut() {
		// Drops the singleton after the test as well, so a login stored here does not reach the
		// next test.
		UserInfoModel.setInstance(null);
	}

	private String screen() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the lists' delayed first loads
		return texts(main.findViewById(R.id.tab_content));
	}

	private boolean[] shown() {
		// Visibility in fragment order: Home, Group, Me.
		return new boolean[] { main.fragments.get(0).isVisible(), main.fragments.get(1).isVisible(), main.fragments.get(2).isVisible() };
	}

	/** Taps the Group tab while logged out: the login screen opens, for result 1100, and Home stays. */
	private ShadowActivity.IntentForResult groupTabAsksLogin() {
		main.findViewById(R.id.tab_rb_a2).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginPhoneActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1100, login.requestCode);
		assertFalse("the Group tab is not opened", main.fragments.get(1).isAdded());
		assertTrue(main.fragments.get(0).isVisible());
		return login;
	}

	@Test
	public void tabsSwitchAndGroupOpensLoginWhileLoggedOut() {
		waitUntil("the Home tab's goods", () -> screen().contains("赣南脐橙 5斤装"));
		main.findViewById(R.id.tab_rb_c3).performClick();
		// Only the Me tab is shown; while logged out it offers login and register.
		assertEquals("[false, false, true]", Arrays.toString(shown()));
		assertTrue(screen().contains("我的|登录|注册|"));
		main.findViewById(R.id.tab_rb_a1).performClick();
		assertEquals("[true, false, false]", Arrays.toString(shown()));

		ShadowActivity.IntentForResult login = groupTabAsksLogin();
		shadowOf(main).receiveResult(login.intent, 1100, null); // back from login without logging in
		// Coming back without a login leaves the Home button checked and Home shown.
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_a1)).isChecked());
		assertEquals("[true, false, false]", Arrays.toString(shown()));
	}

	@Test
	public void afterLoginTheGroupTabShowsTheUsersGroups() {
		// One forming group for product 101 and one succeeded group for 102, so each shows under
		// its own sub-tab and the failed sub-tab stays empty.
		int uId = ShopServer.state().registerUser("13800000001", "digest", "小王", "");
		ShopServer.state().openGroup(uId, 101); // still forming
		ShopServer.state().finishGroup(ShopServer.state().openGroup(uId, 102));

		ShadowActivity.IntentForResult login = groupTabAsksLogin();
		UserInfoModel.getInstance().setuId(uId); // as the login screens store a login
		UserInfoModel.getInstance().setMobileNo("13800000001");
		UserInfoModel.getInstance().sync();
		shadowOf(main).receiveResult(login.intent, 1100, null);

		// With a login stored, the same result opens Group at once.
		assertEquals("[false, true, false]", Arrays.toString(shown()));
		waitUntil("the forming group under 拼团中", () -> screen().contains("赣南脐橙 5斤装"));
		// The succeeded group's product is not listed among the groups in progress.
		assertFalse(screen().contains("烟台红富士苹果"));
		View group = main.fragments.get(1).getView(); // its own tab buttons: Home's title bar has a tab_rb_right too
		group.findViewById(R.id.tab_rb_center).performClick();
		waitUntil("the group that succeeded under 拼团成功", () -> screen().contains("烟台红富士苹果 10斤"));
		group.findViewById(R.id.tab_rb_right).performClick();
		waitUntil("no failed group", () -> screen().contains("您还没有相关的团，去商品列表逛逛吧"));
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		// The first back is consumed and only shows the toast. The second comes at once, well
		// within the three seconds, and finishes the screen.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
