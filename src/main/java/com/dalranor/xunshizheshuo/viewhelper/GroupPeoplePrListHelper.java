/*
 * Binds one avatar cell in a group's member grid. It shows the member's avatar, or a default image
 * for an empty slot, shows a badge only on the first cell, and sizes the cell from the screen
 * width.
 */
package com.dalranor.xunshizheshuo.viewhelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.code.view.CircleImageView;
import com.dalranor.xunshizheshuo.data.JoinedPerson;
import com.dalranor.xunshizheshuo_lib.DensityUtil;

public class GroupPeoplePrListHelper extends BaseHelper{
    private Context mContext;
	private CircleImageView icon_people;
	private RelativeLayout rela_show;
	private ImageView icon_state;

 	public GroupPeoplePrListHelper(Context _context,View view){
 		this.mContext = _context;
 		initView(view);
 	}

	private void initView(View view) {
		if (view!=null) {
			icon_people = (CircleImageView) view.findViewById(R.id.icon_people);
			rela_show 	= (RelativeLayout) view.findViewById(R.id.rela_show);
			icon_state  = (ImageView) view.findViewById(R.id.icon_state);
		}
	}


	public void setDataIndex(JoinedPerson joinedPerson,int postion) {
		// A null person or a null user id counts as an empty slot. The avatar URL itself is not
		// checked.
		if (joinedPerson==null||joinedPerson.getuId()==null) {
			icon_people.setImageResource(R.drawable.default_me);
		}else {
			ImageLoader.getInstance().displayImage(joinedPerson.getAvatar(), icon_people,FoodApplication.getUserDisplayImageOptions(),null);
		}

		// Both branches set the badge, so a reused cell never keeps a badge from its last
		// position.
		if (postion==0) {
			icon_state.setVisibility(View.VISIBLE);
		}else {
			icon_state.setVisibility(View.GONE);
		}
		// cell width is a fifth of the screen width minus 60dp; height adds 20dp
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((DensityUtil.getPixScrenWidth(mContext)-DensityUtil.dip2px(mContext, 60))/5,
				(DensityUtil.getPixScrenWidth(mContext)-DensityUtil.dip2px(mContext, 60))/5+DensityUtil.dip2px(mContext, 20));
		// On a 1080px-wide screen at 3x density, 60dp is 180px, so the cell is (1080-180)/5 =
		// 180px wide and 180+60 = 240px tall.
		rela_show.setLayoutParams(layout);
	}


}
