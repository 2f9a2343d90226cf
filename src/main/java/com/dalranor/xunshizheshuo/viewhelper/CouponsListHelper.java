/*
 * Binds a CouponsList entry to a coupon row. The constructor looks up the row's views once.
 * setDataIndex sets the status text and the validity range, then switches on the coupon type to
 * choose the price text, description, title visibility and background color. Types outside 0 to 3,
 * and statuses outside "0" to "3", leave the matching views as they were; on a reused row those
 * views keep the previous entry's values.
 */
package com.dalranor.xunshizheshuo.viewhelper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.CouponsList;

public class CouponsListHelper extends BaseHelper {
	private Context mContext;
	private TextView tv_coupons_state;
	private TextView tv_coupons_price;
	private TextView tv_group_times;
	private LinearLayout show_coupons_color;
	private TextView tv_coupons_message;
	private TextView tv_coupons_title;

	private CouponsList couponsList;

	public CouponsListHelper(Context _context, View view) {
		this.mContext = _context;
		this.initView(view);
	}

	private void initView(View view) {
		// With a null view the fields stay null, and setDataIndex would fail on its first setText.
		if (view != null) {
			show_coupons_color = (LinearLayout) view.findViewById(R.id.show_coupons_color);
			tv_coupons_price = (TextView) view.findViewById(R.id.tv_coupons_price);
			tv_group_times = (TextView) view.findViewById(R.id.tv_group_times);
			tv_coupons_state = (TextView) view.findViewById(R.id.tv_coupons_state);
			tv_coupons_message = (TextView) view.findViewById(R.id.tv_coupons_message);
			tv_coupons_title = (TextView) view.findViewById(R.id.tv_coupons_title);
		}
	}

	public void setDataIndex(CouponsList couponsList, boolean isNowUseCoupons) {
		this.couponsList = couponsList;
		this.setCouponState(couponsList.getStatus());
		// The start and end values are shown as given, joined by a hyphen.
		this.setCouponTime(couponsList.getStartDate() + "-" + couponsList.getEndDate());
		// Types 0, 1 and 3 show getMoney after a yen sign, while type 2 shows a fixed free-order
		// label. Only types 2 and 3 show the title, filled from getMemo. Each type uses its own
		// background color.
		switch (couponsList.getCouponType()) {
		case 0:
			this.setCouponPrice("¥" + couponsList.getMoney());
			tv_coupons_title.setVisibility(View.GONE);
			tv_coupons_message.setText("全场无限制优惠券");
			show_coupons_color.setBackgroundColor(mContext.getResources().getColor(R.color.coupons_color_1));
			break;
		case 1:
			this.setCouponPrice("¥" + couponsList.getMoney());
			tv_coupons_title.setVisibility(View.GONE);
			// Example: a minAmount of 50 puts 50 between 满 and 元 in the message.
			tv_coupons_message.setText("全场商品满" + couponsList.getMinAmount() + "元可用");
			show_coupons_color.setBackgroundColor(mContext.getResources().getColor(R.color.coupons_color_2));
			break;
		case 2:
			this.setCouponPrice("¥免单");
			tv_coupons_title.setVisibility(View.VISIBLE);
			tv_coupons_message.setText("团长免单(仅限团长开团使用)");
			tv_coupons_title.setText(couponsList.getMemo());
			show_coupons_color.setBackgroundColor(mContext.getResources().getColor(R.color.coupons_color_3));
			break;
		case 3:
			this.setCouponPrice("¥" + couponsList.getMoney());
			tv_coupons_title.setVisibility(View.VISIBLE);
			tv_coupons_message.setText("指定商品专享");
			tv_coupons_title.setText(couponsList.getMemo());
			show_coupons_color.setBackgroundColor(mContext.getResources().getColor(R.color.coupons_color_4));
			break;

		default:
			break;
		}
	}

	/**
	 * 设置
	 * 
	 * @param _state
	 */
	public void setCouponState(String _state) {
		// _state must not be null; values other than "0" to "3" leave the earlier text in place.
		if (_state.equals("0")) {
			tv_coupons_state.setText("状态：未使用");
		} else if (_state.equals("1")) {
			tv_coupons_state.setText("状态：使用中");
		} else if (_state.equals("2")) {
			tv_coupons_state.setText("状态：已使用");
		} else if (_state.equals("3")) {
			tv_coupons_state.setText("状态：已过期");
		}
	}

	public void setCouponTime(String _times) {
		tv_group_times.setText(_times);
	}

	public void setCouponPrice(String _price) {
		tv_coupons_price.setText(_price);
	}

}
