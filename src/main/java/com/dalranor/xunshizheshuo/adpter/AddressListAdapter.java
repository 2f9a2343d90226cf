/*
 * Turns a list of AddressList records into item_address rows for a list view. Each new row gets an
 * AddressListHelper stored as its tag, so a recycled row reuses that helper and only has its data
 * rebound.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.viewhelper.AddressListHelper;

import java.util.List;

/**
 * 收货地址--用于配置收货地址列表
 */
public class AddressListAdapter extends FoodBaseAdapter {
    private Context context;
    public AddressListAdapter(List<AddressList> addressLists, Context mContext) {
        this.mList = addressLists;
        this.context = mContext;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        AddressListHelper addressListHelper;
        // A view with no tag cannot supply a helper, so it is handled like a missing view and a
        // fresh row is inflated.
        if (_view == null || _view.getTag() == null) {
            _view = LayoutInflater.from(context).inflate(R.layout.item_address,null,false);
            addressListHelper = new AddressListHelper(context, _view);
            _view.setTag(addressListHelper);
        }else {
            addressListHelper = (AddressListHelper) _view.getTag();
        }
        addressListHelper.setDataIndex((AddressList) mList.get(position));
        return _view;
    }
}
