package com.dalranor.xunshizheshuo.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.me.AddAddressActivity;
import com.dalranor.xunshizheshuo.business.me.CouponsListActivity;
import com.dalranor.xunshizheshuo.business.me.LoginPhoneActivity;
import com.dalranor.xunshizheshuo.business.me.OrderDetailActivity;
import com.dalranor.xunshizheshuo.business.spellgroup.GroupDetialActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import shopserver.ShopServer;
import shopserver.ShopState;

/** Checkout (HomePayActivity): opened from a goods page, address and coupon chosen, paid. */
public class CheckoutJobsTest extends JobTest {

	/**
	 * A plain activity used only as the starting point for the app's navigation helpers, whose
	 * started intents are then read back from it.
	 */
	private Activity host;
	private int uId;
	/**
	 * Kept so a test can take the goods page through pause, stop and destroy itself.
	 */
	private ActivityController<HomeDetailsActivity> goodsPage;

	@Before
	public void loggedOut() {
		UserInfoModel.getInstance().clear();
		// Cleared so screens left by an earlier test do not show up in the screen stack checked at
		// the end.
		FoodActivitesManager.activities.clear();
		// Takes any pay request left by an earlier test, so wechatGetsThePayRequest sees only its
		// own.
		WXAPIFactory.takeLastSentForTest();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void startGroupLogsInFirstThenOpensCheckout() {
		HomeDetailsActivity detail = goodsPage(101);
		detail.findViewById(R.id.btn_group_buy).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginPhoneActivity.class.getName(), login.getComponent().getClassName());
		// Returning from the login screen while still logged out must start nothing.
		shadowOf(detail).receiveResult(login, 1100, null);
		assertNull("closing the login starts nothing", shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.btn_group_buy).performClick();
		login = shadowOf(detail).getNextStartedActivity();
		// This time the user is logged in before the login screen returns, so the group checkout
		// follows.
		logIn();
		shadowOf(detail).receiveResult(login, 1100, null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		// Starting a group sends type_group 1; joining a listed group sends 2, as the join test
		// checks.
		assertEquals(1, pay.getIntExtra("type_group", -1));
		HomePayActivity p = open(pay);
		// No address has been saved yet, so the add-address row shows instead of the address item.
		assertEquals(View.VISIBLE, p.findViewById(R.id.relative_add_address).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.item_pay_address).getVisibility());
		assertEquals("赣南脐橙 5斤装", text(p, R.id.tv_group_title));
		assertEquals("团购价:¥29.9", text(p, R.id.tv_group_price));
		assertEquals("参团人数：3人", text(p, R.id.tv_group_people));
		assertEquals("¥0", text(p, R.id.tv_logistics_price));
		assertEquals("获取优惠券", text(p, R.id.tv_coupons_title));
		// The group price of 29.9 plus ¥0 postage and no coupon, shown with two decimals.
		assertEquals("¥29.90", text(p, R.id.tv_pay_price));
		assertEquals(View.VISIBLE, p.findViewById(R.id.line_weixin_pay).getVisibility());
		p.findViewById(R.id.relative_have_coupons).performClick();
		// With no coupons, the coupon row opens a web page, and that page must load with this
		// title.
		assertPage(shadowOf(p).getNextStartedActivity().getStringExtra("webview_url"), "优惠券说明");
	}

	@Test
	public void buyAloneOpensCheckoutAtTheSinglePrice() {
		logIn();
		HomeDetailsActivity detail = goodsPage(103);
		detail.findViewById(R.id.btn_self_buy).performClick();
		HomePayActivity p = open(shadowOf(detail).getNextStartedActivity());
		assertEquals("¥45.8", text(p, R.id.tv_current_price));
		assertEquals("邮费：¥6.0", text(p, R.id.tv_logistics_price));
		// The single price of 45.8 plus 6.0 postage gives 51.80.
		assertEquals("¥51.80", text(p, R.id.tv_pay_price));
	}

	@Test
	public void joiningAListedGroupOrdersIntoThatGroup() {
		int leader = ShopServer.state().registerUser("13900000002", "x", "团长", "");
		int group = ShopServer.state().openGroup(leader, 101);
		logIn();
		HomeDetailsActivity detail = goodsPage(101);
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.pulltorefresh_list);
		// The click at position 1 reaches the group the leader opened above.
		list.getRefreshableView().performItemClick(null, 1, 0);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(2, pay.getIntExtra("type_group", -1));
		HomePayActivity p = open(pay);
		addAddress(p);
		p.findViewById(R.id.btn_go_pay).performClick();
		// Waits for both the stored order and the re-enabled pay button, so the reply has been
		// handled as well.
		waitUntil("the order, and its reply", () -> !ShopServer.state().orders(uId).isEmpty() && p.findViewById(R.id.btn_go_pay).isEnabled());
		// The new order must belong to the leader's group, not to a newly opened one.
		assertEquals(group, ShopServer.state().orders(uId).get(0).groupOrderId);
	}

	@Test
	public void chosenAddressAndCouponMakeTheTotal() {
		logIn();
		ShopServer.state().giveCoupon(uId, 1);
		ShopServer.state().giveCoupon(uId, 2);
		// Coupons 1 and 2 are given. The best one shows 10 off, and a total of 59.00 means the
		// price before the discount is 69.00.
		HomePayActivity p = checkout(202, 1, 0);
		assertEquals("使用后可减10元", text(p, R.id.tv_coupons_price));
		assertEquals("¥59.00", text(p, R.id.tv_pay_price));

		addAddress(p);
		assertEquals(View.GONE, p.findViewById(R.id.relative_add_address).getVisibility());
		assertEquals("张三", text(p, R.id.tv_address_name));
		assertEquals("江苏省南京市玄武区人民路1号", text(p, R.id.tv_address_info));

		p.findViewById(R.id.relative_have_coupons).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		CouponsListActivity coupons = Robolectric.buildActivity(CouponsListActivity.class, pick).setup().get();
		runDelayed();
		PullToRefreshListView list = (PullToRefreshListView) coupons.findViewById(R.id.pulltorefresh_list);
		// The coupon list loads asynchronously; two rows mean both given coupons have arrived.
		waitUntil("the coupons", () -> list.getRefreshableView().getCount() == 2);
		list.getRefreshableView().performItemClick(null, 1, 0);
		// The picked coupon is passed back to checkout by hand; the 5-off coupon makes the total
		// 69 - 5 = 64.00.
		shadowOf(p).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("使用后可减5元", text(p, R.id.tv_coupons_price));
		assertEquals("¥64.00", text(p, R.id.tv_pay_price));
	}

	@Test
	public void payingWithoutAnAddressSaysSo() {
		logIn();
		HomePayActivity p = checkout(101, 1, 0);
		p.findViewById(R.id.btn_go_pay).performClick();
		// Gives any request time to go out, so an empty order list shows that none was sent.
		idleFor(300);
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(ShopServer.state().orders(uId).isEmpty());
	}

	@Test
	public void alipayLeavesTheOrderUnpaidAndOpensItsDetail() {
		logIn();
		HomePayActivity p = checkout(101, 0, 0);
		addAddress(p);
		// Alipay is selected before paying; the order is created but keeps status 0.
		p.findViewById(R.id.line_zhifubao_pay).performClick();
		p.findViewById(R.id.btn_go_pay).performClick();
		Intent next = nextStarted(p);
		ShopState.Order order = ShopServer.state().orders(uId).get(0);
		assertEquals(0, order.status);
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order.orderNo, next.getStringExtra("order_id"));
		assertFalse(next.getBooleanExtra("is_pay", true));
		assertTrue(p.isFinishing());
	}

	@Test
	public void wechatGetsThePayRequest() {
		logIn();
		HomePayActivity p = checkout(101, 0, 0);
		addAddress(p);
		p.findViewById(R.id.btn_go_pay).performClick();
		PayReq[] sent = new PayReq[1];
		// The request is stored as it is taken, so the assertions below use the same object the
		// wait saw.
		waitUntil("the pay request", () -> (sent[0] = (PayReq) WXAPIFactory.takeLastSentForTest()) != null);
		ShopState.Order order = ShopServer.state().orders(uId).get(0);
		PayReq req = sent[0];
		assertTrue(p.findViewById(R.id.btn_go_pay).isEnabled());
		// The prepay id ends with the order number, which ties the request to the order just
		// stored.
		assertTrue(req.prepayId.endsWith(order.orderNo));
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals(0, order.status);
		// A WeChat payment starts no screen here, and the order stays at status 0.
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void freeGroupIsPaidInAppAndOpensTheGroup() {
		logIn();
		// Coupon 3 makes starting a group free, so the total is ¥0.
		ShopServer.state().giveCoupon(uId, 3);
		HomePayActivity p = checkout(101, 1, 0);
		assertEquals("开团免单券", text(p, R.id.tv_coupons_price));
		assertEquals("¥0", text(p, R.id.tv_pay_price));
		addAddress(p);
		p.findViewById(R.id.btn_go_pay).performClick();
		Intent next = nextStarted(p);
		ShopState.Order order = ShopServer.state().orders(uId).get(0);
		assertEquals(1, order.status);
		// Paying in app moves the order to status 1 and its group to state 1.
		assertEquals(1, ShopServer.state().group(order.groupOrderId).state);
		assertEquals(GroupDetialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order.groupOrderId, next.getIntExtra("group_id", 0));
		assertFalse(next.getBooleanExtra("look_group_id", true));
	}

	@Test
	public void freeSingleBuyIsPaidInAppAndShowsSuccess() {
		logIn();
		// Coupon 5 makes goods 405 free as a single buy.
		ShopServer.state().giveCoupon(uId, 5);
		HomePayActivity p = checkout(405, 0, 0);
		assertEquals("¥0", text(p, R.id.tv_pay_price));
		addAddress(p);
		p.findViewById(R.id.btn_go_pay).performClick();
		Intent success = nextStarted(p);
		ShopState.Order order = ShopServer.state().orders(uId).get(0);
		assertEquals(1, order.status);
		assertEquals(order.orderNo, success.getStringExtra("order_id"));

		HomePaySelfSuccessActivity done = Robolectric.buildActivity(HomePaySelfSuccessActivity.class, success).setup().get();
		done.findViewById(R.id.btn_go_buy).performClick();
		// The continue-shopping button closes both the success screen and checkout, and starts
		// nothing.
		assertTrue(done.isFinishing() && p.isFinishing());
		assertNull(shadowOf(done).getNextStartedActivity());
		// A fresh success screen is built, since the first one is finishing.
		done = Robolectric.buildActivity(HomePaySelfSuccessActivity.class, success).setup().get();
		done.findViewById(R.id.btn_odrer_info).performClick();
		Intent detail = shadowOf(done).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order.orderNo, detail.getStringExtra("order_id"));
		assertTrue(detail.getBooleanExtra("is_pay", false));
	}

	@Test
	public void refusedRepliesAreShown() {
		logIn();
		HomePayActivity p = checkout(104, 1, 0);
		addAddress(p);
		p.findViewById(R.id.btn_go_pay).performClick();
		waitUntil("the refusal", () -> "商品已抢光".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(p.findViewById(R.id.btn_go_pay).isEnabled());
		assertTrue(ShopServer.state().orders(uId).isEmpty());

		UserInfoModel.getInstance().setuId(99999);
		HomePayActivity unknown = open(payIntent(101, 1, 0));
		waitUntil("the refused pre-order", () -> texts(unknown.findViewById(R.id.emptyLayout)).contains("查询信息失败"));
	}

	@Test
	public void theGoodsPageClosingBelowCheckoutLeavesCheckoutOnTheScreenStack() {
		logIn();
		HomeDetailsActivity detail = goodsPage(101);
		detail.findViewById(R.id.btn_self_buy).performClick();
		HomePayActivity p = open(shadowOf(detail).getNextStartedActivity());
		// Destroying the goods page must drop only that page from the manager's activity list.
		goodsPage.pause().stop().destroy();
		assertEquals(Collections.singletonList(p), FoodActivitesManager.activities);
	}

	// ---- the app's ways in ----

	private void logIn() {
		uId = ShopServer.state().registerUser("13800000001", "x", "小明", "https://img.shop-api.example/a.png");
		UserInfoModel user = UserInfoModel.getInstance();
		user.setuId(uId);
		user.setMobileNo("13800000001");
		user.setNick("小明");
		user.sync();
	}

	private HomeDetailsActivity goodsPage(int goodsId) {
		GroupOpenList goods = new GroupOpenList();
		goods.setId(goodsId);
		ArrayList<GroupOpenList> list = new ArrayList<>();
		list.add(goods);
		// Opens the goods page through the manager's intent, as the app's own navigation does.
		FoodActivitesManager.toHomeDetail(host, list, 1, 0, 0, true);
		goodsPage = Robolectric.buildActivity(HomeDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		HomeDetailsActivity detail = goodsPage.get();
		// The page posts its first load with a delay, which runs only when the looper's clock is
		// advanced.
		runDelayed();
		// The page is ready once the buy button is enabled and the title shows.
		waitUntil("the goods page", () -> detail.findViewById(R.id.btn_self_buy).isEnabled()
				&& ((TextView) detail.findViewById(R.id.tv_title)).getText().length() > 0);
		return detail;
	}

	private Intent payIntent(int goodsId, int buyType, int groupOrderId) {
		FoodActivitesManager.toPay(host, goodsId, buyType, groupOrderId);
		return shadowOf(host).getNextStartedActivity();
	}

	private HomePayActivity checkout(int goodsId, int buyType, int groupOrderId) {
		return open(payIntent(goodsId, buyType, groupOrderId));
	}

	private HomePayActivity open(Intent pay) {
		assertEquals(HomePayActivity.class.getName(), pay.getComponent().getClassName());
		HomePayActivity p = Robolectric.buildActivity(HomePayActivity.class, pay).setup().get();
		// Either a total or the failure text means the pre-order reply has been handled.
		waitUntil("the pre-order", () -> text(p, R.id.tv_pay_price).length() > 0
				|| texts(p.findViewById(R.id.emptyLayout)).contains("查询信息失败"));
		return p;
	}

	/** Adds an address through the add-address row, as a user does. */
	private void addAddress(HomePayActivity p) {
		p.findViewById(R.id.relative_add_address).performClick();
		Intent add = shadowOf(p).getNextStartedActivity();
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
		((EditText) a.findViewById(R.id.edit_address_people)).setText("张三");
		((EditText) a.findViewById(R.id.edit_address_phone)).setText("13800000001");
		((EditText) a.findViewById(R.id.edit_address_info)).setText("人民路1号");
		a.findViewById(R.id.radio_home).performClick();
		a.findViewById(R.id.edit_address_area).performClick();
		// Confirms the area dialog with the choice it first shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		((BaseTitlebar) a.findViewById(R.id.title_bar)).getRightTextButton().performClick();
		// The add-address screen finishes only after the save reply arrives.
		waitUntil("the saved address", a::isFinishing);
		// Its result is handed to checkout by hand, as with the other screens.
		shadowOf(p).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private static Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitUntil("the next screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs what the screens post with a delay (their first loads). */
	private static void runDelayed() {
		// Advances the main looper's clock by 600 ms, which runs the screens' delayed first loads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
