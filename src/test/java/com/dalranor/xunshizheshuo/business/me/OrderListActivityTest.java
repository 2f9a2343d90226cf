/*
 * Exercises the order list screen against ShopServer: the Me tab's four entries, one list per
 * order state, paging on scroll, asking again for a page that failed, and the row actions cancel
 * and confirm receipt. open starts the list from FoodActivitesManager's intent and waits for its
 * first page. rows, count and rowText read the PullToRefreshListView's inner ListView. Because
 * rowText uses getChildAt, only laid-out rows can be read, and the tall screen qualifier lets up
 * to five rows be laid out at once.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.ShopState;

/** My orders by state (OrderListActivity, selectOrders) and the row actions of GroupListHelper. */
@Config(qualifiers = "w360dp-h1400dp")
public class OrderListActivityTest extends JobTest {
	/**
	 * The state behind every request the list makes, seeded before each screen is opened.
	 */
	private final ShopState shop = ShopServer.state();
	private int uId;

	/**
	 * Every user here gets an address, so paying and receiving never stop at the missing-address
	 * check.
	 */
	private void login() {
		uId = shop.registerUser("13800000001", "pw", "小明", "");
		shop.addAddress(uId, "张三", "13800000001", "广东省", "深圳市", "南山区", "科技园1号");
		UserInfoModel.getInstance().setuId(uId);
		UserInfoModel.getInstance().sync();
	}

	/** The list as FoodActivitesManager.toOrderList opens it, once its first page has arrived. */
	private OrderListActivity open(int orderType) {
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		FoodActivitesManager.toOrderList(host, orderType);
		Intent intent = shadowOf(host).getNextStartedActivity();
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		// Ends when the empty layout is hidden (rows arrived) or when the empty-order text view
		// exists; text returns null while that view is absent.
		waitUntil("first page", () -> list.findViewById(R.id.emptyLayout).getVisibility() == View.GONE
				|| text(list, R.id.tv_empty_order) != null);
		return list;
	}

	/**
	 * PullToRefreshListView wraps a plain ListView; rows returns that inner list, which holds the
	 * adapter and the footer.
	 */
	private static ListView rows(OrderListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.pulltorefresh_list)).getRefreshableView();
	}

	/**
	 * The adapter count includes the paging footer, so it is subtracted: with 12 orders loaded the
	 * adapter holds 13 items and count returns 12.
	 */
	private static int count(ListView rows) {
		return rows.getAdapter().getCount() - rows.getFooterViewsCount();
	}

	/**
	 * Returns null rather than failing when the id is not in the current layout, which is how the
	 * empty view is detected.
	 */
	private static String text(android.app.Activity a, int id) {
		TextView tv = a.findViewById(id);
		return tv == null ? null : tv.getText().toString();
	}

	/**
	 * Reads a laid-out child, so index is a position on screen; with the list at its top this
	 * equals the adapter position.
	 */
	private static String rowText(ListView rows, int index, int id) {
		return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
	}

	/**
	 * Takes the first of the user's orders as the one just created, which each later call relies
	 * on to get a different order.
	 */
	private String paidOrder(int goodsId) {
		shop.openGroup(uId, goodsId);
		return shop.orders(uId).get(0).orderNo;
	}

	@Test
	public void mePageOpensTheListOfEachState() {
		login();
		// After switching to the Me tab, idling lets mMeFm attach its view before it is read.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_c3).performClick();
		idleFor(300);
		View me = main.mMeFm.getView();
		// Pairs of entry view id and the order_type the started list must carry.
		int[][] entries = {{R.id.relative_pay, 3}, {R.id.relative_receive_order, 1}, {R.id.relative_send_order, 2}, {R.id.relatve_all_order, 4}};
		for (int[] entry : entries) {
			me.findViewById(entry[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(entry[1], next.getIntExtra("order_type", 0));
		}
	}

	@Test
	public void eachListShowsTheOrdersOfItsState() {
		login();
		String unpaid = shop.placeOrder(uId, 103, 0, 0);
		paidOrder(302);
		shop.shipOrder(paidOrder(301));
		String received = paidOrder(201);
		shop.shipOrder(received);
		// Setting status 3 directly gives the shipped order the state that confirming receipt
		// leaves.
		shop.order(received).status = 3;
		shop.failGroup(shop.openGroup(uId, 202));
		// Each row gives the order_type to open, the expected title, and the goods of the one
		// order in that list.
		String[][] lists = {{"3", "待支付", "海南金煌芒果 5斤"}, {"2", "待发货", "古法压榨花生油 5L"},
				{"1", "待收货", "五常稻花香大米 10斤"}, {"5", "已成功", "散养土鸡蛋 30枚"}, {"6", "未成功", "内蒙古羔羊肉卷 1kg"}};
		for (String[] l : lists) {
			OrderListActivity list = open(Integer.parseInt(l[0]));
			assertEquals(l[1], text(list, android.R.id.title));
			ListView rows = rows(list);
			assertEquals(1, count(rows));
			assertEquals(l[2], rowText(rows, 0, R.id.tv_group_title));
		}
		OrderListActivity all = open(4);
		assertEquals("全部订单", text(all, android.R.id.title));
		ListView rows = rows(all);
		// The all-orders list shows the newest order first, so the states run from the last seeded
		// order (refunded) back to the first (unpaid).
		String[] states = {"已退款", "已完成", "待收货", "待发货", "未支付"};
		for (int i = 0; i < states.length; i++)
			assertEquals("订单状态：" + states[i], rowText(rows, i, R.id.tv_state));
		assertEquals("团购价:¥35.8", rowText(rows, 4, R.id.tv_group_price));
		// the row drawn for the unpaid order, recycled for the shipped one, has the shipped one's buttons
		View recycled = rows.getAdapter().getView(2, rows.getAdapter().getView(4, null, rows), rows);
		assertEquals("查看物流", ((TextView) recycled.findViewById(R.id.btn_ogistics)).getText().toString());
		assertEquals("确认收货", ((TextView) recycled.findViewById(R.id.btn_receive)).getText().toString());
		// Tapping the unpaid row at position 4 opens that order's detail, keyed by order_id.
		rows.performItemClick(rows.getChildAt(4), 4, 4);
		Intent next = shadowOf(all).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(unpaid, next.getStringExtra("order_id"));
	}

	@Test
	public void listPagesOnScrollAndShowsTheEmptyView() {
		login();
		OrderListActivity none = open(3);
		assertEquals("您还没有相关的订单，去商品列表逛逛吧", text(none, R.id.tv_empty_order));
		// 12 orders give a first page of 10 rows; scrolling to the last row asks for the second
		// page, which brings the other 2.
		for (int i = 0; i < 12; i++)
			shop.placeOrder(uId, 101, 0, 0);
		OrderListActivity list = open(3);
		ListView rows = rows(list);
		assertEquals(10, count(rows));
		rows.setSelection(count(rows) - 1);
		waitUntil("second page", () -> count(rows) == 12);
		// Scrolling back to the top and idling lets the next scroll to the end reach the list's
		// scroll handling again.
		rows.setSelection(0);
		idleFor(100);
		// a second scroll to the end finds no third page
		rows.setSelection(count(rows) - 1);
		// The footer sits at adapter position 12, right after the 12 rows; its first child's text
		// changes to the no-more-data message when the last page has been read.
		ViewGroup footer = (ViewGroup) rows.getAdapter().getView(12, null, rows);
		waitUntil("end of the orders", () -> ((TextView) footer.getChildAt(0)).getText().toString().equals("没有更多数据了"));
		assertEquals(12, count(rows));
	}

	@Test
	public void aPageThatFailedIsAskedForAgainOnTheNextScroll() {
		login();
		for (int i = 0; i < 12; i++)
			shop.placeOrder(uId, 101, 0, 0);
		OrderListActivity list = open(3);
		ListView rows = rows(list);
		// The page asked for while the server is down fails and the list stays at 10; the next
		// scroll to the end asks for the same page again and gets 12.
		serverDown(() -> answered(() -> rows.setSelection(count(rows) - 1)));
		assertEquals(10, count(rows));
		rows.setSelection(0);
		idleFor(100);
		rows.setSelection(count(rows) - 1);
		waitUntil("second page", () -> count(rows) == 12);
	}

	@Test
	public void cancelAnUnpaidOrderFromItsRow() {
		login();
		String first = shop.placeOrder(uId, 101, 0, 0);
		String second = shop.placeOrder(uId, 201, 0, 0);
		OrderListActivity pay = open(3);
		ListView rows = rows(pay);
		// For an unpaid order, the logistics button carries the cancel label; row 0 is the newest
		// order, second.
		assertEquals("取消订单", rowText(rows, 0, R.id.btn_ogistics));
		rows.getChildAt(0).findViewById(R.id.btn_ogistics).performClick();
		waitUntil("row removed", () -> count(rows) == 1);
		// Cancelling sets the server status to 9 and drops the row from the to-pay list.
		assertEquals(9, shop.order(second).status);
		rows.getChildAt(0).findViewById(R.id.btn_ogistics).performClick();
		// Cancelling the last row switches the list to its empty view.
		waitUntil("empty view", () -> text(pay, R.id.tv_empty_order) != null);
		assertEquals(9, shop.order(first).status);
		String third = shop.placeOrder(uId, 301, 0, 0);
		OrderListActivity all = open(4);
		ListView allRows = rows(all);
		allRows.getChildAt(0).findViewById(R.id.btn_ogistics).performClick();
		// the row's view is drawn for another order before the reply comes: the reply still cancels the tapped one
		answered(() -> allRows.getAdapter().getView(1, allRows.getChildAt(0), allRows));
		View tapped = allRows.getAdapter().getView(0, null, allRows);
		assertEquals("订单状态：已取消", ((TextView) tapped.findViewById(R.id.tv_state)).getText().toString());
		assertEquals(9, shop.order(third).status);
		// Cancelled orders stay in the all-orders list; only their state changes.
		assertEquals(3, count(allRows));
	}

	@Test
	public void confirmReceiptFromItsRowThenShareForACoupon() {
		login();
		String shipped = paidOrder(301);
		shop.shipOrder(shipped);
		OrderListActivity list = open(1);
		ListView rows = rows(list);
		// Confirming receipt from the to-receive list sets status 3, empties that list, and shows
		// the share prompt.
		rows.getChildAt(0).findViewById(R.id.btn_receive).performClick();
		waitUntil("share prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, shop.order(shipped).status);
		assertEquals("您还没有相关的订单，去商品列表逛逛吧", text(list, R.id.tv_empty_order));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("确认收货成功，分享给好友领取优惠券",
				((TextView) prompt.findViewById(R.id.tv_share_content)).getText().toString());
		GridView grid = prompt.findViewById(R.id.share_gridview);
		// Sharing to position 1 claims one scene-2 coupon; sharing again to position 0 is refused
		// and the count stays at 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		waitUntil("coupon of scene 2", () -> shop.coupons(uId).size() == 1);
		assertEquals(Integer.valueOf(2), shop.coupons(uId).get(0).kind.sceneType);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitUntil("second claim refused", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shop.coupons(uId).size());
	}
}
