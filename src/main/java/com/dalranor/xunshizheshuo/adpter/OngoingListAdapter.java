/*
 * Shows GroupBuyingList records as item_ongoing rows, or, after setHaveData(false), shows
 * item_line rows instead and binds no data to them. The row count comes from mList in both modes,
 * so the list passed in decides how many placeholder rows appear.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.GroupBuyingList;
import com.dalranor.xunshizheshuo.viewhelper.OngoingListHelper;

import java.util.List;

/**
 * 用于配置拼购详情的进行中的列表
 */
public class OngoingListAdapter extends FoodBaseAdapter {
    private Context context;
    /**
     * Starts true, so rows are bound to data until a caller switches the mode.
     */
    private boolean isHaveData = true;
    public OngoingListAdapter(List<GroupBuyingList> groupBuyingLists, Context mContext) {
        this.mList = groupBuyingLists;
        this.context = mContext;
    }

    /**
     * Takes effect on later getView calls; rows already on screen keep their layout until they are
     * drawn again.
     */
    public void setHaveData(boolean isHaveData) {
        this.isHaveData = isHaveData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        OngoingListHelper ongoingListHelper = null;
        // The layout is chosen only when inflating; a recycled row of the other layout (only
        // item_ongoing has tv_join_group) is not reused.
        if (_view == null || _view.getTag() == null
                || (_view.findViewById(R.id.tv_join_group) != null) != isHaveData) {
            if (isHaveData) {
                _view = LayoutInflater.from(context).inflate(R.layout.item_ongoing, null, false);
                ongoingListHelper = new OngoingListHelper(context, _view);
                _view.setTag(ongoingListHelper);
            }else if(!isHaveData){
                _view = LayoutInflater.from(context).inflate(R.layout.item_line, null, false);
                ongoingListHelper = new OngoingListHelper(context, _view);
                _view.setTag(ongoingListHelper);
            }
        }else {
            ongoingListHelper = (OngoingListHelper) _view.getTag();
        }
        // Only data rows are bound; placeholder rows keep their inflated content and their mList
        // entries are never read.
        if (isHaveData) {
            ongoingListHelper.setDataIndex((GroupBuyingList) mList.get(position));
        }
        return _view;
    }
}
