/*
 * Shows a swipeable set of guide images with one indicator dot per page and a button that appears
 * only on the last page. onCreate builds the dots from the guides array before it attaches the
 * adapter and the page listener. setCurrentDot then keeps the selected dot and the button's
 * visibility in step with the page on screen. The button either goes on to the main screen or just
 * closes, depending on the isSetting extra.
 */
package com.dalranor.xunshizheshuo.start;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

/**
 * 引导页
 */
public class AndyViewPagerActivity extends BaseFoodActivity {
	/**
	 * The page count, the dot count and the last-page index all come from this array's length, so
	 * adding an image here adds both a page and a dot.
	 */
	private final int[] guides = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private ViewPager viewpager;
	private LinearLayout ll;
	private Button button;
	private ImageView[] dots;
	private boolean isSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_main);
		// Opened from the settings it only closes at the end; on the first run it goes on to the
		// main page.
		isSetting = getIntent().getBooleanExtra("isSetting", false);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		ll = (LinearLayout) findViewById(R.id.ll);
		button = (Button) findViewById(R.id.button);
		initDots();
		viewpager.setAdapter(new GuideAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSetting) {
					FoodActivitesManager.toMain(AndyViewPagerActivity.this);
				}
				finish();
			}
		});
		// onPageSelected is not called for the page shown first, so page 0's dot and the hidden
		// button are set here by hand.
		setCurrentDot(0);
	}

	private void initDots() {
		dots = new ImageView[guides.length];
		for (int i = 0; i < guides.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setImageResource(R.drawable.dot);
			dots[i].setPadding(8, 8, 8, 8);
			ll.addView(dots[i]);
		}
	}

	/**
	 * The button shows only on the last page.
	 */
	private void setCurrentDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setSelected(i == position);
		}
		// With three guides, only position 2 shows the button.
		button.setVisibility(position == guides.length - 1 ? View.VISIBLE : View.GONE);
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guides.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inflated with attachToRoot false and then added explicitly. It is
			// returned as the key that isViewFromObject compares against and that destroyItem
			// removes.
			View view = getLayoutInflater().inflate(R.layout.item_introduce, container, false);
			((ImageView) view.findViewById(R.id.img_intrdurce)).setImageResource(guides[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
