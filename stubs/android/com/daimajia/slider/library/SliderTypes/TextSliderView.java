// Stand-in for the image slider library's TextSliderView (com.daimajia.slider.library): a slide showing its image
// with the description in a bar along the bottom (no bar when the description is empty).
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout layout = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView description = new TextView(mContext);
        description.setText(getDescription());
        description.setTextColor(0xFFFFFFFF);
        description.setBackgroundColor(0x77000000);
        int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
        description.setPadding(padding, padding, padding, padding);
        description.setVisibility(TextUtils.isEmpty(getDescription()) ? View.GONE : View.VISIBLE);
        layout.addView(description, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bindEventAndShow(layout, image);
        return layout;
    }
}
