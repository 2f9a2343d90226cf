// Stand-in for the pull-to-refresh library's PullToRefreshListView (com.lee.pullrefresh.ui): a ListView that refreshes
// on a pull down and, with scroll loading on, loads more when scrolled to its end, showing a footer meanwhile.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private final FrameLayout mFooterLayout;
    private final TextView mFooterText;
    private boolean mScrollLoadEnabled;
    private boolean mHasMoreData = true;
    private boolean mWasAtEnd;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterLayout = new FrameLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        mFooterText.setPadding(0, padding, 0, padding);
        mFooterText.setVisibility(View.GONE);
        mFooterLayout.addView(mFooterText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mRefreshableView.setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        if (scrollLoadEnabled == mScrollLoadEnabled) {
            return;
        }
        mScrollLoadEnabled = scrollLoadEnabled;
        if (scrollLoadEnabled) {
            mRefreshableView.addFooterView(mFooterLayout, null, false);
        } else {
            mRefreshableView.removeFooterView(mFooterLayout);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        showLoadingFooter(isBusy());
    }

    @Override
    protected boolean hasMoreData() {
        return mHasMoreData;
    }

    @Override
    protected void showLoadingFooter(boolean loading) {
        if (loading) {
            mFooterText.setText("正在加载...");
            mFooterText.setVisibility(View.VISIBLE);
        } else if (!mHasMoreData) {
            mFooterText.setText("没有更多数据了");
            mFooterText.setVisibility(View.VISIBLE);
        } else {
            mFooterText.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = mRefreshableView;
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = mRefreshableView;
        int count = list.getCount();
        if (count == 0 || list.getChildCount() == 0 || list.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    private boolean canScrollLoad() {
        return mScrollLoadEnabled && mHasMoreData && !isBusy() && isReadyForPullUp();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && canScrollLoad()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the end by a scroll that is not a touch (e.g. setSelection) loads too, once per arrival there;
        // a list whose rows all fit was not scrolled and loads nothing by itself.
        boolean scrolled = firstVisibleItem > 0
                || (view.getChildCount() > 0 && view.getChildAt(0).getTop() < view.getPaddingTop());
        boolean atEnd = scrolled && isReadyForPullUp();
        // The library starts scroll loading only from onScrollStateChanged and passes onScroll on
        // to the app's own scroll listener; this second trigger belongs to the stub alone.
        if (atEnd && !mWasAtEnd && canScrollLoad()) {
            startLoading();
        }
        mWasAtEnd = atEnd;
    }
}
