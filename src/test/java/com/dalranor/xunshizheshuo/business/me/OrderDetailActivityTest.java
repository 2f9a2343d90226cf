/*
 * Drives the order detail screen under Robolectric against the in-process ShopServer state. Each
 * test registers and logs in a user, seeds orders through ShopState, and opens the detail from the
 * intent that FoodActivitesManager builds. It then clicks views and checks both the shown text and
 * the server's copy of the order. open records every controller so closeScreens can tear them down
 * after the test. waitUntil polls until an asynchronous reply has reached the screen, and reading
 * the shop state afterwards proves which request the app sent: the new status, pay channel or
 * address.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.home.HomeDetailsActivity;
import com.dalranor.xunshizheshuo.business.spellgroup.GroupDetialActivity;
import com.dalranor.xunshizheshuo.code.util.Constant;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;
import shopserver.ShopState;

/** One order (OrderDetailActivity, myOrderDetail): its pay panel (prePay), logistics and confirm receipt. */
public class OrderDetailActivityTest extends JobTest {
	/**
	 * The state the app's requests are served from, so writing it sets up the server side and
	 * reading it verifies what the app sent.
	 */
	private final ShopState shop = ShopServer.state();
	/**
	 * Controllers of every detail opened in the current test, run through pause, stop and destroy
	 * by closeScreens.
	 */
	private final List<ActivityController<OrderDetailActivity>> opened = new ArrayList<>();
	private int uId;

	/**
	 * withAddress false leaves the user with no address at all, which
	 * payWithoutAddressAsksForOneFirst needs in order to reach the add-address path.
	 */
	private void login(boolean withAddress) {
		uId = shop.registerUser("13800000001", "pw", "小明", "");
		if (withAddress)
			shop.addAddress(uId, "张三", "13800000001", "广东省", "深圳市", "南山区", "科技园1号");
		UserInfoModel.getInstance().setuId(uId);
		UserInfoModel.getInstance().sync();
	}

	/** The detail as an order row opens it (FoodActivitesManager.toOrderDetial), once the reply has arrived. */
	private OrderDetailActivity open(String orderNo) {
		// The bare host activity only launches the navigation helper's intent; taking that started
		// intent from its shadow builds the detail with exactly the extras the app passes.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FoodActivitesManager.toOrderDetial(host, orderNo, false);
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		opened.add(c);
		OrderDetailActivity detail = c.get();
		// The wait ends on either outcome of the load: the empty layout hidden after a successful
		// reply, or its first child being a TextView holding the failure message.
		waitUntil("order detail", () -> detail.findViewById(R.id.emptyLayout).getVisibility() == View.GONE
				|| ((ViewGroup) detail.findViewById(R.id.emptyLayout)).getChildAt(0) instanceof TextView);
		return detail;
	}

	@After
	public void closeScreens() {
		for (ActivityController<OrderDetailActivity> c : opened)
			c.pause().stop().destroy();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the detail has either started another screen or is finishing, then consumes the
	 * started intent; if the detail only finished, getNextStartedActivity returns null.
	 */
	private Intent payAndWaitForNextScreen(OrderDetailActivity detail) {
		detail.findViewById(R.id.btn_go_pay).performClick();
		waitUntil("next screen", () -> shadowOf(detail).peekNextStartedActivity() != null || detail.isFinishing());
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void unpaidOrderShowsItsDetailCountdownAndGoods() {
		login(true);
		// The coupon from giveCoupon(uId, 1) shows as ¥5 off, and the final amount keeps two
		// decimals (¥46.80) while the other prices show one.
		String no = shop.placeOrder(uId, 103, 0, shop.giveCoupon(uId, 1));
		OrderDetailActivity detail = open(no);
		assertEquals(no, text(detail, R.id.tv_order_num));
		// Only the pattern yyyy-MM-dd HH:mm:ss is checked, because the value depends on the moment
		// the order was placed.
		assertTrue(text(detail, R.id.tv_order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("海南金煌芒果 5斤", text(detail, R.id.tv_group_title));
		assertEquals("团购价:¥35.8", text(detail, R.id.tv_group_price));
		assertEquals("¥45.8", text(detail, R.id.tv_current_price));
		assertEquals("邮费：¥6.0", text(detail, R.id.tv_logistics_price));
		assertEquals("使用优惠券后可减¥5元", text(detail, R.id.tv_pay_coupons_price));
		assertEquals("¥46.80", text(detail, R.id.tv_pay_price));
		assertEquals("张三", text(detail, R.id.tv_address_name));
		assertEquals("广东省深圳市南山区科技园1号", text(detail, R.id.tv_address_info));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.line_pay_btn).getVisibility());
		String left = text(detail, R.id.tv_order_pay_time);
		// The pattern accepts 29 or 30 minutes so that a minute boundary falling between placing
		// the order and rendering it does not fail the test.
		assertTrue(left, left.matches("剩余支付时间：00:(29|30):\\d\\d"));
		// Waiting for a different text proves that the remaining-time label keeps ticking rather
		// than being set once.
		waitUntil("countdown", () -> !text(detail, R.id.tv_order_pay_time).equals(left));
		detail.findViewById(R.id.item_group_list).performClick();
		Intent goods = shadowOf(detail).getNextStartedActivity();
		assertEquals(HomeDetailsActivity.class.getName(), goods.getComponent().getClassName());
		// The goods row passes an open_list whose first entry's id is the ordered goods id, 103
		// here.
		assertEquals(103, ((ArrayList<GroupOpenList>) goods.getSerializableExtra("open_list")).get(0).getId());
	}

	@Test
	public void alipayAnswersUnpaidAndTheOrderOpensAgain() {
		login(true);
		String no = shop.placeOrder(uId, 103, 0, 0);
		OrderDetailActivity detail = open(no);
		detail.findViewById(R.id.line_zhifubao_pay).performClick();
		// The server records payChannel 1 but keeps status 0, and the screen answers by starting
		// the same order's detail again, matched by order_id.
		Intent again = payAndWaitForNextScreen(detail);
		assertEquals(OrderDetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(no, again.getStringExtra("order_id"));
		assertEquals(0, shop.order(no).status);
		assertEquals(1, shop.order(no).payChannel);
	}

	@Test
	public void wechatPayIsHandedOverToWeChat() {
		login(true);
		String no = shop.placeOrder(uId, 201, 1, 0);
		OrderDetailActivity detail = open(no);
		detail.findViewById(R.id.line_weixin_pay).performClick();
		detail.findViewById(R.id.btn_go_pay).performClick();
		// WeChat pay starts no screen; the detail just finishes, and the handoff is seen through
		// the static Constant.PAY_RESULT_DATA string, built as
		// buyType:1&orderId:<no>&groupOrderId:<id>.
		waitUntil("handed over", detail::isFinishing);
		assertEquals("buyType:1&orderId:" + no + "&groupOrderId:" + shop.order(no).groupOrderId, Constant.PAY_RESULT_DATA);
		assertEquals(0, shop.order(no).status);
		assertEquals(0, shop.order(no).payChannel);
	}

	@Test
	public void nothingLeftToPayIsPaidInTheApp() {
		login(true);
		// A coupon of kind 3 brings the amount down to ¥0, so paying needs no outside channel: the
		// server marks the order status 1 and the app goes straight to the group detail.
		String no = shop.placeOrder(uId, 201, 1, shop.giveCoupon(uId, 3));
		OrderDetailActivity detail = open(no);
		assertEquals("开团免单券", text(detail, R.id.tv_pay_coupons_price));
		assertEquals("¥0", text(detail, R.id.tv_pay_price));
		Intent group = payAndWaitForNextScreen(detail);
		assertEquals(GroupDetialActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(shop.order(no).groupOrderId, group.getIntExtra("group_id", 0));
		assertEquals(1, shop.order(no).status);
	}

	@Test
	public void payWithoutAddressAsksForOneFirst() {
		login(false);
		String no = shop.placeOrder(uId, 103, 0, 0);
		OrderDetailActivity detail = open(no);
		// With no address on file, the add-address row is shown in place of the address.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.relative_add_address).getVisibility());
		detail.findViewById(R.id.btn_go_pay).performClick();
		// Paying before an address exists only shows a toast; no request is made and the screen
		// stays open.
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.relative_add_address).performClick();
		Intent add = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
		// The address is added on the server, then the add-address result is simulated: a Gson
		// round trip turns the server record into the app's AddressList, put under "address" in a
		// Bundle under "bundle", returned with request code 1102.
		int addressId = shop.addAddress(uId, "张三", "13800000001", "广东省", "深圳市", "南山区", "科技园1号");
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", new Gson().fromJson(new Gson().toJson(shop.addresses(uId).get(0)), AddressList.class));
		shadowOf(detail).receiveResult(add, 1102, new Intent().putExtra("bundle", bundle));
		assertEquals("张三", text(detail, R.id.tv_address_name));
		detail.findViewById(R.id.line_zhifubao_pay).performClick();
		payAndWaitForNextScreen(detail);
		// The pay request carries the address chosen through the result, and the server stores its
		// id on the order.
		assertEquals(addressId, shop.order(no).address.addressId);
	}

	@Test
	public void changedExpiredAndUnknownOrders() {
		login(true);
		String no = shop.placeOrder(uId, 201, 0, 0);
		OrderDetailActivity changed = open(no);
		// The status is changed on the server after the screen has loaded, so only the pay request
		// sees it; 9 is the value cancelling leaves in OrderListActivityTest.
		shop.order(no).status = 9;
		changed.findViewById(R.id.btn_go_pay).performClick();
		waitUntil("refusal", () -> "订单状态已变更".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(changed.isFinishing());
		String late = shop.placeOrder(uId, 103, 0, 0);
		// A deadline of 0 makes the order already past its pay deadline when it loads, so the pay
		// button shows the expired text and is disabled.
		shop.order(late).deadline = 0;
		OrderDetailActivity expired = open(late);
		assertEquals("订单已过期", text(expired, R.id.btn_go_pay));
		assertFalse(expired.findViewById(R.id.btn_go_pay).isEnabled());
		// No such order exists on the server, so open returns once the empty layout shows its
		// failure text.
		OrderDetailActivity unknown = open("20990101999");
		assertEquals("获取订单详情失败",
				((TextView) ((ViewGroup) unknown.findViewById(R.id.emptyLayout)).getChildAt(0)).getText().toString());
	}

	@Test
	public void shippedOrderShowsLogisticsAndConfirmsReceipt() {
		login(true);
		// openGroup creates an order for the user that is then the first in their list; shipOrder
		// moves it to awaiting receipt.
		shop.openGroup(uId, 301);
		String no = shop.orders(uId).get(0).orderNo;
		shop.shipOrder(no);
		OrderDetailActivity detail = open(no);
		assertEquals("订单状态：待收货", text(detail, R.id.tv_state1));
		// The logistics button opens a web page titled for logistics, whose URL is the order's
		// logisticLink.
		detail.findViewById(R.id.btn_ogistics1).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewIntroduceActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("物流详情", web.getStringExtra("title"));
		assertEquals(shop.order(no).logisticLink, web.getStringExtra("webview_url"));
		// Confirming receipt sets the server status to 3, updates the state text, and shows the
		// share prompt; sharing from grid position 4 claims one coupon of scene type 2.
		detail.findViewById(R.id.btn_receive1).performClick();
		waitUntil("received", () -> text(detail, R.id.tv_state1).equals("订单状态：已完成"));
		assertEquals(3, shop.order(no).status);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		GridView grid = prompt.findViewById(R.id.share_gridview);
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		waitUntil("coupon of scene 2", () -> shop.coupons(uId).size() == 1);
		assertEquals(Integer.valueOf(2), shop.coupons(uId).get(0).kind.sceneType);
	}
}
