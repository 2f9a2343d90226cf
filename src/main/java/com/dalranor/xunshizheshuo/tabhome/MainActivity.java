/*
 * Hosts the main screen with three tabs. The home, group and me fragments are created once, put
 * into a list in that order, and handed to a FragmentMainTabAdapter bound to the radio group. The
 * adapter reports tab changes through a listener. That listener keeps the static currentIndex and,
 * for some tabs, rg_checkedId. When the login screen returns, onActivityResult uses those two
 * values to restore or move to the right tab. onCreate also shows a notice dialog until it is
 * confirmed once, and stores the screen size in DensityUtil.
 */
package com.dalranor.xunshizheshuo.tabhome;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.FoodtBroadcastReceiver;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.business.home.HomeFm;
import com.dalranor.xunshizheshuo.business.me.MeFm;
import com.dalranor.xunshizheshuo.business.spellgroup.GroupFm;
import com.dalranor.xunshizheshuo.code.util.SysConfigFileUtil;
import com.dalranor.xunshizheshuo.common.ArtCustomDialog;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFoodActivity {
	private RadioGroup rgs;
	private FragmentMainTabAdapter tabAdapter;
	/**
	 * Static, so it is shared by every MainActivity instance and outlives this one; values 0, 1
	 * and 2 match positions in fragments.
	 */
	public static int currentIndex = 0;
	private ArtCustomDialog artDialog = null;
	/**
	 * initFragment fixes the positions: 0 is home, 1 is group and 2 is me. onActivityResult reads
	 * these indexes directly.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private HomeFm homeFm = null;
	private GroupFm groFragment = null;
	public MeFm mMeFm = null;

	private RadioButton tabHome;
	private RadioButton tabGroup;
	private RadioButton tabMine;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always falls outside the 3000 ms window.
	 */
	private long firstClickTime = 0;
	/**
	 * Tab id to return to after login. It is set when the me tab is chosen or when a tab asks for
	 * login.
	 */
	private int rg_checkedId;
	protected boolean isFrist = true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViews();
		// The fragments must exist before initTabAdapter runs, because the adapter receives this
		// list.
		initFragment();
		initTabAdapter();
		checkFristIntoApp();
		// Stores the screen size in static fields so other code can read it without a Context.
		DensityUtil.SCREEN_WIDTH = DensityUtil.getPixScrenWidth(this);
		DensityUtil.SCREEN_HIGHT = DensityUtil.getPixScrenHight(this);
	}

	protected void registerBoradcastReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		// This is the only action the filter accepts; registration goes through the inherited
		// registerArtReceiver.
		mIntentFilter.addAction("com.xunshizhe.login.in");

		registerArtReceiver(mBroadcastReceiver, mIntentFilter);
	}

	private FoodtBroadcastReceiver mBroadcastReceiver = new FoodtBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			init(context, intent);
			isLoginIn();
		}
	};

	private void initFragment() {
		newGroupPage();
		newHomePage();
		newMeInstance();
		fragments.add(homeFm);
		fragments.add(groFragment);
		fragments.add(mMeFm);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * A back press exits only if it comes within 3000 ms of the press that showed the toast.
	 * Example: a press at t=10000 with firstClickTime 0 gives 10000 > 3000, so the toast shows and
	 * the press is consumed. A second press at t=11500 gives 1500, so finish runs and the key
	 * still goes on to super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondClickTime = System.currentTimeMillis();
			if ((secondClickTime - firstClickTime) > 3000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstClickTime = System.currentTimeMillis();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findViews() {
		rgs = (RadioGroup) findViewById(R.id.tabs_rg1);
		tabHome = (RadioButton) findViewById(R.id.tab_rb_a1);
		tabGroup = (RadioButton) findViewById(R.id.tab_rb_a2);
		tabMine = (RadioButton) findViewById(R.id.tab_rb_c3);
		// Only the group tab carries the need_login tag.
		tabGroup.setTag("need_login");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code: a login result, a logout result, or
		// requests 127 and 128, which go to the me fragment.
		if (resultCode == FoodConf.REQUEST_CODE_LOGIN) {
			if (UserInfoModel.getInstance().isLogin()) {
				// After a successful login, the group fragment always gets the result first,
				// whatever tab was pending.
				fragments.get(1).onActivityResult(requestCode, resultCode, data);
				// Re-selects the tab saved in rg_checkedId. For the group and me tabs,
				// onCheckedChanged is also called directly, so the adapter switches even when
				// setChecked fires no change event because the button was already checked.
				switch (rg_checkedId) {
				case R.id.tab_rb_a1:
					currentIndex = 0;
					tabHome.setChecked(true);
					break;
				case R.id.tab_rb_a2:
					currentIndex = 1;
					tabGroup.setChecked(true);
					tabAdapter.onCheckedChanged(rgs, rg_checkedId);
					break;
				case R.id.tab_rb_c3:
					currentIndex = 2;
					tabMine.setChecked(true);
					tabAdapter.onCheckedChanged(rgs, rg_checkedId);
					fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
					break;
				default:
					break;
				}
			} else {
				// Login was not completed, so the home or me tab is checked again based on
				// currentIndex. For index 1 no tab is re-checked.
				if (currentIndex == 0) {
					tabHome.setChecked(true);
				} else if (currentIndex == 2) {
					tabMine.setChecked(true);
				}
			}
		} else if (resultCode == FoodConf.REQUEST_CODE_LOGIN_OUT) {
			// After logout, currentIndex is reset to 0 and the home tab is selected.
			currentIndex = 0;
			tabHome.setChecked(true);
		} else if (requestCode == 127 || requestCode == 128) {
			fragments.get(2).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each page factory attaches an empty argument bundle; initFragment calls all three before it
	 * fills the list.
	 */
	public void newGroupPage() {
		groFragment = new GroupFm();
		Bundle bundle = new Bundle();
		groFragment.setArguments(bundle);
	}

	public void newHomePage() {
		homeFm = new HomeFm();
		Bundle bundle = new Bundle();
		homeFm.setArguments(bundle);
	}

	public void newMeInstance() {
		mMeFm = new MeFm();
		Bundle bundle = new Bundle();
		mMeFm.setArguments(bundle);
	}

	private void initTabAdapter() {
		tabAdapter = new FragmentMainTabAdapter(MainActivity.this, fragments, R.id.tab_content, rgs);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentMainTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				// currentIndex follows every tab change, but rg_checkedId is refreshed only for
				// the me tab (index 2).
				currentIndex = index;
				if (currentIndex == 2) {
					rg_checkedId = checkedId;
				}
			}

			@Override
			public void OnRgsGoLoginChanged(RadioGroup radioGroup, int checkedId) {
				/**
				 * 保存选项
				 */
				rg_checkedId = checkedId;
				/**
				 * 跳转到登录页面
				 */
				FoodActivitesManager.toLogin(MainActivity.this);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void checkFristIntoApp() {
		// Shows the dialog while the stored flag is unset. The dialog can't be cancelled and only
		// its button sets the flag, so it appears on each launch until confirmed.
		if (!SysConfigFileUtil.getUserFristWarnAreaApp()) {
			/**
			 * 首次进入
			 */
			String user_tip = String.format(getResources().getString(R.string.i_message_area), "江浙沪皖");
			int[] index_s = { user_tip.indexOf("江浙沪皖") };
			SpannableStringBuilder style = new SpannableStringBuilder(user_tip);
			int color_primary = getResources().getColor(R.color.tab_head_color);
			// Colors the four characters of the inserted string, starting where indexOf found it
			// in the formatted text.
			style.setSpan(new ForegroundColorSpan(color_primary), index_s[0], index_s[0] + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			View views = getLayoutInflater().inflate(R.layout.custom_warn_area, null, false);
			final Dialog areaDialog = new Dialog(this, R.style.dialog);
			areaDialog.setCancelable(false);
			areaDialog.setContentView(views);
			TextView area_tv = (TextView) views.findViewById(R.id.area_tv);
			Button btn_ok_area = (Button) views.findViewById(R.id.btn_ok_area);

			btn_ok_area.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SysConfigFileUtil.setUserFristWarnAreaApp(true);
					areaDialog.dismiss();
				}
			});
			area_tv.setText(style);
			areaDialog.getWindow().setGravity(Gravity.CENTER);
			areaDialog.show();
		}
	}
}
