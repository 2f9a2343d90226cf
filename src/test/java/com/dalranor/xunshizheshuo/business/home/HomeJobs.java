package com.dalranor.xunshizheshuo.business.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import shopserver.ShopServer;

/** What the Home tab's tests share: the main screen with its goods list, the detail pager opened from it, a login. */
abstract class HomeJobs extends JobTest {
	MainActivity main;
	ListView list;

	@Before
	public void loggedOut() {
		UserInfoModel.getInstance().clear();
	}

	/** The main screen as the app opens it, its Home tab showing page 1 of the goods list. */
	void openHome() {
		startHome();
		waitUntil("page 1 of the goods list", () -> rows() == 10);
	}

	void startHome() {
		main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
				.setup().get();
		list = ((PullToRefreshListView) main.findViewById(R.id.pulltorefresh_list)).getRefreshableView();
	}

	int rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The goods list's row for data index i, as its adapter draws it. */
	View row(int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** Taps row i of the goods list and opens the detail pager from the intent this starts. */
	HomeDetailsActivity openDetail(int i) {
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		HomeDetailsActivity detail = Robolectric.buildActivity(HomeDetailsActivity.class, intent).setup().get();
		clock(600);
		return detail;
	}

	/** The pager page that shows this goods' title, once its detail has arrived. */
	static View page(Activity detail, String title) {
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.myviewpager);
		View[] found = new View[1];
		waitUntil("detail of " + title, () -> {
			clock(20);
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.tv_title);
				if (t != null && title.contentEquals(t.getText()))
					found[0] = pager.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lets the app's clock run on (delayed loads, the banner's cycle, layout). */
	static void clock(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A registered user, logged in as the login screen stores it. */
	static int logIn() {
		int uId = ShopServer.state().registerUser("13900001111", "digest", "小食客", "");
		UserInfoModel user = UserInfoModel.getInstance();
		user.setuId(uId);
		user.setNick("小食客");
		user.setMobileNo("13900001111");
		user.sync();
		return uId;
	}

	static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
