/*
 * Shows CouponsList records as item_new_coupons_list rows, recycling rows through a helper held in
 * each row's tag like the other adapters here. One boolean flag, fixed when the adapter is built,
 * is handed to every row's helper along with its record, so all rows are shown in the same mode.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.CouponsList;
import com.dalranor.xunshizheshuo.viewhelper.CouponsListHelper;

import java.util.List;

/**
 * 配置优惠券兑换的选择的列表
 */
public class CouponsListAdapter extends FoodBaseAdapter {
    private Context context;
    /**
     * This class has no setter for it, so the value stays as passed to the constructor.
     */
    private boolean isNowUseCoupons = false;
    public CouponsListAdapter(List<CouponsList> couponsLists, Context mContext, boolean isNowUseCoupons) {
        this.mList = couponsLists;
        this.context = mContext;
        this.isNowUseCoupons = isNowUseCoupons;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        CouponsListHelper couponsListHelper;
        if (_view == null || _view.getTag() == null) {
            _view = LayoutInflater.from(context).inflate(R.layout.item_new_coupons_list,null,false);
            couponsListHelper = new CouponsListHelper(context, _view);
            _view.setTag(couponsListHelper);
        }else {
            couponsListHelper = (CouponsListHelper) _view.getTag();
        }
        couponsListHelper.setDataIndex((CouponsList) mList.get(position), isNowUseCoupons);
        return _view;
    }
}
