/*
 * Builds the home screen: a pull-to-refresh list of goods, an optional banner slider above it, and
 * a category filter popup. loadData fetches page currentPage for categoryId: page 1 replaces the
 * list and later pages append to it. loadTopData fetches banner topics, and bannerInit rebuilds or
 * removes the header from them. isBanner records whether that header is attached, which shifts
 * tapped list positions by one. A filter choice, a pull-down or a tap on the empty view resets to
 * page 1 and reloads, and tapping an item hands the loaded list and page to the detail screen.
 */
package com.dalranor.xunshizheshuo.business.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.adpter.IndexListAdapter;
import com.dalranor.xunshizheshuo.business.base.FoodCommonFragment;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.data.BannerGoodsPicList;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.data.Response;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.popwindow.FilterPopDialog;
import com.dalranor.xunshizheshuo_lib.ShareYoumeng;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class HomeFm extends FoodCommonFragment implements BaseSliderView.OnSliderClickListener,ShareYoumeng.ShareStateMessage{
	private View view=null;
	private IndexListAdapter indexListAdapter;// 列表数据适配器
	private PullToRefreshListView pulltorefresh_list;// 拉动更新
	private int currentPage = 1;// 当前页码
	/**
	 * Shared by the list adapter and the detail launch, so the detail pager sees exactly the items
	 * loaded here.
	 */
	private ArrayList<GroupOpenList> groupOpenList;// 分组列表
	private ListView listview_home;
	private SliderLayout bannerSlider;
	private RelativeLayout banner;
	private View bannerHead;
	private List<BannerGoodsPicList> topicVoModels;
	/**
	 * Category sent with every goods request; 0 is used until the filter picks another.
	 */
	private int categoryId=0;//默认为全部
	/**
	 * True only while the banner header is attached as list position 0.
	 */
	private boolean isBanner=false;
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fm_home, container,false);
		super.configView(view, "寻食者说");
		// The title bar's back button opens the category popup instead. Categories load first only
		// when the popup's list exists but is empty.
		mTitleBar.setBackButton(R.drawable.icon_catagory, new View.OnClickListener() {
			public void onClick(View v) {
				//获取到分类主题
				if (
						mPopDialog.goodKindVoModels!=null&&mPopDialog.goodKindVoModels.size()==0
						) {
					mPopDialog.loadCategory();
				}
				mPopDialog.showAtTop(v);
			}
		});
		groupOpenList = new ArrayList<GroupOpenList>();
		initFindView();
		// Goods and banner are requested at once, and either reply may arrive first.
		showLoading();
		//加载普通数据
		loadData(true);
		//轮播数据
		lazyLoad();
		initFilter();
		return view;
	}
	private void initFindView()
	{
		// Inflated without a parent because it is added later as a list header.
		bannerHead=LayoutInflater.from(mFragmentActivity).inflate(R.layout.item_banner_head, null);
		pulltorefresh_list=(PullToRefreshListView) view.findViewById(R.id.pulltorefresh_list);
		pulltorefresh_list.setPullLoadEnabled(false);
		pulltorefresh_list.setScrollLoadEnabled(true);
		listview_home = pulltorefresh_list.getRefreshableView();
		listview_home.setDivider(null);
		listview_home.setHorizontalFadingEdgeEnabled(false);
		listview_home.setVerticalFadingEdgeEnabled(false);
		listview_home.setScrollingCacheEnabled(false);
		
		bannerSlider=(SliderLayout) bannerHead.findViewById(R.id.slider);
		banner=(RelativeLayout) bannerHead.findViewById(R.id.banner);
		bannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
		bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom); //设置指示器位置
		bannerSlider.setCustomIndicator((PagerIndicator) bannerHead.findViewById(R.id.custom_indicator)); 
		pulltorefresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulltorefresh_list.setHasMoreData(true);
				// A pull-down starts again from page 1 and reloads both goods and banner. The
				// banner call passes false, so the slider keeps its position and timing.
				currentPage = 1;
				loadData(true);
				loadTopData(false);
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up asks for the next page, and the failure handler takes this step back.
				currentPage += 1;
				loadData(false);
			}
		});
		listview_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				MobclickAgent.onEvent(mFragmentActivity, mFragmentActivity.getResources().getString(R.string.dalranor_001));
				// With the banner attached the header takes position 0, so tapping position 3
				// opens item 2. currentPage is passed so the detail pager continues after the last
				// loaded page.
				if (isBanner) {
					FoodActivitesManager.toHomeDetail(mFragmentActivity, groupOpenList, currentPage, postion - 1, categoryId, false);
				}else
				FoodActivitesManager.toHomeDetail(mFragmentActivity, groupOpenList, currentPage, postion, categoryId, false);
			}
		});
		indexListAdapter = new IndexListAdapter(groupOpenList, mFragmentActivity);
		listview_home.setAdapter(indexListAdapter);
	}
	
	//设置轮播图
	private void bannerInit(List<BannerGoodsPicList> topicVoModels,boolean isLoading){
		this.topicVoModels=topicVoModels;
		// A null or empty topic list drops the header, and taps then map to item indexes directly.
		if (topicVoModels==null||topicVoModels.size()==0) {
			isBanner=false;
			listview_home.removeHeaderView(bannerHead);
			return ;
		}
		isBanner=true;
		bannerSlider.removeAllSliders();
		// Removes the header before adding it, so a repeated banner load never attaches it twice.
		listview_home.removeHeaderView(bannerHead);
		listview_home.addHeaderView(bannerHead);
		banner.setVisibility(View.VISIBLE);
		for (int i = 0; i < topicVoModels.size(); i++) {
			TextSliderView textSliderView = new TextSliderView(mFragmentActivity);
			textSliderView.description("")
			.image(topicVoModels.get(i).getImgUrl())
			.setScaleType(BaseSliderView.ScaleType.Fit)
			.setOnSliderClickListener(this);
			textSliderView.bundle(new Bundle());
			// Stores the slide's index so onSliderClick can find its topic model.
			textSliderView.getBundle().putInt("extra", i);
			bannerSlider.addSlider(textSliderView);
		}
		// Only the first load resets to slide 0 and sets the 3000 ms duration; refreshes leave the
		// running slider alone.
		if (isLoading) {
			bannerSlider.setCurrentPosition(0);
			bannerSlider.setDuration(3000);
		}
	}
	@Override protected void lazyLoad()
	{
		loadTopData(true);
	}
	
	//加载首页数据
	private void loadData(final boolean isRefresh) {
		AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
		ansyRequestParams.put("page", currentPage);
		ansyRequestParams.put("categoryId", categoryId);
		String url = ansyRequestParams.getHomeUrl();
		PrintMessage.printLog("地址:"+url+"?"+ansyRequestParams.toString());
		HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				pulltorefresh_list.setVisibility(View.VISIBLE);
				pulltorefresh_list.onPullDownRefreshComplete();
				pulltorefresh_list.onPullUpRefreshComplete();
				String str = new String(responseBody);
				PrintMessage.printLog("成功：" + str);
				Type type = new TypeToken<Response<GroupOpenList>>() {
				}.getType();
				Gson gson = new Gson();
				Response<GroupOpenList> resp = gson.fromJson(str, type);
				// 请求成功，Data数据就是对象的集合
				List<GroupOpenList> openListsCurrent = resp.getResult();
				// Page 1 is a fresh result, so it replaces rather than extends the list.
				if (currentPage == 1)
					groupOpenList.clear();
				if (openListsCurrent != null && openListsCurrent.size() > 0) {
					groupOpenList.addAll(openListsCurrent);
					indexListAdapter.notifyDataSetChanged();
					// The banner header that dataEmpty hid shows again above the goods.
					bannerHead.setVisibility(View.VISIBLE);
					if (isRefresh) {
						listview_home.setSelection(0);
					}
				} else if (openListsCurrent != null && (openListsCurrent.size() != 0 || groupOpenList.size() != 0))
					pulltorefresh_list.setHasMoreData(false);
				else {
					indexListAdapter.notifyDataSetChanged();
					setEmptyTitle("暂无数据，请更换网络");
					dataEmpty();
				}
			}
			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				PrintMessage.printLog("失败：" + statusCode);
				// Steps back from a failed next page so it is retried, but never goes below page
				// 1.
				if (currentPage > 1)
					currentPage -= 1;
				hideLoading();
				pulltorefresh_list.onPullDownRefreshComplete();
				pulltorefresh_list.onPullUpRefreshComplete();
				// Items already on screen stay visible after a failure; only a list that is still
				// empty is swapped for the empty view.
				if (groupOpenList.size() == 0) {
					pulltorefresh_list.setVisibility(View.GONE);
					setEmptyTitle("暂无数据，请更换网络");
					dataEmpty();
				}
			}
		});
	}
	
	//加载轮播图Banner
	private void loadTopData(final boolean isRefresh) {
		AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
		String url = ansyRequestParams.getTopic();
		PrintMessage.printLog("地址:"+url);
		HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				PrintMessage.printLog("成功：" + str);
				Type type = new TypeToken<Response<BannerGoodsPicList>>() {
				}.getType();
				Gson gson = new Gson();
				Response<BannerGoodsPicList> resp = gson.fromJson(str, type);
				List<BannerGoodsPicList> bannerGoodsPicLists = resp.getResult();
				bannerInit(bannerGoodsPicLists,isRefresh);
			}
			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				PrintMessage.printLog("失败：" + statusCode);
			}
		});
	}
	@Override public void onSliderClick(BaseSliderView slider)
	{
		int position=slider.getBundle().getInt("extra");
		// Topic type 0 opens the detail pager with a list built from this banner at page 1,
		// position 0, category 0 and the single-goods flag. Type 2 opens the topic's business link
		// as a web page, and other types do nothing.
		if (topicVoModels.get(position).getTopicType()==0) {
			FoodActivitesManager.toHomeDetail(mFragmentActivity, FoodActivitesManager.getBannerOpenList(topicVoModels.get(position)), 1, 0, 0, true);
		}else if (topicVoModels.get(position).getTopicType()==2) {
			FoodActivitesManager.toWebIntroduce(mFragmentActivity, "活动详情", topicVoModels.get(position).getBusinessLink());
		}
	}
	
	
	private void initFilter() {
		mPopDialog = new FilterPopDialog(mFragmentActivity);
		mPopDialog.registerFilter(this);
	}
	private FilterPopDialog mPopDialog;

	@Override
	public void onFilterResult(Bundle _bundle) {
		super.onFilterResult(_bundle);
		String resultData=_bundle.getString("goodCode");
		// A code such as "5:Name" sets categoryId 5 and the title "Name". Without a colon the
		// category stays as it was, but the list still reloads from page 1.
		if (resultData.contains(":")) {
			String[] result=resultData.split(":");
			categoryId=Integer.valueOf(result[0]);
			mTitleBar.setTitle(result[1]);
		}
		currentPage=1;
		pulltorefresh_list.setHasMoreData(true);
		showLoading(getResources().getColor(R.color.white));
		loadData(true);
	}

	@Override
	protected void emptyClick() {
		showLoading();
		loadData(true);
	}
	@Override public void shareScuess()
	{
		
	}
	@Override public void shareFailure()
	{
		
	}
	@Override
	protected void dataEmpty() {
		super.dataEmpty();
		// Hides the banner together with the list when the empty state shows; a non-empty goods
		// reply shows it again.
		bannerHead.setVisibility(View.GONE);
	}
	@Override public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(getResources().getString(R.string.umeng_index_home));
		// Stops the slider cycling while the screen is not visible; onResume starts it again.
		bannerSlider.stopAutoCycle();
	}
	@Override public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(getResources().getString(R.string.umeng_index_home));
		bannerSlider.startAutoCycle();
	}
	
}
