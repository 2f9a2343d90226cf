/*
 * Switches bottom-tab fragments inside one container as radio buttons are checked. A button's
 * child index in the RadioGroup picks the fragment at the same index in the list. The constructor
 * shows tab 0 before it starts listening. Each switch adds the chosen fragment once and afterwards
 * only shows or hides fragments, so they keep their state. setOnRgsExtraCheckedChangedListener
 * must be called before any button is checked, because both outcomes of a check call that
 * listener.
 */
package com.dalranor.xunshizheshuo.tabhome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dalranor.xunshizheshuo.code.util.Constant;
import com.dalranor.xunshizheshuo.data.UserInfoModel;

import java.util.List;

/**
 * 底部标签切换：第 i 个 RadioButton 对应 fragments.get(i)
 */
public class FragmentMainTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentMainTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.rgs = rgs;
		// This runs before the group listener is attached, so the first tab's display does not
		// reach the extra listener.
		showTab(0);
		rgs.setOnCheckedChangeListener(this);
	}

	/**
	 * A button tagged Constant.need_login only asks for login while logged out; the shown tab stays.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			// Buttons are matched by view id, and i counts every child of the group, so any
			// non-button child also shifts the mapping into the fragments list.
			if (rgs.getChildAt(i).getId() == checkedId) {
				if (Constant.need_login.equals(rgs.getChildAt(i).getTag()) && !UserInfoModel.getInstance().isLogin()) {
					onRgsExtraCheckedChangedListener.OnRgsGoLoginChanged(radioGroup, checkedId);
				} else {
					showTab(i);
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	private void showTab(int index) {
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fragments.get(index);
		if (!fragment.isAdded()) {
			ft.add(fragmentContentId, fragment);
		}
		// Only fragments already added get hidden; a tab never chosen stays unadded until it is
		// chosen.
		for (Fragment f : fragments) {
			if (f == fragment) {
				ft.show(f);
			} else if (f.isAdded()) {
				ft.hide(f);
			}
		}
		ft.commit();
		// Run now, so isAdded is true before the next check.
		fm.executePendingTransactions();
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);

		void OnRgsGoLoginChanged(RadioGroup radioGroup, int checkedId);
	}
}
