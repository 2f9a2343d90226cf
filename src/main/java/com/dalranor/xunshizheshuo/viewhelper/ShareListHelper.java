/*
 * Binds one entry of a share menu from a map that holds a drawable resource id and a title.
 */
package com.dalranor.xunshizheshuo.viewhelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;

import java.util.HashMap;

public class ShareListHelper extends BaseHelper {

	private ImageView image_share;
	private TextView tv_title_content;

	private RelativeLayout share_item;

	/**
	 * The context is neither stored nor used.
	 */
	public ShareListHelper(Context _context, View view) {

		initView(view);
	}

	private void initView(View view) {
		if (view != null) {
			image_share = (ImageView) view.findViewById(R.id.image_share);
			tv_title_content = (TextView) view.findViewById(R.id.tv_title_content);
			share_item = (RelativeLayout) view.findViewById(R.id.share_item);
		}
	}




	public void setDataIndex(HashMap<String ,Object> shHashMap) {
		// "share_image" must map to an Integer: a missing key fails on unboxing, and any other
		// type fails the cast. "share_title" must be a String or absent.
		setShareImage((Integer)shHashMap.get("share_image"));
		setShareTitle((String)shHashMap.get("share_title"));
	}

	public void setShareTitle(String tv_title) {
		tv_title_content.setText(tv_title);
	}

	public void setShareImage(int imageRes) {
		image_share.setImageResource(imageRes);
	}

}
