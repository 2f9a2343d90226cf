// Stand-in for android-wheel's WheelView (com.kankan.wheel.widget): a picker drawing its visible items around the
// current one, changed by dragging or flinging; each change of the current item is reported to the listeners.
package com.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final int mMinFlingVelocity;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private VelocityTracker mVelocityTracker;
    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    /** How far, in pixels, the items are drawn below their resting place while dragging or flinging. */
    private int mScrollOffset;
    private float mLastTouchY;
    private int mLastScrollY;
    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                return;
            }
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                justify();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
            return;
        }
        mScroller.forceFinished(true);
        mScrollOffset = 0;
        changeItem(index);
        invalidate();
    }

    private void changeItem(int index) {
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        return (int) Math.ceil(mTextPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = mAdapter == null ? 0 : mAdapter.getMaximumLength();
        int width = (int) Math.ceil(length * mTextPaint.measureText("0")) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float center = (top + bottom) / 2f;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, mLinePaint);
        if (mAdapter != null) {
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
            int half = mVisibleItems / 2 + 1;
            for (int i = Math.max(0, mCurrentItem - half);
                    i <= Math.min(mAdapter.getItemsCount() - 1, mCurrentItem + half); i++) {
                float y = center + (i - mCurrentItem) * itemHeight + mScrollOffset;
                mTextPaint.setColor(i == mCurrentItem ? 0xFF333333 : 0xFF999999);
                canvas.drawText(mAdapter.getItem(i), x, y - (metrics.ascent + metrics.descent) / 2, mTextPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    mLastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollY = 0;
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    removeCallbacks(mFlingStep);
                    postOnAnimation(mFlingStep);
                } else {
                    justify();
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }


    /** Moves the items by delta pixels (down when positive), passing to earlier or later items as they go by. */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int last = mAdapter.getItemsCount() - 1;
        mScrollOffset += delta;
        int steps = mScrollOffset / itemHeight;
        mScrollOffset -= steps * itemHeight;
        int target = mCurrentItem - steps;
        if (target <= 0 && mScrollOffset > 0 || target < 0) {
            target = 0;
            mScrollOffset = 0;
            mScroller.forceFinished(true);
        } else if (target >= last && mScrollOffset < 0 || target > last) {
            target = last;
            mScrollOffset = 0;
            mScroller.forceFinished(true);
        }
        changeItem(Math.max(0, target));
        invalidate();
    }

    /** Settles on the item nearest the centre once the wheel stops. */
    private void justify() {
        int itemHeight = getItemHeight();
        int target = mCurrentItem;
        if (mScrollOffset > itemHeight / 2 && target > 0) {
            target--;
        } else if (mScrollOffset < -itemHeight / 2 && target < mAdapter.getItemsCount() - 1) {
            target++;
        }
        // The offset drops to zero at once, so the wheel snaps onto the chosen item with no
        // motion, unlike android-wheel, which scrolls the remaining distance in a short animation
        // before settling.
        mScrollOffset = 0;
        changeItem(target);
        invalidate();
    }
}
