/*
 * Robolectric tests of the goods detail pager that opens from the Home tab's list, run against the
 * in-process ShopServer. Some tests seed server state before opening any screen. Each test then
 * goes the same way: openHome loads page 1 of the list, openDetail taps a row and builds
 * HomeDetailsActivity from the intent that the tap started, and page advances the main looper
 * until the pager child titled with a goods name appears. Assertions read that page's views, the
 * intents it starts, and the server's state.
 */
package com.dalranor.xunshizheshuo.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.me.LoginPhoneActivity;
import com.dalranor.xunshizheshuo.business.me.WebViewIntroduceActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.GoodsPicList;
import com.daimajia.slider.library.SliderLayout;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopServer;
import shopserver.ShopState;

public class HomeDetailTest extends HomeJobs {

	@Test
	public void detailShowsGoodsOpenGroupsPostageAndStatus() {
		// The group is opened before openHome, so the detail reply already carries it: the
		// leader's paid order lifts the sold count, and the group appears in the open-groups list.
		int leader = ShopServer.state().registerUser("13700002222", "digest", "团长阿明", "");
		ShopServer.state().openGroup(leader, 101);
		openHome();
		HomeDetailsActivity detail = openDetail(0);
		View page = page(detail, "赣南脐橙 5斤装");
		assertEquals("¥29.9", text(page, R.id.tv_current_price));
		assertEquals("1287箱已售", text(page, R.id.tv_success)); // 1286 and the leader's paid order
		assertEquals("【包邮】", text(page, R.id.tv_mail));
		assertEquals("3人团", text(page, R.id.tv_group_people));
		// The state badge stays hidden for goods on sale, unlike the sold-out page checked below.
		assertEquals(View.GONE, page.findViewById(R.id.tv_state).getVisibility());
		assertEquals("立马开团|¥29.9", text(page, R.id.btn_group_buy));
		assertEquals("单独购买|¥39.9", text(page, R.id.btn_self_buy));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_ongoing_group).getVisibility());
		ListView groups = ((PullToRefreshListView) page.findViewById(R.id.pulltorefresh_list)).getRefreshableView();
		// Position 1 of the groups adapter is the row for the open group; the purchase test taps
		// the same position.
		View group = groups.getAdapter().getView(1, null, groups);
		assertEquals("团长阿明", text(group, R.id.tv_creat_name));
		assertEquals("已有1人", text(group, R.id.tv_join_people));

		((ViewPager) detail.findViewById(R.id.myviewpager)).setCurrentItem(2);
		// Paging only moves the pager, so the clock runs 600 ms, as openDetail does, to let that
		// page's detail arrive.
		clock(600);
		// Item 2, the mango, does not ship free, so the postage line shows the fee in place of the
		// free-postage tag.
		assertEquals("邮费：¥6.0", text(page(detail, "海南金煌芒果 5斤"), R.id.tv_mail));
		((ViewPager) detail.findViewById(R.id.myviewpager)).setCurrentItem(3);
		clock(600);
		View soldOut = page(detail, "丹东红颜草莓 3斤");
		assertEquals("已抢光", text(soldOut, R.id.tv_state));
		// On a sold-out page both buy buttons are made unclickable, not merely relabelled.
		assertFalse(soldOut.findViewById(R.id.btn_group_buy).isClickable());
		assertFalse(soldOut.findViewById(R.id.btn_self_buy).isClickable());
	}

	@Test
	public void pullDownShowsNewOpenGroupsAndAFailedOrEmptyReplyKeepsTheDetail() {
		openHome();
		HomeDetailsActivity detail = openDetail(1);
		View page = page(detail, "烟台红富士苹果 10斤");
		View pull = page.findViewById(R.id.pulltorefresh_list);
		ListView groups = ((PullToRefreshListView) pull).getRefreshableView();
		// With no open group, the adapter draws a plain line; this view is passed back as the
		// convertView below, so the group row must be drawn even over a recycled non-group view.
		View line = groups.getAdapter().getView(1, null, groups); // no open group yet: a plain line
		int leader = ShopServer.state().registerUser("13700002222", "digest", "团长阿明", "");
		// The group on goods 102, row 1, is opened after the detail has loaded, so only the
		// pull-down can bring it in.
		ShopServer.state().openGroup(leader, 102);
		answered(() -> pullDown(pull));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_ongoing_group).getVisibility());
		assertEquals("团长阿明", text(groups.getAdapter().getView(1, line, groups), R.id.tv_creat_name));

		// A failed request must still end the refresh, or the pull indicator would stay on.
		serverDown(() -> answered(() -> pullDown(pull)));
		assertFalse("the refresh has ended", shows(pull, "正在刷新..."));
		// A reply with status 404 and a null result leaves the page as it was: the title stays,
		// and the slider still opens this goods' 2 pictures.
		serverReplies("{\"status\":\"404\",\"message\":\"商品不存在\",\"result\":null}", () -> answered(() -> pullDown(pull)));
		assertEquals("烟台红富士苹果 10斤", text(page, R.id.tv_title));
		SliderLayout slider = (SliderLayout) page.findViewById(R.id.slider);
		((View) slider.getmSliderAdapter().getSliderView(1).getTarget().getParent()).performClick();
		assertEquals(2, ((List<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("goodImages")).size());
	}

	@Test
	public void swipingPastTheLastPageLoadsTheNextPageOfTheListsCategory() {
		openHome();
		// Row 8 is opened, so the pager already holds the 10 goods of page 1.
		HomeDetailsActivity all = openDetail(8);
		page(all, "农家散养走地鸡 1只");
		((ViewPager) all.findViewById(R.id.myviewpager)).setCurrentItem(9);
		waitUntil("page 2 of all goods", () -> all.mAdapter.getCount() == 19);

		BaseTitlebar title = (BaseTitlebar) main.findViewById(R.id.title_bar);
		// Back on the main screen, the title bar's back button opens the category popup.
		title.getBackButton().performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup chips = (ViewGroup) popup.getContentView().findViewById(R.id.goodList);
		waitUntil("categories", () -> chips.getChildCount() == 6);
		chips.getChildAt(2).performClick();
		waitUntil("the 5 goods of 肉禽蛋品", () -> rows() == 5);
		// A one-slot array lets the lambda hand back the activity it opens.
		HomeDetailsActivity[] meat = new HomeDetailsActivity[1];
		answered(() -> meat[0] = openDetail(4));
		// The last of the 5 meat goods is opened, and no second page is fetched for it.
		assertEquals("肉禽蛋品 has no page 2", 5, meat[0].mAdapter.getCount());
	}

	@Test
	public void recreatedDetailShowsTheGoodsSwipedTo() {
		openHome();
		// The detail is built by hand here, because recreate needs the ActivityController.
		list.performItemClick(null, 2 + list.getHeaderViewsCount(), 0);
		ActivityController<HomeDetailsActivity> detail =
				Robolectric.buildActivity(HomeDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		page(detail.get(), "海南金煌芒果 5斤");
		((ViewPager) detail.get().findViewById(R.id.myviewpager)).setCurrentItem(4, true);
		// The swipe settles as frames are drawn, which Robolectric does not do by itself.
		View screen = detail.get().getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		clock(600);
		screen.draw(frame);
		screen.draw(frame);
		// After recreation, the pager must come back on item 4 and load that goods' detail again.
		detail.recreate();
		assertEquals(4, ((ViewPager) detail.get().findViewById(R.id.myviewpager)).getCurrentItem());
		page(detail.get(), "云南蓝莓 125g×4盒");
	}

	@Test
	public void slideTapShowsThePicturesFullScreen() {
		openHome();
		HomeDetailsActivity detail = openDetail(0);
		SliderLayout slider = (SliderLayout) page(detail, "赣南脐橙 5斤装").findViewById(R.id.slider);
		((View) slider.getmSliderAdapter().getSliderView(1).getTarget().getParent()).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		List<?> pictures = (List<?>) intent.getSerializableExtra("goodImages");
		assertEquals(3, pictures.size());
		assertEquals("https://img.shop-api.example/img/g101-2.png", ((GoodsPicList) pictures.get(1)).getImgUrl());

		BigImagePagerActivity big = Robolectric.buildActivity(BigImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The full-screen pager opens at the slide that was tapped.
		assertEquals(1, pager.getCurrentItem());
		// Tapping the picture closes the full-screen screen.
		pager.getChildAt(0).findViewById(R.id.image).performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void rulesButtonOpensTheRulesPage() {
		openHome();
		HomeDetailsActivity detail = openDetail(0);
		// The rules button opens the web page with its title set on the title bar.
		page(detail, "赣南脐橙 5斤装").findViewById(R.id.btn_play).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		WebViewIntroduceActivity web = Robolectric.buildActivity(WebViewIntroduceActivity.class, intent).setup().get();
		assertEquals("拼团玩法", ((BaseTitlebar) web.findViewById(R.id.title_bar)).getTitle().getText().toString());
		assertEquals("https://www.shop-api.example/page/rules.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_introduce)).getLastLoadedUrl());
	}

	@Test
	public void shareWhileLoggedInGrantsTheScene1CouponOnce() {
		// logIn runs before openHome, so the detail screen sees a logged-in user.
		int uId = logIn();
		openHome();
		HomeDetailsActivity detail = openDetail(0);
		page(detail, "赣南脐橙 5斤装");
		BaseTitlebar bar = (BaseTitlebar) detail.findViewById(R.id.title_bar);
		bar.getRightButton().performClick();
		// The share action grants one coupon, of scene type 1, to the logged-in user.
		waitUntil("the share coupon", () -> ShopServer.state().coupons(uId).size() == 1);
		ShopState.Coupon coupon = ShopServer.state().coupons(uId).get(0);
		assertEquals(Integer.valueOf(1), coupon.kind.sceneType);

		// The share image opens a dialog with 5 targets; picking one asks for the coupon again.
		bar.getRight_image().performClick();
		GridView panel = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
		assertEquals(5, panel.getAdapter().getCount());
		panel.performItemClick(null, 2, 0);
		// The server refuses a second scene-1 coupon, the app toasts its message, and the count
		// stays at 1.
		waitUntil("what the server answered", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShopServer.state().coupons(uId).size());
	}

	@Test
	public void buyButtonsOpenCheckoutAfterLogin() {
		int leader = ShopServer.state().registerUser("13700002222", "digest", "团长阿明", "");
		// openGroup returns the group order id that the checkout intent must carry when this group
		// is joined.
		int groupOrderId = ShopServer.state().openGroup(leader, 101);
		openHome();
		HomeDetailsActivity detail = openDetail(0);
		View page = page(detail, "赣南脐橙 5斤装");
		// While logged out, a buy button leads to the phone login screen, not to checkout.
		page.findViewById(R.id.btn_group_buy).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginPhoneActivity.class.getName(), login.getComponent().getClassName());

		logIn();
		// Login's result code 1100 makes the detail carry on with the pending group purchase: type
		// 1, no group order.
		shadowOf(detail).receiveResult(login, 1100, null);
		assertPay(shadowOf(detail).getNextStartedActivity(), 1, 0);
		page.findViewById(R.id.btn_self_buy).performClick();
		// Buying alone is type 0; joining the listed open group is type 2, with that group's order
		// id.
		assertPay(shadowOf(detail).getNextStartedActivity(), 0, 0);
		ListView groups = ((PullToRefreshListView) page.findViewById(R.id.pulltorefresh_list)).getRefreshableView();
		groups.performItemClick(null, 1, 0);
		assertPay(shadowOf(detail).getNextStartedActivity(), 2, groupOrderId);
	}

	@Test
	public void buyButtonsDoNothingBeforeTheDetailHasCome() {
		logIn();
		openHome();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		HomeDetailsActivity detail = Robolectric.buildActivity(HomeDetailsActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.myviewpager);
		// The clock has not run yet, so the detail is still missing and both taps must start
		// nothing.
		pager.getChildAt(0).findViewById(R.id.btn_group_buy).performClick();
		pager.getChildAt(0).findViewById(R.id.btn_self_buy).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		clock(600);
		// After 600 ms the detail is in, and the same button goes straight to checkout, since the
		// user is logged in.
		page(detail, "赣南脐橙 5斤装").findViewById(R.id.btn_group_buy).performClick();
		assertPay(shadowOf(detail).getNextStartedActivity(), 1, 0);
	}

	/**
	 * Checks a checkout intent for goods 101. The -1 defaults make a missing type or group extra
	 * fail the check, since every caller expects 0 or more.
	 */
	private static void assertPay(Intent pay, int type, int groupOrderId) {
		assertEquals(HomePayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(101, pay.getIntExtra("group_id", 0));
		assertEquals(type, pay.getIntExtra("type_group", -1));
		assertEquals(groupOrderId, pay.getIntExtra("open_group_id", -1));
	}
}
