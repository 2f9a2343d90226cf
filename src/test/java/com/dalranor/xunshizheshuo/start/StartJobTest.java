/*
 * Runs the app from its launcher intent through the splash and checks where it leads: the guide
 * pager on a first start, or the main screen once the first-start flag is set. Flags kept by
 * SysConfigFileUtil carry state from one start to the next. ShadowDialog's list of shown dialogs
 * lets the area-notice test count one notice per start until the notice is confirmed.
 */
package com.dalranor.xunshizheshuo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.code.util.SysConfigFileUtil;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J1 splash → guide (first start) or main; J2 the delivery-area notice until it is confirmed. */
public class StartJobTest extends JobTest {

	/** The launcher's start: the splash, its 2000 ms on the app's clock, and the screen it opens next. */
	private static Intent startFromLauncher() {
		// The launch intent comes from the package manager, so the splash starts from the
		// manifest's launcher entry, as a tap on the app icon would start it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		// 1900 ms and then 200 ms more put the clock just before and just after the 2000 ms step.
		// Nothing has started at 1900, and at 2100 the next screen has started and the splash is
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("still on the splash", shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartGoesThroughTheGuideToTheMainScreen() {
		Intent guide = startFromLauncher();
		assertEquals(AndyViewPagerActivity.class.getName(), guide.getComponent().getClassName());
		// The default of true makes a missing extra fail as well: the extra must be present and
		// false.
		assertFalse(guide.getBooleanExtra("isSetting", true));
		assertTrue("the first start is remembered", SysConfigFileUtil.getUserFristIntoApp());

		AndyViewPagerActivity pager = Robolectric.buildActivity(AndyViewPagerActivity.class, guide).setup().get();
		View button = pager.findViewById(R.id.button);
		// The way-in button stays hidden until the pager reaches page 2, its last page.
		assertEquals(View.GONE, button.getVisibility());
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals("the last page offers the way in", View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(pager.isFinishing());
		Intent main = shadowOf(pager).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// The main screen that the guide opens shows the Home tab with goods loaded from the shop
		// server.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		waitUntil("the goods of the stand-in on the Home tab",
				() -> texts(home.getWindow().getDecorView()).contains("赣南脐橙 5斤装|¥29.9|"));
		assertTrue(home.fragments.get(0).isVisible());
	}

	@Test
	public void backOnTheSplashOpensNothingAfterIt() {
		ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
		// Back is pressed at 1000 ms, halfway through the splash, followed by destroy and 2000 ms
		// more, well past the step. No screen may start, and the first-start flag stays unset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		assertFalse(SysConfigFileUtil.getUserFristIntoApp());
	}

	@Test
	public void laterStartGoesToTheMainScreenWithTheAreaNoticeUntilConfirmed() {
		// A start that is already remembered skips the guide.
		SysConfigFileUtil.setUserFristIntoApp(true);
		Intent main = startFromLauncher();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// Each pass builds a new main screen, and the count of shown dialogs equals the pass
		// number, which means one notice per start. Only the second pass confirms the notice.
		for (int start = 1; start <= 2; start++) { // not confirmed: it shows again on the next start
			Robolectric.buildActivity(MainActivity.class, main).setup();
			Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals(start, ShadowDialog.getShownDialogs().size());
			assertEquals("目前仅支持江浙沪皖地区配送，其他地区敬请期待",
					((TextView) notice.findViewById(R.id.area_tv)).getText().toString());
			notice.onBackPressed();
			assertTrue("back does not close it", notice.isShowing());
			if (start == 2) {
				notice.findViewById(R.id.btn_ok_area).performClick();
				assertFalse(notice.isShowing());
			}
		}
		// Confirming stores this flag. A third start then adds no dialog, so the count stays at 2.
		assertTrue(SysConfigFileUtil.getUserFristWarnAreaApp());
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals("confirmed once: no notice any more", 2, ShadowDialog.getShownDialogs().size());
	}
}
