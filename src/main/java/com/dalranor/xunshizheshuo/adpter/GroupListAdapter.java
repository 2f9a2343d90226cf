/*
 * Binds GroupStartList records to item_group_list rows. Besides the record, each row's
 * GroupListHelper receives the order type and the implUpdateOrder callback given to the
 * constructor, plus the row's position, so the same two values reach every row and each row knows
 * its index in mList.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.GroupStartList;
import com.dalranor.xunshizheshuo.viewhelper.GroupListHelper;

import java.util.List;

public class GroupListAdapter extends FoodBaseAdapter {
    private Context context;
    private FoodConf.ORDER_TYPE orderType;
    private GroupListHelper.implUpdateOrder updateOrder;
    public GroupListAdapter(List<GroupStartList> groupOpenLists, Context mContext, FoodConf.ORDER_TYPE orderType, GroupListHelper.implUpdateOrder updateOrder) {
        this.mList = groupOpenLists;
        this.context = mContext;
        this.orderType = orderType;
        this.updateOrder = updateOrder;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        GroupListHelper groupListHelper;
        // Missing or untagged views are inflated fresh and given a new helper as their tag; tagged
        // views keep their helper and are only rebound below.
        if (_view == null || _view.getTag() == null) {
            _view = LayoutInflater.from(context).inflate(R.layout.item_group_list,null,false);
            groupListHelper = new GroupListHelper(context, _view);
            _view.setTag(groupListHelper);
        }else {
            groupListHelper = (GroupListHelper) _view.getTag();
        }
        groupListHelper.setDataIndex((GroupStartList) mList.get(position), orderType, position, updateOrder);
        return _view;
    }
}
