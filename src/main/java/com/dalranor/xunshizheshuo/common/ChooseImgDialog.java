/*
 * Builds the image-source picker with two choices, album and camera. The nested Builder holds one
 * click listener per choice. Set both before create, because each row's handler calls its listener
 * directly and then dismisses the dialog. create inflates the picker layout into an
 * ArtCustomDialog styled with R.style.Dialog and returns that dialog.
 */
package com.dalranor.xunshizheshuo.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalranor.xunshizheshuo.R;

/**
 * 选择图片
 */
public class ChooseImgDialog extends Dialog {

    public ChooseImgDialog(Context context) {
        super(context);
    }

    public ChooseImgDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class Builder {
    	private Context context;
        /**
         * Package-visible listener fields that stay null until the setters below run.
         */
        View.OnClickListener carmeaClickListener ;
        View.OnClickListener ablumClickListener ;

        public Builder(Context context) {
            this.context = context;

        }
        public ArtCustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ArtCustomDialog dialog = new ArtCustomDialog(context,R.style.Dialog);
            final View layout = inflater.inflate(R.layout.alertdialog_choose_img,null);
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                 ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout)layout.findViewById(R.id.relayoutAblum)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The listener receives the whole inflated layout rather than the tapped row,
					// and it runs before the dialog is dismissed.
					ablumClickListener.onClick(layout);
	                 dialog.dismiss();
				}
			});
            ((RelativeLayout)layout.findViewById(R.id.relayoutCarmea)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					carmeaClickListener.onClick(layout);
	                 dialog.dismiss();
				}
			});
            // setContentView with the same layout replaces what addContentView attached, so the
            // layout ends up in the dialog once.
            dialog.setContentView(layout);
            return dialog;
        }



		public View.OnClickListener getCarmeaClickListener() {
			return carmeaClickListener;
		}

		public void setCarmeaClickListener(View.OnClickListener carmeaClickListener) {
			this.carmeaClickListener = carmeaClickListener;
		}

		public View.OnClickListener getAblumClickListener() {
			return ablumClickListener;
		}

		public void setAblumClickListener(View.OnClickListener ablumClickListener) {
			this.ablumClickListener = ablumClickListener;
		}
    }
}
