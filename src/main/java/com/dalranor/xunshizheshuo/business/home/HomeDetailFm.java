/*
 * Shows the detail page of one group-buy item, taken as a GroupOpenList from the fragment
 * arguments, in a pull-to-refresh list whose header holds the image banner, title, price and state
 * and whose footer holds an HTML description and a play button. Loading starts from lazyLoad or
 * the pull-down gesture; loadData fetches the detail by id, stores it in groupOngoingLists, then
 * updataUiView fills the views and the ongoing-group rows and bannerInit rebuilds the slides. Buy
 * buttons and list rows go through setAfterLoginActionListener1, which runs the action at once
 * when logged in, or parks it until onActivityResult reports the login. onDestroyView cancels
 * requests and releases the views.
 */
package com.dalranor.xunshizheshuo.business.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.adpter.OngoingListAdapter;
import com.dalranor.xunshizheshuo.business.base.BaseFoodFragment;
import com.dalranor.xunshizheshuo.business.base.FoodCommonFragment;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.LineOutIncdictor;
import com.dalranor.xunshizheshuo.data.GoodsPicList;
import com.dalranor.xunshizheshuo.data.GroupBuyingList;
import com.dalranor.xunshizheshuo.data.GroupOngoingList;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 精选美食点击详情
 * **/
public class HomeDetailFm extends FoodCommonFragment implements BaseSliderView.OnSliderClickListener,View.OnClickListener {

    /**
     * Backing list shared with ongoingListAdapter; when the detail has no ongoing groups it holds
     * a single empty GroupBuyingList, so it is never empty after the first response.
     */
    private List<GroupBuyingList> buyingLists;
    private Button btn_group_buy,btn_self_buy;
    private PullToRefreshListView pulltorefresh_list;
    private ListView listview_home;
    private View view=null;
    private SliderLayout bannerSlider;
    /**
     * Latest parsed detail; null before the first successful response and again after
     * onDestroyView, which is why every click path checks it before use.
     */
    private GroupOngoingList groupOngoingLists;
    private OngoingListAdapter ongoingListAdapter;
    private View bannerHead,viewFoot;
    private int currentPage;

    private TextView tv_title,
                      tv_current_price,
                      tv_success,
                      tv_mail,
                      tv_group_people,
                      tv_state,
                      tv_ongoing_group;

    private WebView tv_group_detail;

    private LinearLayout line_group_detail;

    private  LineOutIncdictor lineOutIncdictor;

    private Button btn_play;

    private GroupOpenList groupOpenList;

    /**
     * Share data copied from each detail response in updataUiView; null until the first response
     * arrives.
     */
    private  String shareUrl,shareDesc,shareImg;

    /**
     * Pending action saved when a click needs login; each such click replaces it, so only the most
     * recent one is replayed from onActivityResult.
     */
    private BaseFoodFragment.AfterLoginActionListener afterLoginListener1;


    /**
     * Arguments are written under "open_postion" and "open_data"; onCreateView reads the model
     * back from "open_data", so the model must be Serializable.
     */
    public static HomeDetailFm newInstance(int postion, GroupOpenList model) {
        HomeDetailFm fm=new HomeDetailFm();
        Bundle bundle = new Bundle();
        bundle.putInt("open_postion", postion);
        bundle.putSerializable("open_data", model);
        fm.setArguments(bundle);
        return fm;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fm_detail_open, container, false);
        // loadData reads this model's id as the request key, so the detail can only load once the
        // arguments carry a model.
        groupOpenList=(getArguments() != null)?(GroupOpenList)getArguments().getSerializable("open_data"):null;
        mEmptyContainer= (ViewGroup) view.findViewById(R.id.emptyLayout);
        // buyingLists is created before initFindView because the adapter is built on it.
        // updataUiView refills this same list instance, so replacing it would detach it from the
        // adapter. groupOngoingLists stays null until the detail has arrived, so the buy buttons
        // do nothing before then.
        groupOngoingLists=null;
        buyingLists=new ArrayList<>();
        initFindView();

        // Schedules the base class's LOAD_DATA runnable 500 ms later; onDestroyView removes it so
        // it cannot fire after the view is gone.
        handler.postDelayed(LOAD_DATA,500);
        return view;
    }

    @Override
    protected void lazyLoad() {
        showLoading();
        loadData(true);
    }

    /**
     * view初始化
     *
     * */
    private void  initFindView(){
        // Header and footer are inflated without a parent because the ListView attaches them
        // itself below.
        bannerHead= LayoutInflater.from(mFragmentActivity).inflate(R.layout.item_detail_banner_head, null);//头部广告栏
        viewFoot=LayoutInflater.from(mFragmentActivity).inflate(R.layout.item_detail_banner_footbar, null);//底部数据
        pulltorefresh_list=(PullToRefreshListView) view.findViewById(R.id.pulltorefresh_list);
        listview_home=pulltorefresh_list.getRefreshableView();
        // Added before setAdapter, and the header takes list position 0, so adapter row i appears
        // at position i+1; the row click handler relies on this offset.
        listview_home.addHeaderView(bannerHead);
        listview_home.addFooterView(viewFoot);
        listview_home.setDivider(null);
        // Only pull-down refresh is used; pull-up and scroll loading are switched off, which is
        // why onPullUpToRefresh is left empty.
        pulltorefresh_list.setPullLoadEnabled(false);
        pulltorefresh_list.setScrollLoadEnabled(false);
        listview_home.setHorizontalFadingEdgeEnabled(false);
        listview_home.setVerticalFadingEdgeEnabled(false);
        listview_home.setScrollingCacheEnabled(false);
        tv_state=(TextView)bannerHead.findViewById(R.id.tv_state);
        tv_title=(TextView)bannerHead.findViewById(R.id.tv_title);
        tv_ongoing_group=(TextView)bannerHead.findViewById(R.id.tv_ongoing_group);
        tv_current_price=(TextView)bannerHead.findViewById(R.id.tv_current_price);
        tv_success=(TextView)bannerHead.findViewById(R.id.tv_success);
        tv_mail=(TextView)bannerHead.findViewById(R.id.tv_mail);
        tv_group_people=(TextView)bannerHead.findViewById(R.id.tv_group_people);
        tv_group_detail=(WebView)viewFoot.findViewById(R.id.tv_group_detail);
        tv_group_detail.setFocusable(false);
        // The footer WebView renders the HTML description set in updataUiView; it is made
        // unfocusable so it does not take focus from the list.
        tv_group_detail.getSettings().setJavaScriptEnabled(true);
        btn_play=(Button)viewFoot.findViewById(R.id.btn_play);

         //listview事件监听
          pulltorefresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
              @Override
              public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                  loadData(false);
              }

              @Override
              public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                }
          });

          // The adapter holds the same buyingLists instance, so updataUiView only needs
          // clear/addAll plus notifyDataSetChanged.
          ongoingListAdapter=new OngoingListAdapter(buyingLists, mFragmentActivity);
          listview_home.setAdapter(ongoingListAdapter);
          btn_group_buy=(Button)view.findViewById(R.id.btn_group_buy);
          btn_self_buy=(Button)view.findViewById(R.id.btn_self_buy);

          bannerSlider=(SliderLayout)bannerHead.findViewById(R.id.slider);
          lineOutIncdictor= (LineOutIncdictor)viewFoot.findViewById(R.id.line_incditor);
          line_group_detail=(LinearLayout)viewFoot.findViewById(R.id.line_group_detail);

          lineOutIncdictor.setCurrentPage(1);
          bannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
          bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
          bannerSlider.setCustomIndicator((PagerIndicator) bannerHead.findViewById(R.id.custom_indicator));
          btn_group_buy.setOnClickListener(this);
          btn_self_buy.setOnClickListener(this);
          btn_play.setOnClickListener(this);

        listview_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                      @Override
                      public void onItemClick(AdapterView<?> parent, View view, final int postion, long id) {
                          // header and footer rows have no matching list entry
                          if (postion < 1 || postion > buyingLists.size()) {
                              return;
                          }
                          // Joining an ongoing group requires login; position-1 maps the list
                          // position back to buyingLists, e.g. position 3 selects
                          // buyingLists.get(2) and passes its group order id with IS_GROUP_JOIN.
                          setAfterLoginActionListener1(mFragmentActivity, new AfterLoginActionListener() {
                              @Override
                              public void action(AfterLoginActionStatus status) {
                                  if (status != AfterLoginActionStatus.UNLOGINED) {
                                      if (null!=groupOngoingLists){
                                          MobclickAgent.onEvent(mFragmentActivity, mFragmentActivity.getResources().getString(R.string.dalranor_004));
                                          FoodActivitesManager.toPay(mFragmentActivity, groupOngoingLists.getGroupId(), FoodConf.IS_GROUP_JOIN,buyingLists.get(postion-1).getGroupOrderId());
                                      }
                                  }
                              }
                          });
                      }
                  });
    }
    /***
     * 图片轮播初始化
     **/
     private void bannerInit(List<GoodsPicList> goodsPicLists, boolean isLoading){
         // A null or empty picture list leaves the existing slides in place instead of clearing
         // the banner.
         if(null==goodsPicLists||goodsPicLists.size()==0){
             return;
         }
         // Old slides are removed first so a refresh does not append a second copy of every image.
         bannerSlider.removeAllSliders();
         for (int i=0;i<goodsPicLists.size();i++){
             TextSliderView textSliderView = new TextSliderView(mFragmentActivity);
             textSliderView
                     .description("")
                     .image(goodsPicLists.get(i).getImgUrl())
                     .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                     .setOnSliderClickListener(this);
             // Each slide stores its index under "extra"; onSliderClick reads it back to open the
             // large-image view at the same picture.
             textSliderView.bundle(new Bundle());
             textSliderView.getBundle()
                     .putInt("extra", i);
             bannerSlider.addSlider(textSliderView);
         }
         if (isLoading){
             bannerSlider.setCurrentPosition(0);
             bannerSlider.setDuration(3000);
         }
     }

    /**
     * 取网络数据
     *
     * **/
    private void loadData(final boolean isLoad){
        // The detail request carries only the item id; the URL comes from the params object.
        AnsyRequestParams ansyRequestParams=new AnsyRequestParams();
        ansyRequestParams.put("id",groupOpenList.getId());
        String url=ansyRequestParams.getGoodsDetail();
        PrintMessage.printLog("商品详情url:" + url + "?" + ansyRequestParams.toString());
        // HttpUtil.get runs asynchronously; the handler's callbacks update the views once the
        // response arrives.
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The loading view and the refresh indicators are cleared before parsing, so
                    // they clear even if parsing throws.
                    hideLoading();
                    pulltorefresh_list.onPullDownRefreshComplete();
                    pulltorefresh_list.onPullUpRefreshComplete();
                    String json=new String(responseBody);
                    PrintMessage.printLog("商品详情:"+json);
                    //解析json
                    Type type=new TypeToken<Response2<GroupOngoingList>>(){}.getType();
                    Gson gson=new Gson();
                    Response2<GroupOngoingList> response2=gson.fromJson(json, type);
                    // The result may be null. In that case the UI, the banner and the data they
                    // were drawn from stay as they were.
                    if (null!=response2.getResult()){
                        groupOngoingLists=response2.getResult();
                        updataUiView(groupOngoingLists);
                        bannerInit(groupOngoingLists.getGoodsPicList(),isLoad);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try{
                    // On failure the loading view and the pull-down indicator are cleared but
                    // groupOngoingLists and the shown data are left untouched.
                    hideLoading();
                    pulltorefresh_list.onPullDownRefreshComplete();
                    String json=new String(responseBody);
                    PrintMessage.printLog("商品详情失败:"+json);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *界面数据显示
     *
     * @param groupOngoingLists 数据实体
     * **/
    private void updataUiView(GroupOngoingList groupOngoingLists){

        // With ongoing groups the rows are replaced by the server list; without them a single
        // placeholder row is shown, the adapter is told there is no data and the "ongoing group"
        // label is hidden.
        if (null!=groupOngoingLists.getGroupBuyingList()&&groupOngoingLists.getGroupBuyingList().size()>0){
            tv_ongoing_group.setVisibility(View.VISIBLE);
            buyingLists.clear();
            buyingLists.addAll(groupOngoingLists.getGroupBuyingList());
            ongoingListAdapter.setHaveData(true);
            ongoingListAdapter.notifyDataSetChanged();
        }else{
            buyingLists.clear();
            tv_ongoing_group.setVisibility(View.GONE);
            GroupBuyingList groupOngoing=new GroupBuyingList();
            buyingLists.add(groupOngoing);
            ongoingListAdapter.setHaveData(false);
            ongoingListAdapter.notifyDataSetChanged();
        }
        // Share fields are refreshed on every response so the getters return the latest values.
        setShareUrl(groupOngoingLists.getShareLink());
        setShareImg(groupOngoingLists.getShareImg());
        setShareDesc(groupOngoingLists.getShareDesc());
        tv_title.setText(groupOngoingLists.getTitle());
        tv_current_price.setText("¥"+groupOngoingLists.getGroupPrice());
        tv_success.setText(groupOngoingLists.getGroupSuccess()+groupOngoingLists.getUnit()+"已售");
        // A post fee of 0 shows the free-shipping label; any other value is shown with a yuan
        // sign, e.g. 8 gives "邮费：¥8".
        if (groupOngoingLists.getPostFee()==0){
            tv_mail.setText("【包邮】");
        }else{
            tv_mail.setText("邮费："+"¥"+groupOngoingLists.getPostFee());
        }

        // Status "3", "0" and "4" each show a badge with its own text and background, gray out
        // both buy buttons and make them unclickable; any other status only hides the badge.
        if (groupOngoingLists.getStatus().equals("3")){
            tv_state.setVisibility(View.VISIBLE);
            tv_state.setText("已抢光");
            tv_state.setBackgroundResource(R.drawable.shape_out_circle);
            btn_group_buy.setBackgroundResource(R.drawable.bg_border_all);
            btn_self_buy.setBackgroundResource(R.drawable.bg_border_all);
            btn_group_buy.setTextColor(getResources().getColor(R.color.group_gray_color));
            btn_self_buy.setTextColor(getResources().getColor(R.color.group_gray_color));
            btn_group_buy.setClickable(false);
            btn_self_buy.setClickable(false);
        }else if(groupOngoingLists.getStatus().equals("0")){
            tv_state.setVisibility(View.VISIBLE);
            tv_state.setText("已下架");
            tv_state.setBackgroundResource(R.drawable.shape_out_circle);
            btn_group_buy.setBackgroundResource(R.drawable.bg_border_all);
            btn_self_buy.setBackgroundResource(R.drawable.bg_border_all);
            btn_group_buy.setTextColor(getResources().getColor(R.color.group_gray_color));
            btn_self_buy.setTextColor(getResources().getColor(R.color.group_gray_color));
            btn_group_buy.setClickable(false);
            btn_self_buy.setClickable(false);
        }else  if(groupOngoingLists.getStatus().equals("4")){
            tv_state.setVisibility(View.VISIBLE);
            tv_state.setText("即将开始");
            tv_state.setBackgroundResource(R.drawable.shape_wait_circle);
            btn_group_buy.setBackgroundResource(R.drawable.bg_border_all);
            btn_self_buy.setBackgroundResource(R.drawable.bg_border_all);
            btn_group_buy.setTextColor(getResources().getColor(R.color.group_gray_color));
            btn_self_buy.setTextColor(getResources().getColor(R.color.group_gray_color));
            btn_group_buy.setClickable(false);
            btn_self_buy.setClickable(false);
        }else{
            tv_state.setVisibility(View.GONE);
        }
        // Group size and both button labels are built by string concatenation, e.g. a group number
        // of 3 gives "3人团".
        tv_group_people.setText(groupOngoingLists.getGroupNumber()+"人团");
        // The description is HTML loaded with no base URL, so it is shown as given, with
        // JavaScript enabled in initFindView.
        tv_group_detail.loadDataWithBaseURL(null,groupOngoingLists.getDesc(), "text/html","utf-8",null);
        btn_group_buy.setText("立马开团|¥"+groupOngoingLists.getGroupPrice());
        btn_self_buy.setText("单独购买|¥"+groupOngoingLists.getOnePrice());
    }
    /**
     * 广告栏点击
     *
     * */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The slide index set in bannerInit selects the starting picture; the model's list is
        // copied into a new ArrayList before it is handed on.
        int postion=slider.getBundle().getInt("extra");
        ArrayList<GoodsPicList> goodsPicLists=new ArrayList<>();
        goodsPicLists.addAll(groupOngoingLists.getGoodsPicList());
        FoodActivitesManager.toBigImage(mFragmentActivity,goodsPicLists,postion);
    }
     /**事件监听**/
    @Override
    public void onClick(View v) {
        // All three buttons share this listener; the buy buttons go through the login gate, the
        // play button does not.
        switch (v.getId()){
            case R.id.btn_group_buy:
                setAfterLoginActionListener1(mFragmentActivity, new AfterLoginActionListener() {
                    @Override
                    public void action(AfterLoginActionStatus status) {
                        if (status != AfterLoginActionStatus.UNLOGINED) {
                            if (null!=groupOngoingLists){
                                MobclickAgent.onEvent(mFragmentActivity, mFragmentActivity.getResources().getString(R.string.dalranor_002));
                                // Opening a new group passes 0 as the group order id, while
                                // joining from a row passes that row's id.
                                FoodActivitesManager.toPay(mFragmentActivity, groupOngoingLists.getGroupId(), FoodConf.IS_GROUP_OPEN, 0);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_self_buy:
                setAfterLoginActionListener1(mFragmentActivity, new AfterLoginActionListener() {
                    @Override
                    public void action(AfterLoginActionStatus status) {
                        if (status != AfterLoginActionStatus.UNLOGINED) {
                            if (null!=groupOngoingLists){
                                FoodActivitesManager.toPay(mFragmentActivity, groupOngoingLists.getGroupId(), FoodConf.IS_GROUP_SELf, 0);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_play:
                // The play rules page opens only once the detail has loaded and carries play text.
                if (null != groupOngoingLists && null != groupOngoingLists.getPlayDesc()) {
                    FoodActivitesManager.toWebIntroduce(mFragmentActivity, "拼团玩法", groupOngoingLists.getPlayDesc());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Detaches the background drawable's callback, removes all child views and drops the drawing
     * cache of the given layout.
     */
    private void unbindDrawables(RelativeLayout view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        view.removeAllViews();
        if(view!=null){
            view.destroyDrawingCache();
        }
    }


    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }


    /**
     * 登录跳转
     */
    public void setAfterLoginActionListener1(Context context,
                                            AfterLoginActionListener listener) {
        // When logged in the action runs synchronously with LOGINED; otherwise it is saved and the
        // login screen is opened, and onActivityResult decides whether it runs.
        if (UserInfoModel.getInstance().isLogin()) {
            listener.action(AfterLoginActionStatus.LOGINED);
        } else {
            afterLoginListener1 = listener;
            FoodActivitesManager.toLogin(mFragmentActivity);
        }
    }
    /***
     * 回退监听
     * **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled, and only if an action is pending and the user is now
        // logged in; a result code equal to REQUEST_CODE_LOGIN gives AFTERLOGIN, anything else
        // gives UNLOGINED, which every listener here ignores.
        if (requestCode == FoodConf.REQUEST_CODE_LOGIN) {
            if (afterLoginListener1 != null) {
                if (UserInfoModel.getInstance().isLogin()) {
                    if (resultCode == FoodConf.REQUEST_CODE_LOGIN) {
                        afterLoginListener1
                                .action(AfterLoginActionStatus.AFTERLOGIN);
                    } else {
                        afterLoginListener1
                                .action(AfterLoginActionStatus.UNLOGINED);
                    }
                }
            }
        }
    }

    /**
     * 停止图片轮播
     *
     * **/
    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner's automatic cycling while the fragment is not in the foreground.
        bannerSlider.stopAutoCycle();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // Cancels the client's outstanding requests and the delayed load before the views
            // below are released and their fields nulled.
            HttpUtil.getClient().cancelAllRequests(true);
            handler.removeCallbacks(LOAD_DATA);
            // The cast assumes the inflated root of fm_detail_open is a RelativeLayout; the try
            // block logs any exception instead of crashing.
            unbindDrawables((RelativeLayout)view);
            pulltorefresh_list.removeAllViews();
            line_group_detail.removeAllViews();
            pulltorefresh_list.destroyDrawingCache();
            tv_group_detail.stopLoading();
            tv_group_detail.destroyDrawingCache();
            // The WebView is stopped and destroyed here, and its field is set to null afterwards
            // so it is not used again.
            tv_group_detail.destroy();
            SliderAdapter adpter = bannerSlider.getmSliderAdapter();
            // Clears the bitmap from each slide's ImageView; the loop stops at the first slide
            // with no target view, no BitmapDrawable or no bitmap, so later slides are then left
            // as they are.
            for(int i=0;i<adpter.getCount();i++){
                TextSliderView textSliderView=(TextSliderView)adpter.getSliderView(i);
                ImageView imageView = textSliderView.getTarget();
                if(imageView==null){
                    break;
                }
                Drawable d = imageView.getDrawable();
                if(d!=null && d instanceof BitmapDrawable){
                    Bitmap bmp = ((BitmapDrawable)(d)).getBitmap();
                    if(bmp!=null){
                        imageView.setImageBitmap(null);
                        d.setCallback(null);
                    }else{
                        break;
                    }
                }else{
                    break;
                }
            }
            // Slides are removed and the detail and view fields are nulled so the released views
            // and model are not reached from this fragment.
            bannerSlider.removeAllSliders();
            groupOngoingLists=null;
            bannerSlider=null;
            pulltorefresh_list=null;
            tv_group_detail=null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
