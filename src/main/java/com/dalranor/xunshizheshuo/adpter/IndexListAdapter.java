/*
 * Fills item_index_list rows from GroupOpenList records. Each freshly inflated row gets an
 * IndexListHelper as its tag; when the list recycles a row, getView takes that helper back from
 * the tag and only calls setDataIndex with the record at the requested position.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.viewhelper.IndexListHelper;

import java.util.List;

/**
 * 用于配置首页的拼单列表
 */
public class IndexListAdapter extends FoodBaseAdapter {
    private Context context;
    public IndexListAdapter(List<GroupOpenList> groupOpenLists, Context mContext) {
        this.mList = groupOpenLists;
        this.context = mContext;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        IndexListHelper indexListHelper;
        if (_view == null || _view.getTag() == null) {
            _view = LayoutInflater.from(context).inflate(R.layout.item_index_list,null,false);
            indexListHelper = new IndexListHelper(context, _view);
            _view.setTag(indexListHelper);
        }else {
            indexListHelper = (IndexListHelper) _view.getTag();
        }
        // The cast relies on mList holding GroupOpenList records, including any list later given
        // to setData.
        indexListHelper.setDataIndex((GroupOpenList) mList.get(position));
        return _view;
    }
}
