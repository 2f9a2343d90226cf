/*
 * Shows the goods pictures full screen in a swipeable pager. onCreate takes the picture list from
 * the "goodImages" extra and the start page from "position", then hands the list to
 * ImagePagerAdapter. The adapter inflates one page per picture, starts its image load with a
 * progress spinner that hides on success or failure, and finishes the activity when the picture is
 * tapped.
 */
package com.dalranor.xunshizheshuo.business.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.data.GoodsPicList;

import java.util.ArrayList;

/**
 * 查看商品大图，点击图片关闭
 */
public class BigImagePagerActivity extends BaseFoodActivity {
    private ViewPager pager;
    /**
     * Must come in the "goodImages" extra; getCount reads its size, so a missing extra makes the
     * adapter fail.
     */
    private ArrayList<GoodsPicList> goodImages;

    /**
     * The cast is unchecked because the extra comes back as a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_pager);
        goodImages = (ArrayList<GoodsPicList>) getIntent().getSerializableExtra("goodImages");
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        // Starts on the tapped picture; without a "position" extra the first one (0) is shown.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    /**
     * Inner class, so it reads goodImages and calls finish() on the activity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return goodImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the view is added to the container below, once.
            View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Any tap on the picture closes the whole pager screen.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The spinner shows when loading starts and hides on both failure and success, so it
            // never stays on.
            ImageLoader.getInstance().displayImage(goodImages.get(position).getImgUrl(), imageView,
                    FoodApplication.getDisplayImageOptions(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loading.setVisibility(View.GONE);
                        }
                    });
            // The pager expects instantiateItem to add the view itself; destroyItem removes it
            // again.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
