/*
 * Holds three group-buying lists (ongoing, succeeded, failed) behind a row of three radio tabs.
 * The constructor creates the three list fragments once; onCreateView adds all of them into the
 * fm_group layout's content area and hides all but the first. Switching a tab runs showTab, which
 * shows the chosen fragment and hides the rest. onActivityResult forwards every result to all
 * three lists.
 */
package com.dalranor.xunshizheshuo.business.spellgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.FoodCommonFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的拼团：拼团中 / 拼团成功 / 拼团失败
 */
public class GroupFm extends FoodCommonFragment {

    /**
     * Order matters: indexes 0, 1 and 2 match the left, center and right tabs.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private View view = null;

    /**
     * The fragments exist from construction on, before any view; every later transaction uses
     * these same instances.
     */
    public GroupFm() {
        fragments.add(new GroupGooningFm());
        fragments.add(new GroupSuccessFm());
        fragments.add(new GroupFailureFm());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated first, so the content container R.id.discover_tab_content is present when the
        // transaction below runs.
        view = inflater.inflate(R.layout.fm_group, container, false);
        // support-v4 r7 has no child fragment manager: the three lists go into the activity's
        // manager, inside this view's container, all added at once and shown one at a time.
        FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            ft.add(R.id.discover_tab_content, fragment);
        }
        // Only index 0 (the ongoing list) is visible at first.
        ft.hide(fragments.get(1));
        ft.hide(fragments.get(2));
        // commit is asynchronous, so the fragments are attached a little after this method
        // returns.
        ft.commit();
        RadioGroup top_tabs_rg = (RadioGroup) view.findViewById(R.id.top_tabs_rg);
        top_tabs_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id other than these three leaves the shown tab as it is.
                switch (checkedId) {
                    case R.id.tab_rb_left:
                        showTab(0);
                        break;
                    case R.id.tab_rb_center:
                        showTab(1);
                        break;
                    case R.id.tab_rb_right:
                        showTab(2);
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Shows fragments[index] and hides the other two in one transaction, so two lists are never
     * visible together.
     */
    private void showTab(int index) {
        FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                ft.show(fragments.get(i));
            } else {
                ft.hide(fragments.get(i));
            }
        }
        ft.commit();
    }

    /**
     * MainActivity hands the login result (1100) here; each list reloads itself on it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child gets the result even though it is hidden.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
