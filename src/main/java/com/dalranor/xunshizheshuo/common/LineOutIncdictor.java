/*
 * Shows a four-step progress indicator made of four text views found by id after inflation.
 * setCurrentPage(n) recolours and re-backgrounds the steps so that step n stands out. Callers can
 * also read or change the public text view fields directly. The Resources reference used for
 * colours and drawables is set only by the two-argument constructor, the one the layout inflater
 * calls, so setCurrentPage needs a view inflated from XML.
 */
package com.dalranor.xunshizheshuo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;

public class  LineOutIncdictor extends LinearLayout{
    public TextView tv_next1,tv_next2,tv_next3,tv_next4;
    /**
     * Obtained once in the two-argument constructor. It stays null when either of the other
     * constructors is used.
     */
    private Resources resoures ;
    @SuppressLint("NewApi")
	public LineOutIncdictor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    public LineOutIncdictor(Context context, AttributeSet attrs) {
        super(context, attrs);
        resoures = getResources();
    }


    public LineOutIncdictor(Context context) {
        super(context);
    }


    /**
     * Runs after inflation, so the four child lookups succeed here but would not in the
     * constructors. The fields are null until this point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_next1 = (TextView) findViewById(R.id.tv_next1);
        tv_next2 = (TextView)findViewById(R.id.tv_next2);
        tv_next3 = (TextView)findViewById(R.id.tv_next3);
        tv_next4 = (TextView)findViewById(R.id.tv_next4);

    }
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setCurrentPage(int page){
         // Pages 1 to 4 highlight the matching step and reset the other three; any other value
         // only resets the text colours. The highlighted step's text is white, the others' the
         // default colour.
         TextView[] steps = {tv_next1, tv_next2, tv_next3, tv_next4};
         for (int i = 0; i < steps.length; i++) {
             // Example: page 3 gives steps 1, 2 and 4 the default colour and step 3 white. Page 0
             // or 5 matches no index, so all four steps get the default colour.
             steps[i].setTextColor(resoures.getColor(i + 1 == page ? R.color.white : R.color.tab_text_default));
         }
         // Backgrounds follow the same choice: the selected step gets the indicator shape and the
         // others the white shape. A page outside 1 to 4 matches no case and keeps the previous
         // backgrounds.
         switch(page){
            case 1:
                tv_next1.setTextColor(resoures.getColor(R.color.white));
                tv_next1.setBackground(resoures.getDrawable(R.drawable.shape_indicator_select));
                tv_next2.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next3.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next4.setBackground(resoures.getDrawable(R.drawable.shape_white));
                break;
            case 2:
                tv_next1.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next2.setBackground(resoures.getDrawable(R.drawable.shape_indicator_select));
                tv_next3.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next4.setBackground(resoures.getDrawable(R.drawable.shape_white));
                break;
            case 3:
                tv_next1.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next2.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next3.setBackground(resoures.getDrawable(R.drawable.shape_indicator_select));
                tv_next4.setBackground(resoures.getDrawable(R.drawable.shape_white));
                break;
            case 4:
                tv_next1.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next2.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next3.setBackground(resoures.getDrawable(R.drawable.shape_white));
                tv_next4.setBackground(resoures.getDrawable(R.drawable.shape_indicator_select));
                break;

         }
    }

}
