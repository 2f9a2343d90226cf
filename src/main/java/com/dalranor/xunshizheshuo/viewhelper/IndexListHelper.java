/*
 * Binds one product card on the index list. It writes the image, title, price and sold count, then
 * uses the product's string status to choose a status badge and the style of the open-group
 * button.
 */
package com.dalranor.xunshizheshuo.viewhelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.GroupOpenList;

public class IndexListHelper extends BaseHelper{
    private Context mContext;

	private TextView tv_group_title;
	private TextView tv_open_group;


	private TextView tv_group_price;
	private TextView tv_group_times;
	private ImageView image_group;

	private TextView tv_state;

	private GroupOpenList groupOpenList;

	/**
	 * 构造方法
	 * @param _context
	 * @param view
	 */
 	public IndexListHelper(Context _context,View view){
 		this.mContext = _context;
 		initView(view);
 	}

	/**
	 * When view is null every field stays null, and setDataIndex would then fail on the first view
	 * it touches.
	 */
	private void initView(View view) {
		if (view!=null) {
			image_group = (ImageView) view.findViewById(R.id.image_group);
			tv_group_title = (TextView) view.findViewById(R.id.tv_group_title);
			tv_group_price = (TextView) view.findViewById(R.id.tv_group_price);
			tv_group_times = (TextView) view.findViewById(R.id.tv_index_group_times);
			tv_open_group  = (TextView) view.findViewById(R.id.tv_open_group);
			tv_state       = (TextView) view.findViewById(R.id.tv_state);
		}
	}


	/**
	 * Both groupOpenList and its status must be non-null, since equals is called on the status
	 * directly.
	 */
	public void setDataIndex(final GroupOpenList groupOpenList) {
		this.groupOpenList = groupOpenList;
		setImage(groupOpenList.getImgUrl());
		setTitleTv(groupOpenList.getTitle());
		setCurrentPrice("¥"+groupOpenList.getGroupPrice());
		// A sold count of 12 reads "12件已售".
		setCountTv(groupOpenList.getGroupSuccess()+"件已售");

		// Status "3" (sold out) and "0" (off the shelf) share the gray sold-out styling, "4" shows
		// an upcoming badge with the normal button, and any other status hides the badge.
		if (groupOpenList.getStatus().equals("3")) {
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText("已抢光");
			tv_state.setBackgroundResource(R.drawable.shape_out_circle);
			tv_open_group.setBackgroundResource(R.drawable.icon_out_good);
			tv_open_group.setTextColor(mContext.getResources().getColor(R.color.group_gray_color));
		}else if (groupOpenList.getStatus().equals("0")){
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText("已下架");
			tv_state.setBackgroundResource(R.drawable.shape_out_circle);
			tv_open_group.setBackgroundResource(R.drawable.icon_out_good);
			tv_open_group.setTextColor(mContext.getResources().getColor(R.color.group_gray_color));
		}else if (groupOpenList.getStatus().equals("4")){
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText("即将开始");
			tv_state.setBackgroundResource(R.drawable.shape_wait_circle);
			tv_open_group.setBackgroundResource(R.drawable.icon_open);
			tv_open_group.setTextColor(mContext.getResources().getColor(R.color.white));
		}else {
			// Every branch sets the badge's visibility and the button's background and text
			// colour, so a reused row keeps no styling from its last product.
			tv_state.setVisibility(View.GONE);
			tv_open_group.setBackgroundResource(R.drawable.icon_open);
			tv_open_group.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}


	public void setCurrentPrice(String price){
		tv_group_price.setText(price);
	}

	public void setCountTv(String soldCount){
		// A null count leaves whatever text the view already shows.
		if (soldCount!=null) {
			tv_group_times.setText(soldCount);
		}
	}

	public void setTitleTv(String tv_title){
		tv_group_title.setText(tv_title);
	}

	public void setImage(String image_url){
		ImageLoader.getInstance().displayImage(image_url, image_group,FoodApplication.getDisplayImageOptions(),null);
	}


}
