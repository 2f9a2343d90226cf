/*
 * Base for this package's list adapters: it holds one list, mList, that subclasses fill in their
 * constructors or through setData, and answers count, item and id from it.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 各种列表的适配器，包括ListView，ExpandView，Spinner等，列表对象可以是Bean对象列表，Adapter，字符串等等，这里通指数组对象
 * 该对象拥有一个数据列表，通过setData制定列表数据
 *
 */
public abstract class FoodBaseAdapter extends BaseAdapter {
    protected List<?> mList;

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }


    public void setData(List<?> _list){
        this.mList = _list;
    }
    @Override
    public Object getItem(int idx) {
        return mList.get(idx);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
