/*
 * Builds a full-screen popup from the filter dialog layout that slides in with the bottom
 * animation style. The popupWindow it sizes comes from BasePopupWindow and must already exist once
 * the super call returns.
 */
package com.dalranor.xunshizheshuo.popwindow;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BasePopupWindow;

public class BottomCityAddressPop extends BasePopupWindow {
    private Context context;
    public BottomCityAddressPop(Context _context) {
        super(_context, R.layout.dialog_display_filter);
       
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        setAnimationStyle();
    }
    
    private void setAnimationStyle() {
        popupWindow.setAnimationStyle(R.style.popwin_anim_style_bottom);
	}
    
}
