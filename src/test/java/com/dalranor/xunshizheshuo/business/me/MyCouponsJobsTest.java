/*
 * Checks the coupon list screen against coupons given on ShopServer. One test opens it from the Me
 * tab and reads each row's price, message, title, colour, state and dates through the adapter. The
 * other opens it with no coupons and follows the title-bar button to the rules page. loggedIn
 * resets the manager's activity list and replaces the stored user before each test. open advances
 * the main looper past the delayed first load before returning.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.format.DateTimeFormatter;

import shopserver.ShopServer;
import shopserver.ShopState;

/** My coupons (CouponsListActivity opened from the Me page). */
public class MyCouponsJobsTest extends JobTest {

	/**
	 * The server id of the user registered in loggedIn; coupons are given to it.
	 */
	private int uId;

	@Before
	public void loggedIn() {
		// Empties the manager's static activity list, so no screen recorded in an earlier test
		// remains in it.
		FoodActivitesManager.activities.clear();
		uId = ShopServer.state().registerUser("13800000001", "x", "小明", "https://img.shop-api.example/a.png");
		UserInfoModel user = UserInfoModel.getInstance();
		// Cleared before the new fields are set, so nothing stored by an earlier test goes into
		// the sync.
		user.clear();
		user.setuId(uId);
		user.setMobileNo("13800000001");
		user.setNick("小明");
		user.sync();
	}

	@Test
	public void myCouponsFromTheMePageShowEachKind() {
		// Gives one coupon of each kind from 1 to 4. Element 0 of coupons(uId) is kind 1, the last
		// row since the list shows newest first, so marking it used with status "2" shows up on
		// row 3.
		for (int kind = 1; kind <= 4; kind++)
			ShopServer.state().giveCoupon(uId, kind);
		ShopState.Coupon used = ShopServer.state().coupons(uId).get(0);
		used.status = "2";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_c3).performClick();
		main.findViewById(R.id.relative_coupons).performClick();
		Intent mine = shadowOf(main).getNextStartedActivity();
		// The default passed here is true, so the assertion also fails when the extra is missing.
		assertFalse(mine.getBooleanExtra("coupon_now_use", true));
		CouponsListActivity coupons = open(mine);
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.pulltorefresh_list)).getRefreshableView();
		// getCount counts the adapter's items, not built row views, so the wait does not depend on
		// layout.
		waitUntil("the coupons", () -> list.getCount() == 4);

		// newest first: kinds 4, 3, 2, 1
		View row = row(list, 0);
		assertEquals("¥8", text(row, R.id.tv_coupons_price));
		assertEquals("指定商品专享", text(row, R.id.tv_coupons_message));
		assertEquals("限五常稻花香大米", text(row, R.id.tv_coupons_title));
		assertEquals(coupons.getResources().getColor(R.color.coupons_color_4),
				((ColorDrawable) row.findViewById(R.id.show_coupons_color).getBackground()).getColor());
		row = row(list, 1);
		assertEquals("¥免单", text(row, R.id.tv_coupons_price));
		assertEquals("团长免单(仅限团长开团使用)", text(row, R.id.tv_coupons_message));
		row = row(list, 2);
		assertEquals("¥10", text(row, R.id.tv_coupons_price));
		assertEquals("全场商品满50元可用", text(row, R.id.tv_coupons_message));
		// A kind-2 coupon hides its title view, while kinds 4 and 1 show one.
		assertEquals(View.GONE, row.findViewById(R.id.tv_coupons_title).getVisibility());
		assertEquals("状态：未使用", text(row, R.id.tv_coupons_state));
		row = row(list, 3);
		assertEquals("¥5", text(row, R.id.tv_coupons_price));
		assertEquals("全场无限制优惠券", text(row, R.id.tv_coupons_message));
		assertEquals("状态：已使用", text(row, R.id.tv_coupons_state));
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy.MM.dd");
		// Row 3's validity shows the start and end dates as yyyy.MM.dd, joined by a dash.
		assertEquals(day.format(used.startDate) + "-" + day.format(used.endDate), text(row, R.id.tv_group_times));

		// Outside pay mode a tap picks nothing, so the screen stays open.
		list.performItemClick(null, 0, 0);
		assertFalse("a tap only picks in pay mode", coupons.isFinishing());
	}

	@Test
	public void noCouponsSaySoAndTheTitleBarOpensTheRules() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Opened through the order coupon route with a plain start, which is why the intent is
		// taken with getNextStartedActivity.
		FoodActivitesManager.toOrderCoupos(host, false, 0, 0);
		CouponsListActivity coupons = open(shadowOf(host).getNextStartedActivity());
		ViewGroup empty = (ViewGroup) coupons.findViewById(R.id.emptyLayout);
		// The empty text view is put into emptyLayout only after the load returns nothing, so the
		// wait checks for it.
		waitUntil("the empty text", () -> empty.getChildAt(0) instanceof TextView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("没有优惠券信息", text(empty.getChildAt(0), 0));

		// The title bar's right-hand button opens the coupon rules in WebViewIntroduceActivity
		// with its title. The final assertion shows that the click starts nothing else.
		TextView rules = ((BaseTitlebar) coupons.findViewById(R.id.title_bar)).getRightTextButton();
		assertEquals("获取优惠券", rules.getText().toString());
		rules.performClick();
		Intent web = shadowOf(coupons).getNextStartedActivity();
		assertEquals(WebViewIntroduceActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("优惠券说明", web.getStringExtra("title"));
		assertPage(web.getStringExtra("webview_url"), "优惠券说明");
		assertNull(shadowOf(coupons).getNextStartedActivity());
	}

	private static CouponsListActivity open(Intent intent) {
		CouponsListActivity coupons = Robolectric.buildActivity(CouponsListActivity.class, intent).setup().get();
		// Advances main-looper time by 600 ms so the first load, posted 500 ms after setup, has
		// already run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the first load is posted 500 ms later
		return coupons;
	}

	/**
	 * Asks the adapter for a new view at this position, so any row can be read whether or not it
	 * has been laid out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the view with this id inside v, or of v itself for id 0. */
	private static String text(View v, int id) {
		// An id of 0 reads v itself, which is how the empty layout's first child, already a
		// TextView, is read.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}
}
