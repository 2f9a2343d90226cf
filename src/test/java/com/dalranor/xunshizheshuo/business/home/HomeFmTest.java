/*
 * Robolectric tests of the Home tab's goods list on MainActivity, run against ShopServer. They
 * cover the row badges, paging by scrolling to the end, pull-down reload, the empty state and its
 * retry, the banner, and the category popup opened from the title bar. The HomeJobs helpers open
 * the screen and read its rows, and scrollToEnd drags the list the way a finger would, so that the
 * app's own scroll handling asks for the next page.
 */
package com.dalranor.xunshizheshuo.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.me.WebViewIntroduceActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeFmTest extends HomeJobs {

	@Test
	public void goodsListShowsBadgesPagesOnAndReloadsOnPullDown() {
		new Instrumentation().setInTouchMode(true); // as a finger scrolling the list puts it
		openHome();
		View first = row(0);
		assertEquals("赣南脐橙 5斤装", text(first, R.id.tv_group_title));
		assertEquals("¥29.9", text(first, R.id.tv_group_price));
		assertEquals("1286件已售", text(first, R.id.tv_index_group_times));
		assertEquals(View.GONE, first.findViewById(R.id.tv_state).getVisibility());
		// Rows 3, 4 and 8 carry the sold-out, coming-soon and off-shelf badges.
		assertEquals("已抢光", text(row(3), R.id.tv_state));
		assertEquals("即将开始", text(row(4), R.id.tv_state));
		assertEquals("已下架", text(row(8), R.id.tv_state));

		// With the server down, the request for page 2 fails and the list keeps its 10 rows.
		serverDown(() -> answered(() -> scrollToEnd()));
		assertEquals("page 2 did not come", 10, rows());
		// Going back to the top and down again must ask for page 2 once more after the failure.
		list.setSelection(0);
		clock(20);
		scrollToEnd();
		waitUntil("page 2, asked for again", () -> rows() == 19);
		scrollToEnd();
		// Page 3 comes back empty, so the footer says there is no more data and the list stays at
		// 19 rows.
		waitUntil("an empty page 3 ends the list", () -> shows(list.getRootView(), "没有更多数据了"));
		assertEquals(19, rows());

		list.setSelection(0);
		clock(20);
		// A pull-down from the top reloads page 1 alone and drops page 2.
		pullDown(main.findViewById(R.id.pulltorefresh_list));
		waitUntil("page 1 alone again", () -> rows() == 10);
	}

	@Test
	public void emptyListTellsSoAndATapRetries() {
		// The first load fails, so the empty layout shows its network text.
		serverDown(() -> {
			startHome();
			waitUntil("empty text", () -> shows(main.findViewById(R.id.emptyLayout), "暂无数据，请更换网络"));
		});
		assertEquals(View.GONE, main.findViewById(R.id.pulltorefresh_list).getVisibility());
		// A tap on the empty layout retries; once the rows arrive, the list takes the empty
		// layout's place.
		main.findViewById(R.id.emptyLayout).performClick();
		waitUntil("goods after the retry", () -> rows() == 10);
		assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pulltorefresh_list).getVisibility());
	}

	@Test
	public void bannerCyclesAndOpensGoodsAloneOrAnActivityPage() {
		openHome();
		// The banner is a header row of the list and exists only after its own reply.
		waitUntil("the banner, the list's first row once its own reply has come", () -> main.findViewById(R.id.slider) != null);
		SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider);
		waitUntil("3 slides", () -> slider.getmSliderAdapter().getCount() == 3);
		list.setSelection(0); // the banner is the list's first row, above the goods
		ViewPager slides = (ViewPager) slider.getChildAt(0);
		assertEquals(0, slides.getCurrentItem());
		// After 3100 ms the banner has moved on by one slide.
		clock(3100);
		assertEquals(1, slides.getCurrentItem());

		((View) slider.getmSliderAdapter().getSliderView(1).getTarget().getParent()).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewIntroduceActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("活动详情", web.getStringExtra("title"));
		assertEquals("https://www.shop-api.example/page/activity.html", web.getStringExtra("webview_url"));

		((View) slider.getmSliderAdapter().getSliderView(0).getTarget().getParent()).performClick();
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertTrue(goods.getBooleanExtra("open_one_goods", false));
		List<?> one = (List<?>) goods.getSerializableExtra("open_list");
		assertEquals(1, one.size());
		assertEquals(101, ((GroupOpenList) one.get(0)).getId());
		HomeDetailsActivity detail = Robolectric.buildActivity(HomeDetailsActivity.class, goods).setup().get();
		clock(600);
		page(detail, "赣南脐橙 5斤装");
		assertEquals(1, detail.mAdapter.getCount());
	}

	@Test
	public void categoryFilterReloadsTheListOfTheChosenCategory() {
		new Instrumentation().setInTouchMode(true); // as a finger scrolling the list puts it
		openHome();
		// The end of all goods is reached first, so that the test can later check that the end
		// state does not stay after switching category.
		scrollToEnd();
		waitUntil("page 2 appended", () -> rows() == 19);
		scrollToEnd();
		waitUntil("the end of all goods", () -> shows(list.getRootView(), "没有更多数据了"));
		BaseTitlebar title = (BaseTitlebar) main.findViewById(R.id.title_bar);
		// the screen asks for the categories when it starts and again on this tap if they have not come yet:
		// both replies land before a category is picked, as a late one draws the chips anew with the first picked
		answered(() -> title.getBackButton().performClick());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup chips = (ViewGroup) popup.getContentView().findViewById(R.id.goodList);
		waitUntil("6 categories", () -> chips.getChildCount() == 6);
		assertTrue(popup.isShowing());
		assertEquals("商品类别", text(popup.getContentView(), android.R.id.title));
		// The check mark shows on the chosen chip, chip 0 (all goods) at first.
		assertEquals(View.VISIBLE, chips.getChildAt(0).findViewById(R.id.TypeImage).getVisibility());

		// Picking the chip that is already chosen only toasts and keeps the popup open.
		chips.getChildAt(0).performClick();
		assertEquals("当前选择未改变", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		chips.getChildAt(2).performClick();
		assertFalse(popup.isShowing());
		assertEquals("肉禽蛋品", title.getTitle().getText().toString());
		waitUntil("the 5 goods of 肉禽蛋品", () -> rows() == 5);
		for (int i = 0; i < 5; i++)
			assertEquals(2, ((GroupOpenList) list.getItemAtPosition(i + list.getHeaderViewsCount())).getId() / 100);

		title.getBackButton().performClick();
		((BaseTitlebar) popup.getContentView().findViewById(R.id.title_bar)).getBackButton().performClick();
		idleFor(100);
		assertFalse(popup.isShowing());
		assertEquals("肉禽蛋品", title.getTitle().getText().toString());
		assertEquals(View.VISIBLE, chips.getChildAt(2).findViewById(R.id.TypeImage).getVisibility());
		assertEquals(View.GONE, chips.getChildAt(0).findViewById(R.id.TypeImage).getVisibility());

		title.getBackButton().performClick();
		// Choosing all goods again reloads page 1, and paging works again even though the end was
		// reached before.
		chips.getChildAt(0).performClick();
		waitUntil("page 1 of all goods", () -> rows() == 10);
		scrollToEnd();
		waitUntil("page 2 of all goods, the end reached before notwithstanding", () -> rows() == 19);

		title.getBackButton().performClick();
		// Chip 5 is a category with no goods: the empty text shows and no rows remain.
		chips.getChildAt(5).performClick();
		waitUntil("an empty category says so, with no rows",
				() -> shows(main.findViewById(R.id.emptyLayout), "暂无数据，请更换网络") && rows() == 0);
	}

	/** Drags the list up, as a finger does, until its end is in sight. */
	private void scrollToEnd() {
		// The clock runs before the first drag so the list has been laid out and has a height.
		clock(20);
		// The loop stops after 100 drags at most, and stops as soon as the last row is in view.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			// Each drag moves half the list's height; the 20 ms after it let the list's scroll
			// handling run.
			list.scrollListBy(list.getHeight() / 2);
			clock(20);
		}
	}
}
