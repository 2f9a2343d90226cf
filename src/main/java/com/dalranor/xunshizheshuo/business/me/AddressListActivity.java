/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list fetched from the server
 * by user id, and lets the user add an address or choose a default one. Tapping a row returns it
 * at once if its isDefault flag is already "1"; otherwise the server is first asked to make it the
 * default, and the local flags are updated to match. When the activity is launched with the
 * "isPay" extra, choosing an address finishes the screen and hands the chosen entry back to the
 * caller; without it, a tap only changes the default. The adapter, the load callbacks and the
 * click handlers all share one list, and a matching result from the add/edit screen triggers a
 * reload.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.adpter.AddressListAdapter;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.data.Response;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.DensityUtil;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddressListActivity extends BaseFoodActivity{

   private  ListView listview_home;
   private  PullToRefreshListView pulltorefresh_list;
   /**
    * Backing list owned by this activity and given to the adapter by reference, so every update
    * changes its contents in place and then notifies the adapter rather than replacing the list.
    */
   private  List<AddressList> addressLists;
   private  View view=null;
   private  AddressListAdapter addressListAdapter;
    private Button btn_add_address;
    /**
     * Read once from the launching intent; when true, picking an address ends the activity with a
     * result instead of staying on the list.
     */
    private boolean isPay=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_address);
        FoodActivitesManager.pushStackActivity(this);
        initTitleBar();
        isPaySetAddress();
        // The list must exist before initView, because the adapter is built around this same
        // instance.
        addressLists=new ArrayList<AddressList>();
        initView();
    }
    private void isPaySetAddress(){
        isPay= getIntent().getBooleanExtra("isPay",false);
    }
    private void initView(){
        btn_add_address= (Button) findViewById(R.id.btn_add_address);
        pulltorefresh_list= (PullToRefreshListView) findViewById(R.id.pulltorefresh_list);
        // Only pull-down refresh is used: loadData sends no page number, and the whole address
        // list arrives in one response.
        pulltorefresh_list.setPullLoadEnabled(false);
        pulltorefresh_list.setScrollLoadEnabled(false);
        listview_home=pulltorefresh_list.getRefreshableView();
        listview_home.setDivider(getResources().getDrawable(R.drawable.line_width));
        // The divider drawable is stretched to 15 dp, converted to pixels for the device density.
        listview_home.setDividerHeight(DensityUtil.dip2px(this,15));
        listview_home.setHorizontalFadingEdgeEnabled(false);
        listview_home.setVerticalFadingEdgeEnabled(false);
        listview_home.setScrollingCacheEnabled(false);
        listview_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int positon, long id) {
                // isDefault is a string flag, and "1" marks the current default, so no server call
                // is needed before the row is returned (returning happens only in pay mode).
                if(addressLists.get(positon).getIsDefault().equals("1")){
                    returnPayAddress(positon);
                }else{
                    loadDefaultAddress(positon);
                }
            }
        });
        pulltorefresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        addressListAdapter=new AddressListAdapter(addressLists, this);
        listview_home.setAdapter(addressListAdapter);
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add/edit screen's result comes back through onActivityResult, which reloads
                // this list.
                FoodActivitesManager.toEditAddAddress(AddressListActivity.this,false,null,false);
            }
        });
        showLoading();
        // The first load runs straight away at creation; a pull-down calls loadData again.
        loadData();
    }

    public void initTitleBar() {
        mTitleBar = (BaseTitlebar)findViewById(R.id.title_bar);
        mTitleBar.setTitle("地址管理");
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /*加载数据*/
    private  void loadData(){
        // Fetches every address for the current user id. A non-empty result replaces the rows,
        // while an empty or missing result clears them and shows the empty message.
        AnsyRequestParams ansyRequestParams=new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        String url=ansyRequestParams.getAddressList();
        PrintMessage.printLog("地址:"+url);
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                hideLoading();
                // The list is made visible again here because a failed load on an empty list hides
                // it.
                pulltorefresh_list.setVisibility(View.VISIBLE);
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
                String str=new String(bytes);
                PrintMessage.printLog("成功："+str);
                Type type=new TypeToken<Response<AddressList>>(){}.getType();
                Gson gson=new Gson();
                Response<AddressList> resp=gson.fromJson(str,type);
                List<AddressList> addressList=resp.getResult();
                if(addressList!=null&&addressList.size()>0){
                    addressLists.clear();
                    addressLists.addAll(addressList);
                    addressListAdapter.notifyDataSetChanged();
                }else{
                    // Old rows are cleared even when nothing comes back, so addresses deleted on
                    // the server disappear after a refresh.
                    addressLists.clear();
                    addressListAdapter.notifyDataSetChanged();
                    setEmptyTitle(getResources().getString(R.string.address_no_have));
                    dataEmpty();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                PrintMessage.printLog("失败："+i);
                hideLoading();
                pulltorefresh_list.onPullDownRefreshComplete();
                pulltorefresh_list.onPullUpRefreshComplete();
               // On failure the rows already shown are kept; the list is hidden and the empty
               // message is shown only when nothing has been loaded yet.
               if(addressLists.size()==0){
                   pulltorefresh_list.setVisibility(View.GONE);
                   setEmptyTitle(getResources().getString(R.string.address_no_have));
                   dataEmpty();
               }
            }
        });
    }
    /**
     * Asks the server to make the tapped address the default, then mirrors that change locally.
     * For example, with three rows and position 2 tapped, a "200" status leaves the flags as "0",
     * "0", "1" and, in pay mode, returns row 2.
     */
    private void loadDefaultAddress(final int positon){
        showLoading();
        AnsyRequestParams ansyRequestParams=new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        ansyRequestParams.put("addressId", addressLists.get(positon).getAddressId());
        String url=ansyRequestParams.getUserDefaultAddress();
        PrintMessage.printLog("地址:"+url);
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideLoading();
                    String str=new String(bytes);
                    PrintMessage.printLog("成功："+str);
                    JSONObject jsonObject=new JSONObject(str);
                    // The status is read as the string "200" from the JSON body, separate from the
                    // HTTP code that reached onSuccess.
                    if(jsonObject.getString("status").equals("200")){
                        for(int ii=0;ii< addressLists.size();ii++){
                            if(ii==positon){
                                addressLists.get(ii).setIsDefault("1");
                            }else{
                                addressLists.get(ii).setIsDefault("0");
                            }
                        }
                        addressListAdapter.notifyDataSetChanged();
                        returnPayAddress(positon);
                    }else{
                        FoodUtils.showMsg(AddressListActivity.this,"设置默认地址失败");
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or has no status field, ends up here and is only
                    // printed; the loading view was already hidden at the start of the try.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                PrintMessage.printLog("失败："+i);
                hideLoading();
            }
        });
    }
    /**
     * Acts only in pay mode: it puts the address at the given index in a Bundle under "address",
     * adds that bundle as the "bundle" extra, sets REQUEST_CODE_ADDEDIT_ADDRESS as the result code
     * and finishes.
     */
    private void returnPayAddress(int postion){
      if(isPay){
          Intent intent=new Intent();
          Bundle bundle=new Bundle();
          bundle.putSerializable("address",addressLists.get(postion));
          intent.putExtra("bundle",bundle);
          setResult(FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS,intent);
          finish();
      }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager's stack, pairing with the push in onCreate.
        FoodActivitesManager.popStackActivity(this);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The match is on resultCode, not requestCode, so any returning screen that sets this code
        // causes a reload.
        if(resultCode==FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS){
            loadData();
        }
    }
}
