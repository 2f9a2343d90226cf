/*
 * Central place for screen navigation and a static record of open activities. Callers push an
 * activity onto the stack, remove it by identity when done, and clearFinishActivity calls finish
 * on every one still recorded. The conversion helpers wrap a single order, banner or group detail
 * into a one-item list in the shape toHomeDetail takes. Each to... method builds an Intent with
 * fixed extra keys and starts its target screen. Methods that want a result cast the Context to
 * Activity, so they need an Activity, not an application context.
 */
package com.dalranor.xunshizheshuo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.home.BigImagePagerActivity;
import com.dalranor.xunshizheshuo.business.home.HomeDetailsActivity;
import com.dalranor.xunshizheshuo.business.home.HomePayActivity;
import com.dalranor.xunshizheshuo.business.home.HomePaySelfSuccessActivity;
import com.dalranor.xunshizheshuo.business.me.AddAddressActivity;
import com.dalranor.xunshizheshuo.business.me.AddressListActivity;
import com.dalranor.xunshizheshuo.business.me.BindWeixinActivity;
import com.dalranor.xunshizheshuo.business.me.CouponsListActivity;
import com.dalranor.xunshizheshuo.business.me.LoginPhoneActivity;
import com.dalranor.xunshizheshuo.business.me.LoginStartActivity;
import com.dalranor.xunshizheshuo.business.me.OrderDetailActivity;
import com.dalranor.xunshizheshuo.business.me.OrderListActivity;
import com.dalranor.xunshizheshuo.business.me.RegisterPhoneActivity;
import com.dalranor.xunshizheshuo.business.me.RegisterPhoneFinishActivity;
import com.dalranor.xunshizheshuo.business.me.ResetPasswordActivity;
import com.dalranor.xunshizheshuo.business.me.ShareCouponsActivity;
import com.dalranor.xunshizheshuo.business.me.SomeAdviceActivity;
import com.dalranor.xunshizheshuo.business.me.WebViewIntroduceActivity;
import com.dalranor.xunshizheshuo.business.spellgroup.GroupDetialActivity;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.data.BannerGoodsPicList;
import com.dalranor.xunshizheshuo.data.GoodsPicList;
import com.dalranor.xunshizheshuo.data.GroupDetail;
import com.dalranor.xunshizheshuo.data.GroupOpenList;
import com.dalranor.xunshizheshuo.data.GroupStartList;
import com.dalranor.xunshizheshuo.data.OrderDetail;
import com.dalranor.xunshizheshuo.data.ShareData;
import com.dalranor.xunshizheshuo.start.AndyViewPagerActivity;
import com.dalranor.xunshizheshuo.start.StartActivity;
import com.dalranor.xunshizheshuo.tabhome.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

public class FoodActivitesManager {

	/**
	 * Public and static, so it lives as long as the process and holds a reference to every pushed
	 * activity until that activity is popped.
	 */
	public static Stack<Activity> activities = new Stack<Activity>();

	/**
	 * Duplicates are skipped by equals, so pushing the same activity twice leaves one entry.
	 */
	public static void pushStackActivity(Activity activity) {
		if (!activities.contains(activity))
			activities.push(activity);
	}

	/**
	 * Returns the most recently pushed activity, or null when empty, instead of letting peek throw
	 * EmptyStackException.
	 */
	public static Activity peekStackActivity() {
		return activities.size() > 0 ? activities.peek() : null;
	}

	/**
	 * Removes the activity wherever it sits, not only from the top; returns it on success, or null
	 * if it was never pushed.
	 */
	public static Activity popStackActivity(Activity activity) {
		return activities.remove(activity) ? activity : null;
	}

	/**
	 * 结束所有活动
	 */
	public static void clearFinishActivity() {
		// Only calls finish and removes nothing here, so the entries stay on the stack until each
		// activity is popped.
		if (activities != null) {
			for (int i = 0; i < activities.size(); i++) {
				activities.get(i).finish();
			}
		}
	}
	/**
	 * 订单数据转为 进入大图集合
	 * @param model
	 * @return
     */
	public static ArrayList<GroupOpenList> getOrderGroupOpenList(OrderDetail model) {
		// For example, an order with groupId 7 yields a list of exactly one item whose id is 7 and
		// whose image is the order's image.
		ArrayList<GroupOpenList> groupOpenLists = new ArrayList<GroupOpenList>();
		GroupOpenList groupOpenList = new GroupOpenList();
			groupOpenList.setId(model.getGroupId());
			groupOpenList.setImgUrl(model.getImgUrl());
			groupOpenLists.add(groupOpenList);
		return groupOpenLists;
	}
	/**
	 * Banner数据转为 进入大图集合
	 * @param model
	 * @return
     */
	public static ArrayList<GroupOpenList> getBannerOpenList(BannerGoodsPicList model) {
		ArrayList<GroupOpenList> groupOpenLists = new ArrayList<GroupOpenList>();
		GroupOpenList groupOpenList = new GroupOpenList();
		// Uses the banner's business id as the item id, where the order and group helpers use a
		// group id.
		groupOpenList.setId(model.getBusinessId());
		groupOpenList.setImgUrl(model.getImgUrl());
		groupOpenLists.add(groupOpenList);
		return groupOpenLists;
	}
	/**
	 * 通用数据转为 进入大图
	 * @param title
	 * @param imageUrl
     * @return
     */
	public static GroupStartList toGroupStartList(String title,String imageUrl,String shareUrl) {
		// Only title, image and share URL are set; every other field keeps its default.
		GroupStartList groupStartList = new GroupStartList();
		groupStartList.setTitle(title);
		groupStartList.setImgUrl(imageUrl);
		groupStartList.setShareUrl(shareUrl);
		return groupStartList;
	}

	/**
	 * 进入大图集合数据
	 * @param model
	 * @return
	 */
	public static ArrayList<GroupOpenList> getGroupOpenList(GroupDetail model) {
		ArrayList<GroupOpenList> groupOpenLists = new ArrayList<GroupOpenList>();
		GroupOpenList groupOpenList = new GroupOpenList();
		groupOpenList.setId(model.getGroupId());
		groupOpenList.setImgUrl(model.getImgUrl());
		groupOpenLists.add(groupOpenList);
		return groupOpenLists;
	}


	/**
	 * 启动欢迎界面
	 * 
	 * @param mContext
	 */
	public static void toSplash(Context mContext) {
		Intent intent = new Intent(mContext, StartActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 启动主页面
	 *
	 * @param mContext
	 */
	public static void toMain(Context mContext) {
		Intent intent = new Intent(mContext, MainActivity.class);
		// CLEAR_TOP removes activities above an existing main screen in its task;
		// clearFinishActivity then finishes everything the stack still records, including the
		// caller if it was pushed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		FoodActivitesManager.clearFinishActivity();
	}

	/**
	 * 启动欢迎引导页面
	 * 
	 * @param _context
	 */
	public static void toWelcome(Context _context, boolean isSetting) {
		Intent intent = new Intent();
		intent.setClass(_context, AndyViewPagerActivity.class);
		intent.putExtra("isSetting", isSetting);
		_context.startActivity(intent);
	}

	/**
	 * 进入大图
	 * 
	 * @param _context
	 * @param goodsPicLists
	 * @param position
	 */
	public static void toBigImage(Context _context,
			ArrayList<GoodsPicList> goodsPicLists, int position) {
		Intent intent = new Intent();
		intent.setClass(_context, BigImagePagerActivity.class);
		// The ArrayList goes through the Serializable overload of putExtra, so its items must be
		// serializable.
		intent.putExtra("goodImages", goodsPicLists);
		intent.putExtra("position", position);
		_context.startActivity(intent);
	}
	
	/**
	 * 进入登录页面
	 * 
	 * @param _context
	 */
	public static void toLogin(Context _context) {
		// A null context is ignored; a non-null one must be an Activity or the cast throws
		// ClassCastException.
		if(_context!=null){
			Intent intent = new Intent(_context, LoginPhoneActivity.class);
			((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_LOGIN);
			((Activity)_context).overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
		}
	}

	public static void toAdvice(Context _context) {
		Intent intent = new Intent();
		intent.setClass(_context, SomeAdviceActivity.class);
		_context.startActivity(intent);
	}

	public static void toAddressList(Context _context,boolean isPay) {
		Intent intent = new Intent();
		intent.setClass(_context, AddressListActivity.class);
		intent.putExtra("isPay", isPay);
		// Only the checkout path waits for a result, under the same request code toEditAddAddress
		// uses, so the request code alone cannot tell the two screens apart.
		if(isPay){
			((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS);
		}else{
		  _context.startActivity(intent);
		}
	}

	public static void toWebIntroduce(Context _context,String title,String web_url) {
		Intent intent = new Intent();
		intent.setClass(_context, WebViewIntroduceActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("webview_url", web_url);
		_context.startActivity(intent);
	}

	/**
	 * The extra keys, including open_postion and open_catagoryid, must be read by the receiving
	 * screen with exactly this spelling.
	 */
	public static void toHomeDetail(Context _context,ArrayList<GroupOpenList> groupOpenLists, int currentPage,int postion,int coatagoryid,boolean isOneGoood) {
		Intent intent = new Intent();
		intent.setClass(_context, HomeDetailsActivity.class);
		intent.putExtra("open_currentpage", currentPage);
		intent.putExtra("open_list", groupOpenLists);
		intent.putExtra("open_postion",postion);
		intent.putExtra("open_catagoryid",coatagoryid);
		intent.putExtra("open_one_goods",isOneGoood);
		_context.startActivity(intent);
	}

	public static void toOrderList(Context _context, int orderType) {
		Intent intent = new Intent();
		intent.setClass(_context, OrderListActivity.class);
		// This literal equals OrderType.ORDER_TYPE, so a receiver can read it with that constant.
		intent.putExtra("order_type", orderType);
		_context.startActivity(intent);
	}

	public static void toOrderCoupos(Context _context, boolean isGetConsList,int openGroupType,int goods_Id) {
		Intent intent = new Intent();
		intent.setClass(_context, CouponsListActivity.class);
		intent.putExtra("coupon_now_use",isGetConsList);
		intent.putExtra("goods_id",goods_Id);
		// "type_group" is the same key toPay uses for its open type.
		intent.putExtra("type_group",openGroupType);
		// Picking a coupon during checkout needs an Activity for the result; browsing coupons
		// starts normally from any Context.
		if(isGetConsList){
		((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_USE_COUPONS);
		}else{
		_context.startActivity(intent);
		}

	}

	public static void toGroupDetial(Context _context,int groupId,boolean isLookGroup) {
		Intent intent = new Intent();
		intent.setClass(_context, GroupDetialActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("look_group_id", isLookGroup);
		_context.startActivity(intent);
	}

	/**
	 * Always started for a result, so _context must be an Activity whether adding or editing.
	 */
	public static void toEditAddAddress(Context _context, boolean isEdit,AddressList addressList,boolean isDefault) {
		Intent intent = new Intent();
		intent.setClass(_context, AddAddressActivity.class);
		intent.putExtra("address_edit",isEdit);
		intent.putExtra("address_edit_default",isDefault);
		// The address is attached only when editing, so when adding, the receiver gets no
		// address_data.
		if(isEdit){
			intent.putExtra("address_data",addressList);
		}
		((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS);
	}

	public static void toPay(Context _context,int gId,int  open_type,int qGroup_id) {
		Intent intent = new Intent();
		intent.setClass(_context, HomePayActivity.class);
		intent.putExtra("group_id", gId);
		intent.putExtra("type_group", open_type);
		intent.putExtra("open_group_id", qGroup_id);
		_context.startActivity(intent);
	}

	/**
	 * 展示自取商品信息页面
	 * @param _context
	 * @param orderId
     */
	public static void toPaySelfSuccess(Context _context,String orderId) {
		Intent intent = new Intent();
		intent.setClass(_context, HomePaySelfSuccessActivity.class);
		// The order id is a String here, as in toOrderDetial, unlike the int group ids used
		// elsewhere.
		intent.putExtra("order_id", orderId);
		_context.startActivity(intent);
	}
	/**
	 * 进入手机注册页面
	 *
	 * @param _context
	 */
	public static void toPhoneRegister(Context _context) {
			// toLogin, toPhoneRegister, toPhoneLoginStart, toBindWeixin, toPhoneRegisterFinish and
			// toFindPassWord all reuse REQUEST_CODE_LOGIN, so all their results reach the caller
			// under the same request code.
			Intent intent = new Intent(_context, RegisterPhoneActivity.class);
		((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_LOGIN);
	}
	/**
	 * 进入登录起始页面
	 *
	 * @param _context
	 */
	public static void toPhoneLoginStart(Context _context) {
		Intent intent = new Intent(_context, LoginStartActivity.class);
		((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_LOGIN);
	}
	
	/**
	 * 进入绑定微信页面
	 *
	 * @param _context
	 */
	public static void toBindWeixin(Context _context) {
		Intent intent = new Intent(_context, BindWeixinActivity.class);
		((Activity) _context).startActivityForResult(intent, FoodConf.REQUEST_CODE_LOGIN);
	}
	/**
	 * 进入手机注册完成页面
	 *
	 * @param _context
	 */
	public static void toPhoneRegisterFinish(Context _context,boolean isEditUser,int uid) {
		Intent intent = new Intent(_context, RegisterPhoneFinishActivity.class);
		intent.putExtra("isEdit",isEditUser);
		intent.putExtra("uid",uid);
		((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_LOGIN);
	}

	/**
	 * 找回密码
	 * @param _context
     */
	public static void toFindPassWord(Context _context) {
		Intent intent = new Intent();
		intent.setClass(_context, ResetPasswordActivity.class);
		((Activity)_context).startActivityForResult(intent, FoodConf.REQUEST_CODE_LOGIN);
	}

	/**
	 * 订单详细
	 * @param _context
     */
	public static void toOrderDetial(Context _context,String order_id,boolean isPay) {
		Intent intent = new Intent();
		intent.setClass(_context, OrderDetailActivity.class);
		intent.putExtra("order_id",order_id);
		intent.putExtra("is_pay",isPay);
		_context.startActivity(intent);
	}
	/**
	 * 分享优惠券
	 * @param _context
	 */
	public static void toShareCoupons(Context _context,ShareData data) {
		Intent intent = new Intent();
		intent.setClass(_context, ShareCouponsActivity.class);
		// The ShareData is stored under the key goodDetail, which the share screen must read.
		intent.putExtra("goodDetail",data);
		_context.startActivity(intent);
	}

}
