/*
 * Shows the signed-in user's orders for one status as a paged, pull-to-refresh list. The intent
 * extra "order_type" picks the status filter and the title, then initView builds the list and its
 * adapter. loadData fetches one page for the user id, qStatus and currentPage, and merges the JSON
 * result into groupStartLists, which the adapter displays. Pulling down resets to page 1 and
 * replaces the list, while scrolling to the end raises currentPage and appends. orderUpdate and
 * orderCancel edit that same list by position and may open a share prompt or the empty view.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.os.Bundle;
import android.view.View;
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
import com.dalranor.xunshizheshuo.business.base.GroupDetailBaseActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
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

public class OrderListActivity extends GroupDetailBaseActivity implements
        GroupListHelper.implUpdateOrder {
    private ListView listview_home;
    private PullToRefreshListView pulltorefresh_list;// 拉动控件
    private List<GroupStartList> groupStartLists;// 订单列表
    private GroupListAdapter groupListAdapter;// 订单列表适配器
    private View view = null;
    /**
     * Page number sent to the server; it starts at 1, is raised before a load-more request and is
     * lowered again if that request fails.
     */
    private int currentPage = 1;
    /**
     * Order type handed to the adapter and tested in orderCancel; it stays null if "order_type" is
     * none of 1 to 6.
     */
    private FoodConf.ORDER_TYPE ORDER_TYPE_2;
    private String qStatus = "0";// 订单状态查询条件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orderlist);
        FoodActivitesManager.pushStackActivity(this);
        // The title bar must exist before getOrderType sets its title, and getOrderType must run
        // before initView because the adapter is built with ORDER_TYPE_2.
        initTitleBar();
        getOrderType();
        groupStartLists = new ArrayList<>();
        initView();
        // Both callbacks in loadData call hideLoading, which takes this loading view down again.
        showLoading();
        handler.postDelayed(LOAD_DATA, 100);
    }

    @Override
    protected void lazyLoad() {
        // Always loads as a refresh, so the list is cleared before the result is added, using
        // whatever value currentPage holds.
        loadData(true);
    }

    /**
     * isRefresh true replaces the list; false appends to it, except that a result while
     * currentPage is 1 still replaces it.
     */
    private void loadData(final boolean isRefresh) {
        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        ansyRequestParams.put("qStatus", qStatus);
        ansyRequestParams.put("page", currentPage);
        String url = ansyRequestParams.getSelectOrders();
        PrintMessage.printLog("地址:" + url + "?" + ansyRequestParams.toString());
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                hideLoading();
                pulltorefresh_list.setVisibility(View.VISIBLE);
                pulltorefresh_list.onPullDownRefreshComplete();// 完成下拉刷新
                pulltorefresh_list.onPullUpRefreshComplete();// 完成上拉刷新
                String str = new String(responseBody);
                PrintMessage.printLog("成功：" + str);
                Type type = new TypeToken<Response<GroupStartList>>() {
                }.getType();
                Gson gson = new Gson();
                Response<GroupStartList> resp = gson.fromJson(str, type);
                List<GroupStartList> groupOpenList = resp.getResult();
                // Clearing happens only here, after the response arrives, so the old rows stay on
                // screen while the request is in flight.
                if (isRefresh) {
                    groupStartLists.clear();
                } else {
                    if (currentPage == 1) {
                        groupStartLists.clear();
                    }
                }
                if (groupOpenList != null && groupOpenList.size() > 0) {
                    groupStartLists.addAll(groupOpenList);
                    groupListAdapter.notifyDataSetChanged();
                } else {
                    groupListAdapter.notifyDataSetChanged();
                    // A non-null empty page after rows already exist means paging has reached the
                    // end, e.g. page 3 returning [] with 20 rows loaded; a null result, or an
                    // empty one with no rows at all, shows the empty view instead.
                    if (groupOpenList != null && groupOpenList.size() == 0 &&
                            groupStartLists.size() != 0) {
                        pulltorefresh_list.setHasMoreData(false);
                    } else {
                        dataOrderEmpty(getResources().getString(R.string
                                .group_empty_home), "商品列表");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                PrintMessage.printLog("失败：" + statusCode);
                // The page that failed is asked for again on the next scroll to the end.
                if (currentPage > 1) {
                    currentPage--;
                }
                hideLoading();
                pulltorefresh_list.onPullDownRefreshComplete();// 完成下拉刷新
                pulltorefresh_list.onPullUpRefreshComplete();// 完成上拉刷新
                // The list is hidden only when nothing is loaded; after a failed load-more the
                // earlier pages stay visible.
                if (groupStartLists.size() == 0) {
                    pulltorefresh_list.setVisibility(View.GONE);
                    dataOrderEmpty(getResources().getString(R.string
                            .group_empty_home), "商品列表");
                }
            }
        });

    }

    /**
     * 获取传递类型
     */
    private void getOrderType() {
        // Defaults to 3, the pending-payment list, when the extra is absent; a value outside 1 to
        // 6 matches no case, leaving qStatus at "0" and the title unset.
        int orderType = getIntent().getIntExtra("order_type", 3);
        switch (orderType) {
            case 1:
                ORDER_TYPE_2 = FoodConf.ORDER_TYPE.ORDER_RECEIVE;
                qStatus = "2";
                mTitleBar.setTitle("待收货");
                break;
            case 2:
                ORDER_TYPE_2 = FoodConf.ORDER_TYPE.ORDER_SEND;
                qStatus = "1";
                mTitleBar.setTitle("待发货");
                break;
            case 3:
                ORDER_TYPE_2 = FoodConf.ORDER_TYPE.ORDER_PAY;
                qStatus = "0";
                mTitleBar.setTitle("待支付");
                break;
            case 4:
                ORDER_TYPE_2 = FoodConf.ORDER_TYPE.ORDER_ALL;
                // The all-orders list sends an empty qStatus.
                qStatus = "";
                mTitleBar.setTitle("全部订单");
                break;
            case 5:
                ORDER_TYPE_2 = FoodConf.ORDER_TYPE.GROUP_SUCESS;
                qStatus = "3";
                mTitleBar.setTitle("已成功");

                break;
            case 6:
                ORDER_TYPE_2 = FoodConf.ORDER_TYPE.GROUP_FAILURE;
                qStatus = "4";
                mTitleBar.setTitle("未成功");
                break;
        }
    }

    private void initView() {
        pulltorefresh_list = (PullToRefreshListView) findViewById(R.id
                .pulltorefresh_list);
        // Pull-up loading is off and scroll loading is on, so further pages come from scrolling to
        // the end, which leads to onPullUpToRefresh below.
        pulltorefresh_list.setPullLoadEnabled(false);
        pulltorefresh_list.setScrollLoadEnabled(true);
        listview_home = pulltorefresh_list.getRefreshableView();
        listview_home.setDivider(null);
        listview_home.setHorizontalFadingEdgeEnabled(false);
        listview_home.setVerticalFadingEdgeEnabled(false);
        listview_home.setScrollingCacheEnabled(false);//不让view缓存绘图结果
        listview_home.setFooterDividersEnabled(false);//不显示底部分隔线

        listview_home
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View itemView, int postion, long id) {
                        FoodActivitesManager.toOrderDetial(OrderListActivity.this,
                                groupStartLists.get(postion).getOrderNo(),
                                false);
                    }
                });

        pulltorefresh_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        pulltorefresh_list.setHasMoreData(true);
                        // Paging is re-enabled first because an earlier empty page may have set
                        // hasMoreData to false.
                        currentPage = 1;
                        loadData(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载
                        currentPage++;
                        // currentPage is raised before the request, and onFailure lowers it again
                        // if the request fails.
                        loadData(false);
                    }
                });

        // The activity is passed both as context and as the last argument; it implements
        // GroupListHelper.implUpdateOrder, whose orderUpdate and orderCancel edit the same list
        // the adapter holds.
        groupListAdapter = new GroupListAdapter(groupStartLists, this, ORDER_TYPE_2, OrderListActivity.this);
        listview_home.setAdapter(groupListAdapter);

    }

    /**
     * Sets mTitleBar, the base class field that getOrderType later writes the title into.
     */
    public void initTitleBar() {
        mTitleBar = ((BaseTitlebar) findViewById(R.id.title_bar));
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the pushStackActivity call made in onCreate.
        FoodActivitesManager.popStackActivity(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Removes the row at postion, shows the empty view if none remain, then fills shareContent
     * from data and opens the share prompt with the receive-order texts; postion must be a valid
     * index into groupStartLists.
     */
    @Override
    public void orderUpdate(int postion, ShareData data) {
        //1.维护列表 重新设置
        //2.开启分享提示
        groupStartLists.remove(postion);
        groupListAdapter.notifyDataSetChanged();
        if (groupStartLists != null && groupStartLists.size() == 0) {
            dataOrderEmpty(getResources().getString(R.string
                    .group_empty_home), "商品列表");
        }
        setCoupons_type(2);
        shareContent.setTitle(data.getShareTitle());
        shareContent.setImageUrl(data.getShareImg());
        shareContent.setContent(data.getShareDesc());
        shareContent.setUrl(data.getShareLink());
        UiViewShare(getResources().getString(R.string.receive_order), getResources().getString(R.string
                .share_attent2));
    }

    /**
     * In the all-orders list the row stays with its status set to 9, in the pending-payment list
     * it is removed, and any other list is left unchanged.
     */
    @Override
    public void orderCancel(int postion, FoodConf.ORDER_TYPE order_type) {
        //1.维护列表 重新设置
        if (ORDER_TYPE_2 == FoodConf.ORDER_TYPE.ORDER_ALL) {
            groupStartLists.get(postion).setStatus(9);
            groupListAdapter.notifyDataSetChanged();
        } else if (ORDER_TYPE_2 == FoodConf.ORDER_TYPE.ORDER_PAY) {
            groupStartLists.remove(postion);
            groupListAdapter.notifyDataSetChanged();
            if (groupStartLists != null && groupStartLists.size() == 0) {
                dataOrderEmpty(getResources().getString(R.string
                        .group_empty_home), "商品列表");
            }
        }

    }
}
