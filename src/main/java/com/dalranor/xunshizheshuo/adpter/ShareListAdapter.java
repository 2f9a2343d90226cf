/*
 * Supplies five fixed share targets to item_share rows, each a HashMap with a drawable id under
 * share_image and a title under share_title. The constructor builds the maps in order and then
 * points mList at them, so getCount is five. getView recycles rows through a ShareListHelper kept
 * in each row's tag and hands it the map for that position.
 */
package com.dalranor.xunshizheshuo.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.viewhelper.ShareListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配置分享的图标列表---模拟假数据
 */
public class ShareListAdapter extends FoodBaseAdapter {
    private Context context;
    /**
     * Filled by the constructor and then assigned to mList, so both names refer to the same list.
     */
    private List<HashMap<String, Object>> maps = new ArrayList<>();
    public ShareListAdapter(Context mContext) {
        this.context = mContext;
        for (int i = 0; i < 5; i++) {
            initShareDat(i);
        }
        mList = maps;
    }

    /**
     * Builds the entry for index i and appends it; an index outside 0 to 4 would still append an
     * empty map.
     */
    private void initShareDat(int i) {
        HashMap<String, Object> map = new HashMap<>();
        switch (i){
            case 0:
                map.put("share_image", R.drawable.btn_pyq);
                map.put("share_title", "朋友圈");
                break;
            case 1:
                map.put("share_image", R.drawable.btn_wx);
                map.put("share_title", "微信");
                break;
            case 2:
                map.put("share_image", R.drawable.btn_wb);
                map.put("share_title", "微博");
                break;
            case 3:
                map.put("share_image", R.drawable.btn_kj);
                map.put("share_title", "QQ空间");
                break;
            case 4:
                map.put("share_image", R.drawable.btn_qq);
                map.put("share_title", "QQ好友");
                break;
        }
        maps.add(map);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        ShareListHelper shareListHelper;
        if (_view == null || _view.getTag() == null) {
            _view = LayoutInflater.from(context).inflate(R.layout.item_share,null,false);
            shareListHelper = new ShareListHelper(context, _view);
            _view.setTag(shareListHelper);
        }else {
            shareListHelper = (ShareListHelper) _view.getTag();
        }
        shareListHelper.setDataIndex((HashMap<String, Object>) mList.get(position));
        return _view;
    }
}
