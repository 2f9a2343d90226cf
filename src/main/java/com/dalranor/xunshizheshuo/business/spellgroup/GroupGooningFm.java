/*
 * Shows the signed-in user's group-buy orders still in progress (qStatus 0) in a pull-to-refresh
 * list that pages in more rows as it is scrolled to the end. onCreateView inflates the layout, and
 * initFindView connects the list, its refresh listener, the adapter and item taps. Every load runs
 * through loadData, whether it is triggered by lazyLoad, a pull-down, a scroll to the end, the
 * empty view or refreshUpdateData. Its callback rewrites or extends groupStartLists, which backs
 * the adapter, or shows the empty view. currentPage is the shared paging state: set to 1 for a
 * refresh, raised for a next page and lowered when that page fails.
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
 * 拼团中
 */

public class GroupGooningFm extends FoodCommonFragment implements GroupListHelper.implUpdateOrder {

    /**
     * Rows on screen; the adapter receives this same list object, so loadData edits it in place
     * and then notifies the adapter.
     */
    private List<GroupStartList> groupStartLists;

    private ListView listview_home;

    private PullToRefreshListView pulltorefresh_list;

    private GroupListAdapter groupListAdapter;

    private View view = null;

    /**
     * Page number sent with the next request, starting at 1; a failed next-page load lowers it
     * back to the last page that loaded.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fm_group_gooning, container, false);
        // Fills the inherited mEmptyContainer field with the layout's emptyLayout group.
        mEmptyContainer = (ViewGroup) view.findViewById(R.id.emptyLayout);
        // Must exist before initFindView, which passes it to the adapter.
        groupStartLists = new ArrayList<GroupStartList>();
        initFindView();
        // Posts the inherited LOAD_DATA task on handler 300 ms later; the view is returned first.
        handler.postDelayed(LOAD_DATA, 300);
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Loads only for a logged-in user, whose uId the request sends; otherwise nothing is
        // fetched.
        if (UserInfoModel.getInstance().isLogin()) {
            showLoading();
            this.loadData(true);
        }
    }

    private void initFindView() {
        pulltorefresh_list = (PullToRefreshListView) view.findViewById(R.id.pulltorefresh_list);
        // With pull-up loading off and scroll loading on, reaching the end of the list is what
        // calls onPullUpToRefresh.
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
                // Undoes the stop that an empty page sets in the success path, then starts again
                // from page 1.
                pulltorefresh_list.setHasMoreData(true);
                currentPage = 1;
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised first so loadData sends the next page number; isRefresh false keeps the
                // held rows and appends.
                currentPage++;
                loadData(false);
            }
        });
        groupListAdapter = new GroupListAdapter(groupStartLists, mFragmentActivity, FoodConf.ORDER_TYPE.GROUP_SUCESS, this);
        listview_home.setAdapter(groupListAdapter);
        listview_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击事件

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                // postion indexes groupStartLists directly, the same list the adapter draws from.
                FoodActivitesManager.toGroupDetial(mFragmentActivity, Integer.valueOf(groupStartLists.get(postion).getGroupOrderId()), true);
            }
        });
    }

    /**
     * Requests page currentPage of status-0 group orders for the current user; isRefresh true
     * swaps out the held rows and false adds to them, and both callbacks end the pull-down and
     * pull-up indicators.
     */
    private void loadData(final boolean isRefresh) {
        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        ansyRequestParams.put("page", currentPage);
        //拼团状态：0代表拼团中 1代表拼团成功 2代表拼团失败
        ansyRequestParams.put("qStatus", "0");
        String url = ansyRequestParams.getMyGroupList();
        PrintMessage.printLog("地址:"+url);
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoading();
                // Makes the list visible again if an earlier failure hid it.
                pulltorefresh_list.setVisibility(View.VISIBLE);
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
                // Decoded with the platform default charset; the TypeToken keeps the generic type
                // Response<GroupStartList> that erasure would lose, so getResult yields
                // GroupStartList items.
                String str = new String(responseBody);
                PrintMessage.printLog("成功："+str);
                Type type = new TypeToken<Response<GroupStartList>>() {
                }.getType();
                Gson gson = new Gson();
                Response<GroupStartList> resp = gson.fromJson(str, type);
                List<GroupStartList> pageList = resp.getResult();
                // Cleared only once a reply is in, so old rows stay visible while a refresh is
                // pending.
                if (isRefresh) {
                    groupStartLists.clear();
                }
                if (pageList != null && pageList.size() > 0) {
                    groupStartLists.addAll(pageList);
                    groupListAdapter.notifyDataSetChanged();
                } else if (pageList != null && (pageList.size() != 0 || groupStartLists.size() != 0)) {
                    pulltorefresh_list.setHasMoreData(false);

                } else {
                    // Reached when the result is null, or empty with nothing held, such as a
                    // refresh with no orders; the list is redrawn and the empty view shown.
                    groupListAdapter.notifyDataSetChanged();
                    dataOrderEmpty(mFragmentActivity.getResources().getString(R.string.group_empty_home), "商品列表");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Because of the guard a failed page 1 stays at 1, while a failed page 4 sets
                // currentPage back to 3.
                PrintMessage.printLog("失败："+statusCode);
                // The page that failed is asked for again on the next scroll to the end.
                if (currentPage > 1) {
                    currentPage--;
                }
                hideLoading();
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
                // Held rows remain visible; the list is hidden and the empty view shown only when
                // there are none.
                if (groupStartLists.size() == 0) {
                    pulltorefresh_list.setVisibility(View.GONE);
                    dataOrderEmpty(mFragmentActivity.getResources().getString(R.string.group_empty_home), "商品列表");
                }
            }
        });
    }

    @Override
    protected void emptyClick() {
        // After the base handling, reloads with isRefresh true so the reply replaces any held
        // rows.
        super.emptyClick();
        showLoading();
        loadData(true);
    }

    /**
     * Left empty, so updates reported through implUpdateOrder leave this tab unchanged.
     */
    @Override
    public void orderUpdate(int postion, ShareData data) {
    }

    @Override
    public void orderCancel(int postion, FoodConf.ORDER_TYPE order_type) {
    }

    /**
     * Public entry for a fresh first-page load; before onCreateView, pulltorefresh_list is null
     * and the call does nothing.
     */
    public void refreshUpdateData() {
        PrintMessage.printLog("更新正在竞拍中：");
        if (pulltorefresh_list != null) {
            pulltorefresh_list.setHasMoreData(true);
            currentPage = 1;
            loadData(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // It is the result code, not the request code, that is matched against REQUEST_CODE_LOGIN
        // here.
        if (resultCode == FoodConf.REQUEST_CODE_LOGIN) {
            refreshUpdateData();
        }
    }
}
