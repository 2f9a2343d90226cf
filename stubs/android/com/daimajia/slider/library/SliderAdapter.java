// Stand-in for the image slider library's SliderAdapter (com.daimajia.slider.library): the pager adapter holding the
// slides in order, each page being its slide's view.
package com.daimajia.slider.library;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;

/**
 * Keeps the slides in a list in order, and because getItemPosition always returns POSITION_NONE,
 * each add or clear makes the pager rebuild every page.
 */
public class SliderAdapter extends PagerAdapter {

    private final ArrayList<BaseSliderView> mImageContents = new ArrayList<BaseSliderView>();

    public void addSlider(BaseSliderView slider) {
        mImageContents.add(slider);
        notifyDataSetChanged();
    }

    public void removeAllSliders() {
        mImageContents.clear();
        notifyDataSetChanged();
    }

    public BaseSliderView getSliderView(int position) {
        return mImageContents.get(position);
    }

    @Override
    public int getCount() {
        return mImageContents.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mImageContents.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
