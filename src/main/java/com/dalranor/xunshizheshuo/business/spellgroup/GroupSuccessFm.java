/*
 * Shows the signed-in user's successful group-buy orders (qStatus 1) in a pull-to-refresh list
 * that loads further pages on scrolling to the end. onCreateView inflates the layout, and
 * initFindView sets up the list, the refresh listener, the adapter and item clicks. All loads
 * funnel into loadData, whether from lazyLoad, a pull-down, a scroll to the end, the empty view or
 * refreshUpdateData. Its callback replaces or extends groupStartLists, the list behind the
 * adapter, or falls back to the empty view. currentPage carries the paging state between these
 * calls: it is reset to 1 on refresh, raised for the next page and lowered if that page fails.
 */
package com.dalranor.xunshizheshuo.business.spellgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.adpter.GroupListAdapter;
import com.dalranor.xunshizheshuo.business.base.FoodCommonFragment;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.data.GroupStartList;
import com.dalranor.xunshizheshuo.data.Response;
import com.dalranor.xunshizheshuo.data.ShareData;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.viewhelper.GroupListHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 拼团成功fragment
 */

public class GroupSuccessFm extends FoodCommonFragment implements GroupListHelper.implUpdateOrder {

    /**
     * Rows on screen; the adapter is built on this same list object, so loadData mutates it and
     * then calls notifyDataSetChanged.
     */
    private List<GroupStartList> groupStartLists;

    private ListView listview_home;

    private PullToRefreshListView pulltorefresh_list;

    private GroupListAdapter groupListAdapter;

    private View view = null;

    /**
     * Page number sent with the next request, starting at 1; it returns to the last loaded page
     * after a failed next-page load.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fm_group_success, container, false);
        // Fills the inherited mEmptyContainer field with the layout's emptyLayout group.
        mEmptyContainer = (ViewGroup) view.findViewById(R.id.emptyLayout);
        // Built before initFindView, which gives it to the adapter.
        groupStartLists = new ArrayList<GroupStartList>();
        initFindView();
        // Posts the inherited LOAD_DATA task on handler with a 300 ms delay, after the view is
        // returned.
        handler.postDelayed(LOAD_DATA, 300);
        return view;
    }

    @Override
    protected void lazyLoad() {
        // A load happens only when a user is logged in, since the request sends their uId.
        if (UserInfoModel.getInstance().isLogin()) {
            showLoading();
            this.loadData(true);
        }
    }

    private void initFindView() {
        pulltorefresh_list = (PullToRefreshListView) view.findViewById(R.id.pulltorefresh_list);
        // Pull-up loading is disabled and scroll loading enabled, so onPullUpToRefresh fires when
        // the list is scrolled to its end.
        pulltorefresh_list.setPullLoadEnabled(false);
        pulltorefresh_list.setScrollLoadEnabled(true);
        listview_home = pulltorefresh_list.getRefreshableView();
        listview_home.setDivider(null);
        listview_home.setHorizontalFadingEdgeEnabled(false);
        listview_home.setVerticalFadingEdgeEnabled(false);
        listview_home.setScrollingCacheEnabled(false);
        pulltorefresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears the no-more-data stop an empty page may have set, and restarts at page 1.
                pulltorefresh_list.setHasMoreData(true);
                currentPage = 1;
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before loadData so the request names the next page; isRefresh false
                // appends its rows.
                currentPage++;
                loadData(false);
            }
        });
        groupListAdapter = new GroupListAdapter(groupStartLists, mFragmentActivity, FoodConf.ORDER_TYPE.GROUP_SUCESS, this);
        listview_home.setAdapter(groupListAdapter);
        listview_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击事件

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                // postion indexes groupStartLists directly, the list the adapter renders.
                FoodActivitesManager.toGroupDetial(mFragmentActivity, Integer.valueOf(groupStartLists.get(postion).getGroupOrderId()), true);
            }
        });
    }

    /**
     * Fetches page currentPage of status-1 group orders for the current user; isRefresh true
     * replaces the held rows and false appends, and both callbacks finish the pull-down and
     * pull-up indicators.
     */
    private void loadData(final boolean isRefresh) {
        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        ansyRequestParams.put("page", currentPage);
        //拼团状态：0代表拼团中 1代表拼团成功 2代表拼团失败
        ansyRequestParams.put("qStatus", "1");
        String url = ansyRequestParams.getMyGroupList();
        PrintMessage.printLog("地址:"+url);
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoading();
                // Restores the list in case a failed load had hidden it.
                pulltorefresh_list.setVisibility(View.VISIBLE);
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
                // Decoded with the platform default charset; the TypeToken preserves
                // Response<GroupStartList> past erasure, so getResult yields GroupStartList items.
                String str = new String(responseBody);
                PrintMessage.printLog("成功："+str);
                Type type = new TypeToken<Response<GroupStartList>>() {
                }.getType();
                Gson gson = new Gson();
                Response<GroupStartList> resp = gson.fromJson(str, type);
                List<GroupStartList> pageList = resp.getResult();
                // Clearing waits until the reply arrives, so existing rows stay visible during a
                // refresh.
                if (isRefresh) {
                    groupStartLists.clear();
                }
                if (pageList != null && pageList.size() > 0) {
                    groupStartLists.addAll(pageList);
                    groupListAdapter.notifyDataSetChanged();
                } else if (pageList != null && (pageList.size() != 0 || groupStartLists.size() != 0)) {
                    pulltorefresh_list.setHasMoreData(false);
                } else {
                    // Reached when the result is null, or empty with no rows held, such as a
                    // refresh that finds nothing; the list is redrawn and the empty view shown.
                    groupListAdapter.notifyDataSetChanged();
                    dataOrderEmpty(mFragmentActivity.getResources().getString(R.string.group_empty_home), "商品列表");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The guard keeps a failed first page at 1; a failed page 2 sets currentPage back
                // to 1.
                PrintMessage.printLog("失败："+statusCode);
                // The page that failed is asked for again on the next scroll to the end.
                if (currentPage > 1) {
                    currentPage--;
                }
                hideLoading();
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
                // Existing rows stay shown; only an empty list is hidden in favour of the empty
                // view.
                if (groupStartLists.size() == 0) {
                    pulltorefresh_list.setVisibility(View.GONE);
                    dataOrderEmpty(mFragmentActivity.getResources().getString(R.string.group_empty_home), "商品列表");
                }
            }
        });
    }

    @Override
    protected void emptyClick() {
        // After the base handling, reloads with isRefresh true so any held rows are replaced.
        super.emptyClick();
        showLoading();
        loadData(true);
    }

    /**
     * Left empty, so updates reported through implUpdateOrder do nothing in this tab.
     */
    @Override
    public void orderUpdate(int postion, ShareData data) {
    }

    @Override
    public void orderCancel(int postion, FoodConf.ORDER_TYPE order_type) {
    }

    /**
     * Public entry for a fresh first-page load; before onCreateView has run, pulltorefresh_list is
     * null and nothing loads.
     */
    public void refreshUpdateData() {
        PrintMessage.printLog("更新竞拍成功中：");
        if (pulltorefresh_list != null) {
            pulltorefresh_list.setHasMoreData(true);
            currentPage = 1;
            loadData(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is checked against REQUEST_CODE_LOGIN before
        // reloading.
        if (resultCode == FoodConf.REQUEST_CODE_LOGIN) {
            refreshUpdateData();
        }
    }
}
