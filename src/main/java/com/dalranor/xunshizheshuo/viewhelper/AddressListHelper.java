/*
 * Binds one AddressList record to an address row. The constructor looks up the row's views once.
 * setDataIndex then fills the name, phone and joined address, wires the edit link, and picks the
 * default-state icon.
 */
package com.dalranor.xunshizheshuo.viewhelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

public class AddressListHelper extends BaseHelper {
	private Context mContext;
	private ImageView icon_state;
	private TextView tv_address_name;
	private TextView tv_address_phone;
	private TextView tv_address_info;
	private TextView tv_address_edit;
	private AddressList addressList;

	public AddressListHelper(Context _context, View view) {
		this.mContext = _context;
		this.initView(view);
	}

	private void initView(View view) {
		// With a null view every field stays null, so setDataIndex needs a helper built from a
		// real row view.
		if (view != null) {
			icon_state = (ImageView) view.findViewById(R.id.icon_state);
			tv_address_name = (TextView) view.findViewById(R.id.tv_address_name);
			tv_address_phone = (TextView) view.findViewById(R.id.tv_address_phone);
			tv_address_info = (TextView) view.findViewById(R.id.tv_address_info);
			tv_address_edit = (TextView) view.findViewById(R.id.tv_address_edit);
		}
	}

	public void setDataIndex(final AddressList addressList) {
		this.addressList = addressList;
		this.setUserName(addressList.getReceiver());
		this.setUserPhone(addressList.getTelephone());
		// The parts are joined with no separator; for example, province A, city B, area C and
		// street D show as ABCD.
		this.setUserAddress(addressList.getProvince()+addressList.getCity()+addressList.getArea()+addressList.getStreet());
		// The listener captures this call's addressList, so a reused row edits the record it was
		// last bound to.
		this.tv_address_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoodActivitesManager.toEditAddAddress(mContext, true,addressList, false);
			}
		});
		// Only "0" shows the unchecked icon; any other value counts as default. getIsDefault must
		// not return null here.
		if (addressList.getIsDefault().equals("0")) {
			icon_state.setImageResource(R.drawable.icon_uncheck_pay);
		} else {
			icon_state.setImageResource(R.drawable.icon_check_pay);
		}
	}

	/**
	 * 姓名
	 * 
	 * @param _Username
	 */
	public void setUserName(String _Username) {
		tv_address_name.setText(_Username);
	}

	/**
	 * 联系方式
	 * 
	 * @param _Userphone
	 */
	public void setUserPhone(String _Userphone) {
		tv_address_phone.setText(_Userphone);
	}

	/**
	 * 所在地区
	 * 
	 * @param address
	 */
	public void setUserAddress(String address) {
		tv_address_info.setText(address);
	}

}
