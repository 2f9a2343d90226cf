package com.dalranor.xunshizheshuo.business.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * Base of the pop-up pages: inflates the layout into view and wraps it in popupWindow.
 */
public class BasePopupWindow {
    protected PopupWindow popupWindow;
    protected View view;
    protected Activity mActivity;
    private View.OnClickListener onClosePagerListener;
    private boolean isClosePager = true;
    private Handler handler = new Handler();

    public BasePopupWindow(Context context, int layoutRes) {
        mActivity = (Activity) context;
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // A background lets the back key close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Posted: dismiss() calls this at once, and a caller that closes the page on a
                // choice turns the close listener off right after dismiss().
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isClosePager && onClosePagerListener != null) {
                            onClosePagerListener.onClick(view);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs when the page closes (back key, back button), unless setOnClosePagerListener(false)
     * follows the dismiss.
     */
    public void setOnClosePagerListener(View.OnClickListener l) {
        onClosePagerListener = l;
    }

    public void setOnClosePagerListener(boolean isClosePager) {
        this.isClosePager = isClosePager;
    }

    public void showAtTop(View anchor) {
        isClosePager = true;
        popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
    }
}
