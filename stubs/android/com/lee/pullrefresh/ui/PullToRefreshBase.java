// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.lee.pullrefresh.ui): a vertical layout with a
// header that a downward pull reveals, above the refreshable view, reporting pull-down and pull-up to a listener.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final TextView mHeaderView;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private float mInitialMotionY;
    private int mDragMode = DRAG_NONE;
    private boolean mPullLoadEnabled;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private OnRefreshListener<T> mRefreshListener;
    protected final T mRefreshableView;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    protected abstract boolean hasMoreData();

    protected abstract void showLoadingFooter(boolean loading);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public abstract void setScrollLoadEnabled(boolean scrollLoadEnabled);

    protected boolean isBusy() {
        return mPullRefreshing || mPullLoading;
    }

    protected void startRefreshing() {
        mPullRefreshing = true;
        setHeader(mHeaderHeight, "正在刷新...");
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        mPullLoading = true;
        showLoadingFooter(true);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
        // The header collapses at once with no animation, unlike the library, which scrolls its
        // header back out of sight smoothly after the refresh completes.
        setHeader(0, "");
    }

    public void onPullUpRefreshComplete() {
        mPullLoading = false;
        showLoadingFooter(false);
    }

    private void setHeader(int height, String text) {
        mHeaderView.setText(text);
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.height = height;
        mHeaderView.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mDragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialMotionY;
                if (mDragMode == DRAG_NONE && !isBusy() && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && isReadyForPullDown()) {
                        mDragMode = DRAG_DOWN;
                    } else if (dy < 0 && mPullLoadEnabled && hasMoreData() && isReadyForPullUp()) {
                        mDragMode = DRAG_UP;
                    }
                }
                break;
        }
        return mDragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragMode == DRAG_NONE) {
            return false;
        }
        float dy = ev.getY() - mInitialMotionY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag changes anything on screen; an upward drag shows nothing
                // until it is released, unlike the library, which pulls its footer into view as
                // the finger moves.
                if (mDragMode == DRAG_DOWN) {
                    int height = Math.max(0, (int) (dy / 2));
                    setHeader(height, height >= mHeaderHeight ? "松开后刷新" : "下拉可以刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = mDragMode;
                mDragMode = DRAG_NONE;
                if (mode == DRAG_DOWN) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= mHeaderHeight) {
                        startRefreshing();
                    } else {
                        setHeader(0, "");
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && -dy / 2 >= mHeaderHeight) {
                    startLoading();
                }
                return true;
        }
        return true;
    }
}
