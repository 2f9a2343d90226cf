/*
 * Lists the user's coupons page by page from the server in a pull-to-refresh list. When the
 * "coupon_now_use" extra is true, the request adds qStatus 0, and tapping a row returns that
 * coupon to the caller; otherwise the rows are view-only. The first load is scheduled with
 * handler.postDelayed(LOAD_DATA, 500), which comes from the base class, and lazyLoad performs a
 * full refresh behind a loading view. Pull-down resets to page 1 and replaces the rows, while
 * pull-up moves currentPage forward and appends. The right-hand title button opens a web page that
 * explains coupons.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.content.Intent;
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
import com.dalranor.xunshizheshuo.adpter.CouponsListAdapter;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.CouponsList;
import com.dalranor.xunshizheshuo.data.Response;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CouponsListActivity extends BaseFoodActivity {
    private ListView listview_home;
    private PullToRefreshListView pulltorefresh_list;
    /**
     * Shared with the adapter by reference and filled in place by loadData.
     */
    private List<CouponsList> couponsLists;
    private boolean isNowUseCoupons;
    private View view = null;
    private CouponsListAdapter couponsListAdapter;
    /**
     * One-based page number sent to the server; pull-down resets it to 1, and pull-up increases it
     * before the request.
     */
    private int currentPage=1;
    private int group_id=0;
    private  int group_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orderlist);
        FoodActivitesManager.pushStackActivity(this);
        getIsNowUse();
        initTitleBar();
        couponsLists = new ArrayList<CouponsList>();
        initView();
        // Loading is put off by 500 ms through the base class's handler instead of starting
        // inline.
        handler.postDelayed(LOAD_DATA,500);
    }

    @Override
    protected void lazyLoad() {
        showLoading();
        loadData(true);
    }

    private void getIsNowUse() {
        isNowUseCoupons = getIntent().getBooleanExtra("coupon_now_use", false);
        group_id= getIntent().getIntExtra("group_id",0);
        group_type=getIntent().getIntExtra("type_group",FoodConf.IS_GROUP_SELf);
    }

    private void loadData(final boolean isRefresh) {
        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        // qStatus is sent only in selection mode; otherwise the request carries no status filter.
        if (isNowUseCoupons) {
            ansyRequestParams.put("qStatus", 0);
        }
        ansyRequestParams.put("page",currentPage);
        String url = ansyRequestParams.getCouponsList();
        PrintMessage.printLog("地址:" + url+"?"+ansyRequestParams.toString());
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                hideLoading();
                pulltorefresh_list.setVisibility(View.VISIBLE);
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
                String str = new String(bytes);
                PrintMessage.printLog("成功：" + str);
                Type type = new TypeToken<Response<CouponsList>>() {
                }.getType();
                Gson gson = new Gson();
                Response<CouponsList> resp = gson.fromJson(str, type);
                List<CouponsList> couponsList = resp.getResult();
                // A refresh clears old rows only after the response arrives, so the previous rows
                // stay visible while the request is pending. For example, page 1 with 10 coupons
                // followed by page 2 with 5 gives 15 rows, and a pull-down then replaces them with
                // page 1's 10.
                if(isRefresh){
                    couponsLists.clear();
                }
                if (couponsList != null&&couponsList.size()>0) {
                    couponsLists.addAll(couponsList);
                    couponsListAdapter.notifyDataSetChanged();
                } else {
                    // An empty or missing page also shows the empty message, even on a later page
                    // when rows from earlier pages remain.
                    couponsListAdapter.notifyDataSetChanged();
                    setEmptyTitle("没有优惠券信息");
                    dataEmpty();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                PrintMessage.printLog("失败：" + i);
                hideLoading();
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
                // Failure shows the empty message whatever rows are present, and currentPage stays
                // where it was.
                setEmptyTitle("没有优惠券信息");
                dataEmpty();
            }
        });
    }

    private void initView() {
        pulltorefresh_list = (PullToRefreshListView) findViewById(R.id.pulltorefresh_list);
        // Pull-up and scroll loading are switched off on the widget, although a pull-up handler is
        // still registered below.
        pulltorefresh_list.setPullLoadEnabled(false);
        pulltorefresh_list.setScrollLoadEnabled(false);
        listview_home = pulltorefresh_list.getRefreshableView();
        listview_home.setDivider(null);
        listview_home.setHorizontalFadingEdgeEnabled(false);
        listview_home.setVerticalFadingEdgeEnabled(false);
        listview_home.setScrollingCacheEnabled(false);
        pulltorefresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the has-more flag and the page number so that a refresh restarts paging
                // from the first page.
                pulltorefresh_list.setHasMoreData(true);
                currentPage=1;
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage++;
                loadData(false);
            }
        });
        listview_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows respond only in selection mode. The coupon goes under "coupons" inside the
                // "bundle" extra, and the activity finishes with REQUEST_CODE_USE_COUPONS as the
                // result code.
                if(isNowUseCoupons){
                 Intent intent=new Intent();
                 Bundle bundle=new Bundle();
                 bundle.putSerializable("coupons", couponsLists.get(position));
                 intent.putExtra("bundle",bundle);
                 setResult(FoodConf.REQUEST_CODE_USE_COUPONS,intent);
                 finish();
                }
            }
        });
        // The adapter receives the selection-mode flag together with the shared list.
        couponsListAdapter = new CouponsListAdapter(couponsLists, this,isNowUseCoupons);
        listview_home.setAdapter(couponsListAdapter);
    }

    public void initTitleBar() {
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
       mTitleBar.setTitle("我的优惠券");
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.getRightTextButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightTextButton().setText("获取优惠券");
        mTitleBar.getRightTextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coupon explanation page in the app's web screen, with its own title.
                FoodActivitesManager.toWebIntroduce(CouponsListActivity.this, "优惠券说明", "http://www.foodapp.example/yhq.html");
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager's stack, matching the push in onCreate.
        FoodActivitesManager.popStackActivity(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


}
