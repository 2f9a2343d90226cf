/*
 * Shows JoinedPerson records as item_people rows, each driven by a GroupPeoplePrListHelper kept in
 * the row's tag so recycled rows skip inflation.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.JoinedPerson;
import com.dalranor.xunshizheshuo.viewhelper.GroupPeoplePrListHelper;

import java.util.List;

public class GroupPropleListAdapter extends FoodBaseAdapter {
    private Context context;
    public GroupPropleListAdapter(List<JoinedPerson> joinedPersons, Context mContext) {
        this.mList = joinedPersons;
        this.context = mContext;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        GroupPeoplePrListHelper groupPeoplePrListHelper;
        if (_view == null || _view.getTag() == null) {
            _view = LayoutInflater.from(context).inflate(R.layout.item_people,null,false);
            groupPeoplePrListHelper = new GroupPeoplePrListHelper(context, _view);
            _view.setTag(groupPeoplePrListHelper);
        }else {
            groupPeoplePrListHelper = (GroupPeoplePrListHelper) _view.getTag();
        }
        // The position is passed along with the record, so the helper knows which entry of the
        // list it is drawing; after setData replaces the list, positions refer to the new list.
        groupPeoplePrListHelper.setDataIndex((JoinedPerson) mList.get(position), position);
        return _view;
    }
}
