/*
 * Binds one open-group entry, showing the starter's avatar, nickname, start time and number of
 * members who have joined. setDataIndex hands each value from the GroupBuyingList to its own
 * setter.
 */
package com.dalranor.xunshizheshuo.viewhelper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.code.view.CircleImageView;
import com.dalranor.xunshizheshuo.common.CommonUtil;
import com.dalranor.xunshizheshuo.data.GroupBuyingList;

public class OngoingListHelper extends BaseHelper{
    private Context mContext;


	private TextView tv_join_people;

	private TextView tv_join_group;

	private TextView tv_creat_time;

	private TextView tv_creat_name;

	private CircleImageView image_user_head;

	private GroupBuyingList groupBuyingList;

	/**
	 * 构造方法
	 * @param _context
	 * @param view
	 */
 	public OngoingListHelper(Context _context,View view){
 		this.mContext = _context;
 		initView(view);
 	}

	private void initView(View view) {
		if (view!=null) {
			image_user_head = (CircleImageView) view.findViewById(R.id.image_user_head);
			tv_creat_name = (TextView) view.findViewById(R.id.tv_creat_name);
			tv_creat_time = (TextView) view.findViewById(R.id.tv_creat_time);
			tv_join_people = (TextView) view.findViewById(R.id.tv_join_people);
			tv_join_group = (TextView) view.findViewById(R.id.tv_join_group);
		}
	}


	/**
	 * groupBuyingList must be non-null; its values go to the setters unchecked.
	 */
	public void setDataIndex(final GroupBuyingList groupBuyingList) {
		this.groupBuyingList = groupBuyingList;
		setImage(groupBuyingList.getAvatar());
		setCreatTimetTv(groupBuyingList.getDateCreated());
		setPeopleNum(groupBuyingList.getJoinedNumber());
		setNameTv(groupBuyingList.getNick());
	}

	/**
	 * A count of 3 reads "已有3人".
	 */
	public void setPeopleNum(int peopleNum){
		tv_join_people.setText("已有"+peopleNum+"人");
	}

	public void setCreatTimetTv(String createTime){
		// The text from CommonUtil.formatHHmmssDay comes first, followed by the fixed suffix
		// "发起开团".
		tv_creat_time.setText(CommonUtil.formatHHmmssDay(createTime)+"发起开团");
	}

	public void setNameTv(String name){
		tv_creat_name.setText(name);
	}

	public void setImage(String image_url){		
		// Uses the user-avatar display options rather than the product-image options the other
		// helpers use.
		ImageLoader.getInstance().displayImage(image_url, image_user_head,FoodApplication.getUserDisplayImageOptions(),null);
	}


}
