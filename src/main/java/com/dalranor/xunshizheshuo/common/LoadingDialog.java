/*
 * Loading dialog that a touch outside cannot close, built through the nested Builder. create
 * stores the new dialog in a static field shared by every Builder, and Builder.dimiss dismisses
 * whatever that field holds. A second create therefore replaces the dialog that dimiss will close.
 */
package com.dalranor.xunshizheshuo.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {
    /**
     * Holds the dialog from the latest create call. It is null before the first create, so call
     * create before dimiss.
     */
    private static LoadingDialog dialog;
    private String message ;

    public  LoadingDialog(Context context) {
        super(context);
    }

    public  LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
    public LoadingDialog setMessage(String message) {
		this.message = message;
		return this;
	}



    public static class Builder {
        private View.OnClickListener carmeaClickListener ;
        private View.OnClickListener ablumClickListener ;
        private Context context;

        public Builder(Context context) {
            this.context = context;

        }
        public LoadingDialog create() {
        	LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new LoadingDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.loading_item, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only outside touches are blocked by this call; it does not change how the back key
            // behaves.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            return dialog;
        }
        public void dimiss(){
        	dialog.dismiss();
        }
    }
}
