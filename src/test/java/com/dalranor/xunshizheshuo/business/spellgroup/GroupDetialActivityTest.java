/*
 * Drives the group-buy detail screen against ShopServer in each group state: forming, with member
 * seats, a countdown and sharing for the leader's coupon; expiring while shown; awaiting payment;
 * succeeded; sold out; failed; and unknown or offline. leader logs user a in before each test.
 * start keeps every controller so close can tear them down afterwards. open waits until the title
 * bar shows the expected state title, which is the sign that the reply has been applied.
 */
package com.dalranor.xunshizheshuo.business.spellgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.home.HomePayActivity;
import com.dalranor.xunshizheshuo.business.me.OrderDetailActivity;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;
import shopserver.ShopState;

/** The group detail: goods, members, state, countdown, and per state pay, invite (share) or open again. */
public class GroupDetialActivityTest extends JobTest {
	/**
	 * The state the screen's requests are served from; tests seed groups and orders in it and read
	 * back coupons.
	 */
	private final ShopState s = ShopServer.state();
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * uId of the logged-in user, who opens every group and so is its leader.
	 */
	private int a;

	@Before
	public void leader() {
		a = s.registerUser("13800000001", "x", "A", "");
		GroupFmTest.login(a);
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy(); // stops the countdown timers
	}

	/** The group detail started as a row tap starts it. */
	private ActivityController<GroupDetialActivity> start(int groupOrderId) {
		// A bare activity stands in for the row that launches the detail, so the intent carries
		// the extras FoodActivitesManager sets.
		Activity row = Robolectric.buildActivity(Activity.class).setup().get();
		FoodActivitesManager.toGroupDetial(row, groupOrderId, true);
		ActivityController<GroupDetialActivity> c = Robolectric.buildActivity(GroupDetialActivity.class,
				shadowOf(row).getNextStartedActivity()).setup();
		opened.add(c);
		return c;
	}

	/** The detail of a group order, once its reply has arrived. */
	private Activity open(int groupOrderId, String title) {
		ActivityController<GroupDetialActivity> c = start(groupOrderId);
		// The title changes only once the reply has arrived, so the expected title also confirms
		// which state was loaded.
		waitUntil(title, () -> title.equals(text(c.get(), android.R.id.title)));
		return c.get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void formingGroupShowsMembersAndCountdownAndSharingGrantsTheCouponOnce() {
		Activity detail = open(s.openGroup(a, 101), "团购进行中");
		assertEquals("赣南脐橙 5斤装", text(detail, R.id.tv_group_title));
		assertEquals("团购价:¥29.9", text(detail, R.id.tv_group_price));
		// Goods 101 needs 3 people, so the grid has 3 seats, the text asks for 2 more, and only
		// the leader seat shows the state icon.
		assertEquals("参团人数：3人", text(detail, R.id.tv_group_people));
		GridView people = (GridView) detail.findViewById(R.id.gridview_people);
		assertEquals(3, people.getAdapter().getCount()); // the leader and two empty seats
		View leaderSeat = people.getAdapter().getView(0, null, people);
		assertEquals(View.VISIBLE, leaderSeat.findViewById(R.id.icon_state).getVisibility());
		assertEquals("还差2人成团，快去邀请好友吧", text(detail, R.id.tv_show_state));
		String time = text(detail, R.id.btn_group_state);
		// A fresh group shows just under 24 hours left; waiting for a change proves the countdown
		// runs.
		assertTrue(time, time.startsWith("剩余时间 23:59:"));
		waitUntil("countdown ticks", () -> !time.equals(text(detail, R.id.btn_group_state)));

		detail.findViewById(R.id.btn_group_function).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertEquals("还差人就成团啦，快去邀请好友参团吧", ((TextView) share.findViewById(R.id.tv_share_content)).getText().toString());
		GridView platforms = (GridView) share.findViewById(R.id.share_gridview);
		platforms.performItemClick(null, 1, 1); // 微信
		// Choosing a platform closes the dialog, and the share then grants one coupon whose kind
		// memo marks a free group for its leader.
		assertFalse(share.isShowing());
		waitUntil("coupon granted", () -> s.coupons(a).size() == 1);
		assertEquals("团长开团免单", s.coupons(a).get(0).kind.memo);

		detail.findViewById(R.id.btn_group_function).performClick();
		platforms.performItemClick(null, 0, 0); // 朋友圈
		// Sharing again on another platform is refused by the server, so the coupon count stays at
		// 1.
		waitUntil("second share refused", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, s.coupons(a).size());
	}

	@Test
	public void countdownRunningOutReloadsTheGroupAsFailed() {
		int group = s.openGroup(a, 101);
		open(group, "团购进行中"); // a first load, so the one below comes quickly
		// With expiry 3 s away, the freshly opened detail shows the group still forming, then
		// reloads as failed once its countdown runs out.
		s.group(group).expireAt = System.currentTimeMillis() + 3000;
		Activity detail = open(group, "团购进行中");
		waitUntil("failed after the countdown", () -> "团购未成功".equals(text(detail, android.R.id.title)));
		assertEquals("失败原因：拼团时间已到，参团人数不足，款项已原路退回", text(detail, R.id.btn_group_state));
	}

	@Test
	public void unpaidGroupPaysItsOrderAndClosedGroupsOpenAGroupAgain() {
		String orderNo = s.placeOrder(a, 201, 1, 0);
		Activity unpaid = open(s.order(orderNo).groupOrderId, "团购待支付");
		// A group whose order is unpaid says payment is needed, and its function button opens that
		// order's detail.
		assertEquals("订单未支付,支付后才能成团", text(unpaid, R.id.btn_group_state));
		unpaid.findViewById(R.id.btn_group_function).performClick();
		Intent order = shadowOf(unpaid).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(orderNo, order.getStringExtra("order_id"));

		int succeeded = s.openGroup(a, 103), offShelf = s.openGroup(a, 104), failed = s.openGroup(a, 102);
		s.finishGroup(succeeded); // state 2: goods still on sale
		s.finishGroup(offShelf); // state 3: goods sold out
		s.failGroup(failed); // state 5: refunded
		int[][] groups = {{succeeded, 103}, {offShelf, 104}, {failed, 102}};
		Intent checkout = null;
		// Every closed state offers to open a group again, which starts checkout with group_id set
		// to the goods id and type_group set to FoodConf.IS_GROUP_OPEN.
		for (int[] g : groups) {
			Activity detail = open(g[0], g[0] == failed ? "团购未成功" : "团购已成功");
			assertEquals("再次开团", text(detail, R.id.btn_group_function));
			detail.findViewById(R.id.btn_group_function).performClick();
			checkout = shadowOf(detail).getNextStartedActivity();
			assertEquals(HomePayActivity.class.getName(), checkout.getComponent().getClassName());
			assertEquals(g[1], checkout.getIntExtra("group_id", 0));
			assertEquals(FoodConf.IS_GROUP_OPEN, checkout.getIntExtra("type_group", -1));
		}
		// The checkout intent from the last loop pass, for goods 102, is opened to check that it
		// shows the group price.
		Activity pay = Robolectric.buildActivity(HomePayActivity.class, checkout).setup().get();
		waitUntil("checkout at the group price", () -> "¥39.9".equals(text(pay, R.id.tv_current_price)));
	}

	@Test
	public void unknownGroupOrNoConnectionShowsTheLoadFailure() {
		// The server has no group 99, so the empty layout shows the load failure while the title
		// keeps its default.
		ActivityController<GroupDetialActivity> c = start(99);
		waitUntil("load failure", () -> hasText(c.get().findViewById(R.id.emptyLayout), "获取详情失败"));
		assertEquals("团详情", text(c.get(), android.R.id.title));
		int group = s.openGroup(a, 101);
		// The same failure text appears when the request cannot connect at all.
		noConnection(() -> {
			ActivityController<GroupDetialActivity> none = start(group);
			waitUntil("load failure without a connection", () -> hasText(none.get().findViewById(R.id.emptyLayout), "获取详情失败"));
		});
	}

	/**
	 * Searches the view tree depth first and returns true on the first TextView whose text equals
	 * the given string exactly.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (hasText(((android.view.ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
