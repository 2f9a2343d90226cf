/*
 * Manages one shared container that shows either a loading spinner or an empty-state message over
 * the page, plus a title bar and a loading dialog, for fragments built on it. configView must run
 * first: it finds R.id.emptyLayout and R.id.title_bar, which every other container method relies
 * on. showLoading fills and shows the container, dataEmpty and dataOrderEmpty replace its contents
 * with a message whose tap calls emptyClick, and hideLoading and hideEmptyData clear and hide it.
 * LOAD_DATA wraps lazyLoad so it can be posted to handler.
 */
package com.dalranor.xunshizheshuo.business.base;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.common.CommonUtil;
import com.dalranor.xunshizheshuo.common.LoadingDialog;
import com.dalranor.xunshizheshuo.common.LoadingItem;

public class FoodCommonFragment extends BaseFoodFragment {

    /**
     * Created with the fragment, so it is tied to the looper of the constructing thread, and
     * posting LOAD_DATA to it runs lazyLoad there.
     */
    protected Handler handler = new Handler();
    protected Button right_button;
    protected Button left_button;
    protected ViewGroup mEmptyContainer;
    protected TextView mTitle;
    protected BaseTitlebar mTitleBar;
    /**
     * A single shared instance, so the same Runnable can be both posted to and removed from
     * handler.
     */
    protected Runnable LOAD_DATA = new Runnable() {
        @Override
        public void run() {
            lazyLoad();
        }
    };
    /**
     * When null or "", dataEmpty falls back to its built-in default text.
     */
    protected String emptyTitle;

    /**
     * Throws IllegalStateException if the layout lacks either view. Until this runs,
     * mEmptyContainer stays null and showLoading, hideLoading and hideEmptyData do nothing.
     */
    protected void configView(View view, String title) {
        mEmptyContainer = (ViewGroup) view.findViewById(R.id.emptyLayout);
        mTitleBar = (BaseTitlebar) view.findViewById(R.id.title_bar);
        if (mTitleBar == null || mEmptyContainer == null) {
            System.out
                    .println("layout must include ViewGroup with id content & empty");
            throw new IllegalStateException(
                    "layout must include ViewGroup with id content & empty");
        }
        mTitleBar.setTitle(title);
    }

    /**
     * Empty hook for subclasses; LOAD_DATA calls it.
     */
    @Override
    protected void lazyLoad() {

    }

    protected void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    protected void showLoading() {
        // 0xFFFFFF has an alpha byte of 0, so the default background is fully transparent.
        showLoading(0xFFFFFF);
    }

    protected void showLoading(int color) {
        if (mEmptyContainer != null) {
            // Nothing is removed first, so two calls leave two LoadingItem views until hideLoading
            // or a data method clears the container.
            LoadingItem loadingItem = (LoadingItem) mFragmentActivity.getLayoutInflater().inflate(R.layout.loading_item, null);
            mEmptyContainer.addView(loadingItem);
            mEmptyContainer.setVisibility(View.VISIBLE);
            mEmptyContainer.setBackgroundColor(color);
            // A click listener makes the container clickable, so it takes taps meant for the views
            // beneath it while loading shows.
            mEmptyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    protected void dataEmpty() {
        try {
            if (mEmptyContainer != null) {
                mEmptyContainer.removeAllViews();
            }
            TextView tv = new TextView(getActivity());
            // Adds 80dp of padding left and right and 10dp top and bottom, each converted to
            // pixels.
            tv.setPadding(CommonUtil.Dp2Px(getActivity(), 80), CommonUtil.Dp2Px(getActivity(), 10),
                    CommonUtil.Dp2Px(getActivity(), 80), CommonUtil.Dp2Px(getActivity(), 10));
            if (emptyTitle != null && !emptyTitle.equals("")) {
                tv.setText(emptyTitle);
            } else {
                tv.setText("暂时没有相关信息");
            }
            // Adds 6dp between lines and keeps the line-height multiplier at 1.
            tv.setLineSpacing(CommonUtil.Dp2Px(getActivity(), 6), 1);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.tab_text_selected));
            tv.setGravity(Gravity.CENTER);
            mEmptyContainer.addView(tv);
            mEmptyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    emptyClick();
                }
            });

            mEmptyContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tv_content is a format string with one placeholder filled by tv_color, and that word is
     * highlighted. Example: "No %s yet" with "orders" shows "No orders yet" with "orders"
     * coloured.
     */
    protected void dataOrderEmpty(String tv_content, String tv_color) {
        try {
            if (mEmptyContainer != null) {
                mEmptyContainer.removeAllViews();
            }
            View v_empty = LayoutInflater.from(mFragmentActivity).inflate(R.layout.item_empty,null);
            TextView tv_empty_order = (TextView) v_empty.findViewById(R.id.tv_empty_order);
            setTextDidColor(tv_empty_order,tv_content,tv_color);

            mEmptyContainer.addView(v_empty);
            mEmptyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    emptyClick();
                }
            });

            mEmptyContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The span covers the first match of color_tv in the formatted text. With "No %s yet" and
     * "orders", index is 3 and the span is 3 to 9. If color_tv does not appear, index is -1 and
     * setSpan throws; inside dataOrderEmpty's try that is printed.
     */
    public void setTextDidColor(TextView textView, final String tx_content,String color_tv) {
        final String text = String.format(tx_content,color_tv);
        final int[] index = {text.indexOf(color_tv)};
        // colour the first occurrence of color_tv inside the formatted text
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // EXCLUSIVE_INCLUSIVE colours text typed at the span's end but not text typed at its
        // start.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_head_color)), index[0], index[0] + color_tv.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    /**
     * Hook for subclasses, run when the empty-state container is tapped.
     */
    protected void emptyClick() {

    }

    /**
     * Removes spinners and messages alike and frees the space with GONE.
     */
    protected void hideLoading() {
        if (mEmptyContainer != null) {
            mEmptyContainer.removeAllViews();
            mEmptyContainer.setVisibility(View.GONE);
        }
    }

    protected void hideEmptyData() {
        if (mEmptyContainer != null) {
            mEmptyContainer.removeAllViews();
            mEmptyContainer.setVisibility(View.GONE);
        }
    }


    /*加载视图*/
    public void showLoadIng(Context context) {
        try {
            // The dialog is built once, from the first non-null context, and later context
            // arguments are ignored. The isShowing check stops a second show call on a dialog that
            // is already open.
            if (loadingDialog == null && context != null) {
                loadingDialog = new LoadingDialog.Builder(context).create();
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*取消视图*/
    public void dissMissLoadIng(Context context) {
        // The context argument is not used; only a dialog that is currently showing is dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
