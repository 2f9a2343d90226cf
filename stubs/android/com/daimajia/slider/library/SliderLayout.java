// Stand-in for the image slider library's SliderLayout (com.daimajia.slider.library): a ViewPager of slides with a
// dot indicator, moving to the next slide every duration (4 s unless set) from creation until stopAutoCycle.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final ViewPager mViewPager;
    private final SliderAdapter mSliderAdapter = new SliderAdapter();
    private final Handler mCycleHandler = new Handler();
    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            int count = mSliderAdapter.getCount();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            mCycleHandler.postDelayed(this, mSliderDuration);
        }
    };
    private PagerIndicator mPresetIndicator;
    private PagerIndicator mIndicator;
    private long mSliderDuration = 4000;
    private boolean mAutoCycle;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(mSliderAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                redrawIndicator();
            }
        });
        // Cycling always starts here. The library's SliderLayout decides this from an auto_cycle
        // XML attribute, which this stub ignores.
        startAutoCycle();
    }

    /** Default, the only transformer asked for, is the pager's own sliding. */
    public void setPresetTransformer(Transformer transformer) {
    }

    /** Center_Bottom, the only preset asked for, puts the layout's own dots at the bottom centre. */
    public void setPresetIndicator(PresetIndicators presetIndicator) {
        if (mPresetIndicator == null) {
            mPresetIndicator = new PagerIndicator(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            addView(mPresetIndicator, params);
        }
        mPresetIndicator.setVisibility(VISIBLE);
        mIndicator = mPresetIndicator;
        redrawIndicator();
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        if (mPresetIndicator != null && mPresetIndicator != indicator) {
            mPresetIndicator.setVisibility(GONE);
        }
        mIndicator = indicator;
        redrawIndicator();
    }

    public void addSlider(BaseSliderView slider) {
        mSliderAdapter.addSlider(slider);
        redrawIndicator();
    }

    public void removeAllSliders() {
        mSliderAdapter.removeAllSliders();
        redrawIndicator();
    }

    public void setCurrentPosition(int position) {
        mViewPager.setCurrentItem(position);
        redrawIndicator();
    }

    public void setDuration(long duration) {
        mSliderDuration = duration;
        if (mAutoCycle) {
            startAutoCycle();
        }
    }

    public void startAutoCycle() {
        mAutoCycle = true;
        mCycleHandler.removeCallbacks(mCycleTask);
        mCycleHandler.postDelayed(mCycleTask, mSliderDuration);
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        mCycleHandler.removeCallbacks(mCycleTask);
    }

    public SliderAdapter getmSliderAdapter() {
        return mSliderAdapter;
    }

    private void redrawIndicator() {
        if (mIndicator != null) {
            mIndicator.redraw(mSliderAdapter.getCount(), mViewPager.getCurrentItem());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A slide the user holds or drags is not moved on under the finger; cycling resumes on release.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCycleHandler.removeCallbacks(mCycleTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mAutoCycle) {
                    startAutoCycle();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
