/*
 * Opens the share-for-coupon screen with ShareData parsed from JSON, through
 * FoodActivitesManager's intent, for a freshly logged-in user. The tests check that one share
 * claims a coupon of scene type 2, that a second share is refused, that the title bar's right
 * button closes the screen, and that a claim failing while the server is down shows a failure
 * toast and grants nothing.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.ShareData;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.ShopState;

/** Share to friends for a coupon (ShareCouponsActivity, getCoupons of scene 2). */
public class ShareCouponsActivityTest extends JobTest {

	private final ShopState shop = ShopServer.state();
	private int uId;

	/** The screen as a received order's share prompt opens it, for a logged-in user. */
	private ShareCouponsActivity open() {
		// Each call registers the same phone number, so open runs once per test.
		uId = shop.registerUser("13800000001", "pw", "小明", "");
		UserInfoModel.getInstance().setuId(uId);
		UserInfoModel.getInstance().sync();
		// Building ShareData with Gson sets its fields from JSON; shareImg is left empty.
		ShareData data = new Gson().fromJson("{\"shareTitle\":\"五常稻花香大米 10斤\",\"shareDesc\":\"三人拼团\","
				+ "\"shareLink\":\"https://www.shop-api.example/page/goods?id=301\",\"shareImg\":\"\"}", ShareData.class);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FoodActivitesManager.toShareCoupons(host, data);
		return Robolectric.buildActivity(ShareCouponsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	@Test
	public void shareToFriendsClaimsTheCouponOnce() {
		ShareCouponsActivity share = open();
		BaseTitlebar title = share.findViewById(R.id.title_bar);
		assertEquals("给好友发优惠券", ((TextView) share.findViewById(android.R.id.title)).getText().toString());
		// textView2 and textView1 are two share targets: the first share claims the coupon, and
		// the second, on another target, is refused by the server.
		share.findViewById(R.id.textView2).performClick();
		waitUntil("coupon claimed", () -> "优惠券分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shop.coupons(uId).size());
		assertEquals(Integer.valueOf(2), shop.coupons(uId).get(0).kind.sceneType);
		share.findViewById(R.id.textView1).performClick();
		waitUntil("second claim refused", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shop.coupons(uId).size());
		// The right text button of the title bar finishes the screen.
		title.getRightTextButton().performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void aClaimThatFailsSaysSo() {
		ShareCouponsActivity share = open();
		// The click happens while the server is down, and answered waits for the failed reply
		// before the toast is read.
		serverDown(() -> answered(() -> share.findViewById(R.id.textView2).performClick()));
		assertEquals("领取优惠券失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.coupons(uId).isEmpty());
	}
}
