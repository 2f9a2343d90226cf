// Stand-in for the image slider library's PagerIndicator (com.daimajia.slider.library): a row of dots, one per slide,
// the current slide's dot filled.
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {

    public PagerIndicator(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library's PagerIndicator, which reads dot colour, shape and size from XML
     * attributes, this stub ignores attrs and draws fixed dots.
     */
    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void redraw(int count, int selected) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (7 * density);
        int margin = (int) (3 * density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x88AAAAAA);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(view, params);
        }
    }
}
