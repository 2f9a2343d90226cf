// Stand-in for the image slider library's BaseSliderView (com.daimajia.slider.library): one slide, an image loaded
// by URL with universal-image-loader, a bundle for the caller's data and a click listener.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public enum ScaleType {
        Fit, CenterCrop
    }

    protected final Context mContext;
    private String mUrl;
    private String mDescription;
    private Bundle mBundle;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;
    private ImageView mTarget;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** The ImageView of the slide's current view, or null before the pager has shown it. */
    public ImageView getTarget() {
        return mTarget;
    }

    public abstract View getView();

    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        mTarget = target;
        target.setScaleType(mScaleType == ScaleType.CenterCrop ? ImageView.ScaleType.CENTER_CROP
                : ImageView.ScaleType.FIT_XY);
        // Images load through universal-image-loader's ImageLoader here, which needs its singleton
        // set up first, unlike the slider library, which loads slide images through Picasso.
        ImageLoader.getInstance().displayImage(mUrl, target);
    }
}
