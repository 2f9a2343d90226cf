/*
 * Shows a swipeable pager of goods details, seeded from the goods list, page number, position,
 * category id and single-goods flag carried by the launching intent. Swiping onto the last item
 * with no request pending fetches the next page for the same category. The results are appended to
 * the shared list and the adapter is refreshed, and a failed fetch rolls the page counter back.
 * Sharing and activity results go to the page fragment at the current position, found through
 * mPageReferenceMap. The activity registers with FoodActivitesManager in onCreate and unregisters
 * in onDestroy.
 */
package com.dalranor.xunshizheshuo.business.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.business.base.HomeDetailBaseActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.data.Response;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomeDetailsActivity extends HomeDetailBaseActivity implements ViewPager.OnPageChangeListener {
	
	
	private List<GroupOpenList> groupOpenLists;
	protected MyAdapter mAdapter;
	/**
	 * Page of the last batch fetched; it starts from the caller's page, so the next fetch
	 * continues where the list screen stopped.
	 */
	private int currentPage;// 当前数据所在页
	/**
	 * True while no fetch is in flight; onPageSelected clears it before a request and both
	 * callbacks set it again, so repeated swipes cannot start a second request.
	 */
	private boolean isLoadFinish = true;// 设置一下标记判断网络是否在加载
	private int currentPotion;// 当前数据所在位置
	private int coatagoryid;
	/**
	 * When true the pager never fetches more pages and shows only the items it was given.
	 */
	private boolean isOneGoods;
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FoodActivitesManager.pushStackActivity(this);
		groupOpenLists = new ArrayList<GroupOpenList>();
		// Copies the intent's items into a list this activity owns and appends to. The caller must
		// always pass "open_list", because addAll cannot take a missing extra.
		groupOpenLists.addAll(getOpenList());
		currentPage = getCurrentPage();
		currentPotion = getCurrentPostion();
		coatagoryid = getCatagoryid();
		isOneGoods = getOneGoods();
		initView();
	}
	private void initView() {
		mAdapter = new MyAdapter(getSupportFragmentManager(), groupOpenLists, mPager);
		mPager.setAdapter(mAdapter);
		mPager.setSaveEnabled(false);
		mPager.getAdapter().notifyDataSetChanged();
		mPager.setOnPageChangeListener(this);
		// Opens on the item the user tapped rather than on item 0.
		mPager.setCurrentItem(currentPotion);
	}
	
	@Override protected void onDestroy()
	{
		super.onDestroy();
		FoodActivitesManager.popStackActivity(this);
	}
	@Override public void onBackPressed()
	{
		this.finish();
	}
	
	// 获取数据
	private int getCurrentPage() {
		return getIntent().getIntExtra("open_currentpage", 0);
	}
	// 获取数据
	private int getCatagoryid() {
		return getIntent().getIntExtra("open_catagoryid", 0);
	}
	// 获取数据
	private boolean getOneGoods() {
		return getIntent().getBooleanExtra("open_one_goods", false);
	}
	
	
	// 获取数据
	@SuppressWarnings("unchecked") private List<GroupOpenList> getOpenList() {
		return (List<GroupOpenList>) getIntent().getSerializableExtra("open_list");
	}
	// 获取数据
	private int getCurrentPostion() {
		return getIntent().getIntExtra("open_postion", 0);
	}
	
	
	
	@Override public void onPageScrollStateChanged(int state) {
		
	}
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override public void onPageSelected(int position) {
		currentPotion = position;
		// Stores the position back into the intent, so a later read of "open_postion" matches the
		// page on screen.
		getIntent().putExtra("open_postion", position);
		PrintMessage.printLog("大小:"+groupOpenLists.size()+"当前位置："+position);
		// For example, with 10 items, selecting position 9 while idle raises currentPage and
		// loads; selecting 9 again before the reply arrives does nothing.
		if (!isOneGoods&&position == groupOpenLists.size() - 1&&isLoadFinish) {
			//当加载完所有数据后再进行加载
			isLoadFinish = false;
			currentPage++;
			loadData();
		}
	}
	private void loadData() { 
		AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
		ansyRequestParams.put("page", currentPage);
		ansyRequestParams.put("categoryId", coatagoryid);
		String url = ansyRequestParams.getHomeUrl();
		PrintMessage.printLog("地址:"+url);
		HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				PrintMessage.printLog("成功：" + str);
				Type type = new TypeToken<Response<GroupOpenList>>() {
				}.getType();
				Gson gson = new Gson();
				Response<GroupOpenList> resp = gson.fromJson(str, type);
				// 请求成功，Data数据就是对象的集合
				List<GroupOpenList> openListsCurrent = resp.getResult();
				// Appending to the same list the adapter holds makes the new items reachable by
				// swiping on past the old last item.
				groupOpenLists.addAll(openListsCurrent);
				mAdapter.notifyDataSetChanged();
				isLoadFinish = true;
			}
			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Undoes the increment from onPageSelected, so the next swipe to the end requests
				// the same page again.
				currentPage--;
				isLoadFinish = true;
			}
		});
	} 
	@Override protected void setShareContent()
	{
		super.setShareContent();
		// The share image, text and link come from the fragment showing the current position; only
		// the title is fixed.
		shareContent.setImageUrl(mPageReferenceMap.get(currentPotion).getShareImg());
		shareContent.setContent(mPageReferenceMap.get(currentPotion).getShareDesc());
		shareContent.setTitle("寻食者说");
		shareContent.setUrl(mPageReferenceMap.get(currentPotion).getShareUrl());
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the fragment at the current position only.
		mPageReferenceMap.get(currentPotion).onActivityResult(requestCode, resultCode, data);
	}
	
}
