/*
 * Robolectric tests of the main screen's Group tab, the fragment at index 1 of
 * MainActivity.fragments, against shop server state that each test seeds before it builds the
 * screen. Helpers reach into that fragment's tab container for a sub-tab's pull-to-refresh
 * ListView, count its data rows without footers, build single rows through the adapter and read
 * the empty view's text. Tests log in by filling the UserInfoModel singleton and advance the main
 * looper with idleFor so that posted and delayed loads run. Most then wait with waitUntil until
 * the expected rows or empty messages appear.
 */
package com.dalranor.xunshizheshuo.business.spellgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.me.LoginPhoneActivity;
import com.dalranor.xunshizheshuo.business.me.OrderDetailActivity;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import shopserver.ShopServer;
import shopserver.ShopState;

/** The Group tab: my group orders in progress, succeeded and failed, paged, with their empty views. */
public class GroupFmTest extends JobTest {
	/**
	 * Server state shared by the tests here; each test seeds what it needs through it before
	 * building the main screen, so the first loads already see it.
	 */
	private final ShopState s = ShopServer.state();
	private MainActivity main;

	/**
	 * Each test starts logged out. The first test relies on this, because its tap on the Group tab
	 * must lead to the login screen.
	 */
	@Before
	public void loggedOut() {
		UserInfoModel.getInstance().clear();
	}

	/**
	 * Logs a user in by filling the singleton with the id and a mobile number built from it, then
	 * calling sync(); uId 5 gives "13800005".
	 */
	static void login(int uId) {
		UserInfoModel user = UserInfoModel.getInstance();
		user.setuId(uId);
		user.setMobileNo("1380000" + uId);
		user.sync();
	}

	/** The view of tab 0, 1 or 2 (拼团中, 拼团成功, 拼团失败). */
	private View tab(int tab) {
		// The Group fragment's discover_tab_content holds one child per sub-tab, in the order
		// named above. getView() is null until the fragment has been created, so this throws if
		// the Group tab has never been opened.
		return ((ViewGroup) main.fragments.get(1).getView().findViewById(R.id.discover_tab_content)).getChildAt(tab);
	}

	private ListView list(int tab) {
		// The ListView wrapped inside the sub-tab's pull-to-refresh view; rows and footers are
		// read from it.
		return ((PullToRefreshListView) tab(tab).findViewById(R.id.pulltorefresh_list)).getRefreshableView();
	}

	private int rows(int tab) {
		ListView list = list(tab);
		// The adapter also counts footer views, so they are taken off: a count of 11 with one
		// footer gives 10 rows. Header views are not taken off, so this assumes the list has none.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private View row(int tab, int position) {
		// Builds a new row view from the adapter with nothing to reuse, so it shows the row's
		// current data whether or not that row is laid out on screen.
		return list(tab).getAdapter().getView(position, null, list(tab));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String emptyText(int tab) {
		View empty = tab(tab).findViewById(R.id.emptyLayout);
		TextView text = (TextView) empty.findViewById(R.id.tv_empty_order);
		// Null when the empty layout is hidden or has no message view. Conditions can therefore
		// call equals on a constant safely, and == null means the empty view is gone.
		return empty.getVisibility() == View.VISIBLE && text != null ? text.getText().toString() : null;
	}

	private void openTab(int radio) {
		// The radio button is looked up only inside the Group fragment's view, not the whole
		// activity. The short idle lets the switch and the tab's delayed load run.
		main.fragments.get(1).getView().findViewById(radio).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void afterLoginTheTabsListMyGroupsByStateAndRowsOpenDetailOrOrder() {
		// One group forming, one succeeded, one failed, and an unpaid order. The in-progress tab
		// is expected to hold two rows: the first carries the unpaid order and the second the
		// forming group.
		int a = s.registerUser("13800000001", "x", "A", "");
		int forming = s.openGroup(a, 101);
		s.finishGroup(s.openGroup(a, 103));
		s.failGroup(s.openGroup(a, 102));
		String unpaid = s.placeOrder(a, 201, 1, 0);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While logged out, the Group tab does not open itself but starts the login screen.
		main.findViewById(R.id.tab_rb_a2).performClick();
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginPhoneActivity.class.getName(), toLogin.getComponent().getClassName());
		// The login is stored directly and then the login screen's result is handed back. Only
		// after that does the main screen open the Group tab and load its lists.
		login(a);
		shadowOf(main).receiveResult(toLogin, 1100, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitUntil("in-progress rows", () -> rows(0) == 2);

		View first = row(0, 0);
		assertEquals("散养土鸡蛋 30枚", text(first, R.id.tv_group_title));
		assertEquals("订单未支付，支付后才能成团", text(first, R.id.tv_message));
		// The pay area of an unpaid row leads to the order detail with that order's id, not to the
		// group.
		first.findViewById(R.id.line_pay).performClick();
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(unpaid, order.getStringExtra("order_id"));
		assertEquals("拼团进行中，等待好友参团", text(row(0, 1), R.id.tv_message));
		// A tap on position 1, the forming group, opens the group detail with its group id and
		// look_group_id set to true.
		list(0).performItemClick(null, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(forming, detail.getIntExtra("group_id", 0));
		assertTrue(detail.getBooleanExtra("look_group_id", false));

		openTab(R.id.tab_rb_center);
		waitUntil("succeeded row", () -> rows(1) == 1);
		assertEquals("海南金煌芒果 5斤", text(row(1, 0), R.id.tv_group_title));
		openTab(R.id.tab_rb_right);
		waitUntil("failed row", () -> rows(2) == 1);
		assertEquals("烟台红富士苹果 10斤", text(row(2, 0), R.id.tv_group_title));
	}

	@Test
	public void listsPageOnScrollAndShowTheirEmptyViews() {
		int a = s.registerUser("13800000001", "x", "A", "");
		// Eleven forming groups: the first page holds ten of them, and the eleventh comes only
		// with the page asked for on scrolling to the end.
		for (int i = 0; i < 11; i++)
			s.openGroup(a, 101);
		login(a);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_a2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitUntil("first page", () -> rows(0) == 10);
		scrollToEnd(0);
		waitUntil("second page", () -> rows(0) == 11);

		String none = "您还没有相关的团，去商品列表逛逛吧";
		// The other two tabs have loaded empty pages by now and show the shared empty message.
		waitUntil("empty succeeded tab", () -> none.equals(emptyText(1)));
		waitUntil("empty failed tab", () -> none.equals(emptyText(2)));
		// Group 1 is finished only after the succeeded tab has loaded empty. It can appear there
		// only if the tap on the empty view asks for the list again.
		s.finishGroup(1);
		openTab(R.id.tab_rb_center);
		tab(1).findViewById(R.id.emptyLayout).performClick();
		// Both must hold: one row is loaded and the empty view is hidden again.
		waitUntil("reloaded after tapping the empty view", () -> rows(1) == 1 && emptyText(1) == null);
	}

	@Test
	public void aPageThatFailedIsAskedForAgainOnTheNextScroll() {
		int a = s.registerUser("13800000001", "x", "A", "");
		// Eleven failed groups fill the failed tab's first page of ten and leave one for page two.
		for (int i = 0; i < 11; i++)
			s.failGroup(s.openGroup(a, 102));
		login(a);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_a2).performClick();
		openTab(R.id.tab_rb_right);
		waitUntil("first page", () -> rows(2) == 10);
		// The page-two request made by this scroll meets a server that is down, so the list stays
		// at ten rows.
		serverDown(() -> answered(() -> scrollToEnd(2)));
		assertEquals(10, rows(2));
		// Back to the top, so the next scroll reaches the end afresh and asks for the same page
		// again. Eleven rows then show that the failed page was not counted as loaded.
		list(2).setSelection(0);
		idleFor(100);
		scrollToEnd(2);
		waitUntil("the page that failed, asked for again", () -> rows(2) == 11);
	}

	@Test
	public void repliesThatComeAfterTheMainScreenHasClosedAreLeftAlone() {
		login(s.registerUser("13800000001", "x", "A", ""));
		CountDownLatch closed = new CountDownLatch(1);
		// Every reply is held until the latch is counted down, which happens only after the screen
		// has been destroyed. Each tab's first page therefore comes back to a fragment that is no
		// longer added.
		serverAnswers(ex -> {
			try {
				closed.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// A successful reply with an empty result list.
			answer(ex, "{\"status\":\"200\",\"message\":\"成功\",\"result\":[]}");
		}, () -> {
			ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
			main = screen.get();
			main.findViewById(R.id.tab_rb_a2).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // each tab asks for its first page
			// Destroy must come before countDown; in the other order, the replies could arrive
			// while the screen is still alive.
			screen.pause().stop().destroy();
			closed.countDown();
			answered(() -> { }); // three empty pages, for tabs no longer on a screen
		});
		assertFalse(main.fragments.get(1).isAdded());
	}

	private void scrollToEnd(int tab) {
		// Thirty scrolls of half the list's height each, fifteen list heights in all. A list 800
		// px high moves 400 px a step and 12000 px overall.
		for (int i = 0; i < 30; i++)
			list(tab).scrollListBy(list(tab).getHeight() / 2);
	}
}
