/*
 * Shows one order fetched from the server by its order number, picks a layout from the order's
 * status, and for an unpaid order runs a payment countdown and starts payment. onCreate reads the
 * intent extras and binds the views, then loadData fetches the detail, and selectAllOrder,
 * setAddressView and setCouponsView fill the screen from it. Address and coupon picks come back
 * through onActivityResult and replace the values that payLoadData later sends. The server's
 * prepay reply chooses WeChat, Alipay or an in-app result. Both SDK calls are posted through the
 * handler, and Alipay's outcome returns through paySuccess or payFailure.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.GroupDetailBaseActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.Constant;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.common.CommonUtil;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.data.AliPayData;
import com.dalranor.xunshizheshuo.data.CouponsList;
import com.dalranor.xunshizheshuo.data.InnerPayInfo;
import com.dalranor.xunshizheshuo.data.OrderDetail;
import com.dalranor.xunshizheshuo.data.PayChannelModel;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.ShareData;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.data.WeixinPayData;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.pay.weixin.Util;
import com.dalranor.xunshizheshuo.pay.zhifubao.AliPay;
import com.dalranor.xunshizheshuo.pay.zhifubao.AliPay.PayBack;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail screen that also serves as the Alipay callback target through PayBack.
 */
public class OrderDetailActivity extends GroupDetailBaseActivity implements OnClickListener,
		PayBack {
	private View item_group_list;
	private ImageView image_item_group;
	private TextView tv_state, tv_order_num, tv_order_time, tv_group_title,
			tv_group_people, tv_group_price, tv_current_price,
			tv_logistics_price, tv_address_name, tv_address_phone,
			tv_address_info, tv_address_edit, tv_coupons_price,tv_order_pay_time,
			tv_pay_coupons_price;
	private Button btn_ogistics, btn_receive, btn_go_pay;
	private LinearLayout line_state, line_pay_btn, line_zhifubao_pay,item_need_pay,
			line_weixin_pay,pay_show;
	private RelativeLayout relative_have_coupons, relaive_coupons,
			relative_add_address;
	private View item_pay_address;
	/**
	 * Built during field initialisation with the activity as context, so it exists before onCreate
	 * runs; onCreate and the handler both register the app id before use.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private ImageView image_check_zhifubao, image_check_weixin;
	private TextView tv_pay_price;
	private OrderDetail orderDetail;
	private String orderNo,group_type;
	private CouponsList couponsList;
	/**
	 * isSelectZhifubao false means the WeChat channel (0) is sent; isPay comes from the "is_pay"
	 * extra and only changes the title bar.
	 */
	private boolean isSelectZhifubao = false, isPay = false;
	private AddressList addressList;
	/**
	 * Filled by startWeixinPay and sent by the handler's case 0, so it must be complete before
	 * message 0 is posted.
	 */
	private PayReq req;
	private PayChannelModel channelModel;
	/**
	 * Seconds left to pay; seeded from the order's time limit in orderPay and lowered by one on
	 * each timer tick.
	 */
	private  int recLen = 0;
	private Timer timer = new Timer();
	/**
	 * Each tick moves to the UI thread, lowers recLen, then redraws the text. For a limit of 2 the
	 * ticks show 1, 0 and -1, and on the -1 tick the timer is cancelled and the expired layout is
	 * shown.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {      // UI thread
				@Override
				public void run() {
					recLen--;
					CommonUtil.setTextViewStringDidColor(tv_order_pay_time,getResources().getString(R.string.group_order_time),CommonUtil.secToTime(recLen),
							getResources().getColor(R.color.tab_head_color));
					if(recLen<0){
						timer.cancel();
						orderOutTime();
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getOrderNo must run before initFindView, because initFindView reads isPay, and
		// initTitleBar must run before it too, because initFindView uses mTitleBar.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		req = new PayReq();
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");
		getOrderNo();
		FoodActivitesManager.pushStackActivity(this);
		initTitleBar();
		initFindView();
		showLoading(getResources().getColor(R.color.background));
		// The request is asynchronous, so the views are filled later in its callback; AliPay is
		// created afterwards and is only needed once payment starts.
		loadData();
		pay = new AliPay(this, this);
	}
	/**
	 * Used both for status 8 and when the countdown runs out: the pay area stays visible, but the
	 * button is relabelled and disabled so no payment can start.
	 */
	private void orderOutTime(){
		tv_address_edit.setVisibility(View.VISIBLE);
		line_state.setVisibility(View.GONE);
		line_pay_btn.setVisibility(View.VISIBLE);
		pay_show.setVisibility(View.VISIBLE);
		item_need_pay.setVisibility(View.GONE);
		btn_go_pay.setText("订单已过期");
		btn_go_pay.setBackgroundResource(R.drawable.bg_border_all);
		btn_go_pay.setEnabled(false);
	}
	// 初始化组件
	private void initFindView() {
		item_group_list = findViewById(R.id.item_group_list);
		item_need_pay = (LinearLayout) findViewById(R.id.item_need_pay);
		pay_show = (LinearLayout) findViewById(R.id.pay_show);
		line_pay_btn = (LinearLayout) findViewById(R.id.line_pay_btn);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		line_zhifubao_pay = (LinearLayout) findViewById(R.id.line_zhifubao_pay);
		line_weixin_pay = (LinearLayout) findViewById(R.id.line_weixin_pay);
		image_check_zhifubao = (ImageView) findViewById(R.id.image_check_zhifubao);
		image_check_weixin = (ImageView) findViewById(R.id.image_check_weixin);
		btn_go_pay = (Button) findViewById(R.id.btn_go_pay);
		tv_order_pay_time = (TextView) findViewById(R.id.tv_order_pay_time);
		tv_coupons_price = (TextView) findViewById(R.id.tv_coupons_price);
		tv_pay_coupons_price = (TextView) findViewById(R.id.tv_pay_coupons_price);
		relaive_coupons = (RelativeLayout) findViewById(R.id.relaive_coupons);
		line_state = (LinearLayout) findViewById(R.id.line_state);
		relative_have_coupons = (RelativeLayout) findViewById(R.id.relative_have_coupons);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		btn_ogistics = (Button) findViewById(R.id.btn_ogistics1);
		btn_receive = (Button) findViewById(R.id.btn_receive1);
		tv_state = (TextView) findViewById(R.id.tv_state1);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		image_item_group = (ImageView) findViewById(R.id.image_item_group);
		tv_group_title = (TextView) findViewById(R.id.tv_group_title);
		tv_group_people = (TextView) findViewById(R.id.tv_group_people);
		tv_group_price = (TextView) findViewById(R.id.tv_group_price);
		tv_current_price = (TextView) findViewById(R.id.tv_current_price);
		tv_logistics_price = (TextView) findViewById(R.id.tv_logistics_price);
		relative_add_address = (RelativeLayout) findViewById(R.id.relative_add_address);
		item_pay_address = findViewById(R.id.item_pay_address);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
		tv_address_phone = (TextView) findViewById(R.id.tv_address_phone);
		tv_address_info = (TextView) findViewById(R.id.tv_address_info);
		tv_address_edit = (TextView) findViewById(R.id.tv_address_edit);
		tv_address_edit.setVisibility(View.GONE);
		line_zhifubao_pay.setOnClickListener(this);
		line_weixin_pay.setOnClickListener(this);
		tv_address_edit.setOnClickListener(this);
		btn_go_pay.setOnClickListener(this);
		relative_have_coupons.setOnClickListener(this);
		item_group_list.setOnClickListener(this);
		relative_add_address.setOnClickListener(this);
		// Entered with is_pay true, the back arrow is replaced by a "完成" text button that only
		// closes this screen.
		if (isPay) {
			mTitleBar.getBackButton().setVisibility(View.GONE);
			mTitleBar.getRightTextButton().setVisibility(View.VISIBLE);
			mTitleBar.getRightTextButton().setText("完成");
			mTitleBar.getRightTextButton().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
		}
		// Without a usable WeChat app, its row is hidden and Alipay is preselected. Otherwise
		// isSelectZhifubao stays false until the user taps Alipay.
		if (!Util.isWXAppInstalledAndSupported(this)) {// 说明没有安装微信,则屏蔽
			line_weixin_pay.setVisibility(View.GONE);
			selectZhifubaoPay();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_group_list:
			FoodActivitesManager.toHomeDetail(OrderDetailActivity.this,
					FoodActivitesManager.getOrderGroupOpenList(orderDetail), 1,
					0, 0, true);
			break;
		case R.id.relative_add_address:// 添加地址
			FoodActivitesManager.toEditAddAddress(this, false, null, true);
			break;
		case R.id.relative_have_coupons:// 使用优惠券
			// group_type is set only when the detail has loaded, so taps before that do nothing;
			// the buy type string is parsed as an int for the coupon screen.
			if(group_type!=null){
				FoodActivitesManager.toOrderCoupos(this, true,
						orderDetail.getGroupId(), Integer.valueOf(group_type));
			}
			break;
		case R.id.line_zhifubao_pay:// 选择支付宝
			selectZhifubaoPay();
			break;
		case R.id.line_weixin_pay:// 选择微信
			selectWeixinPay();
			break;
		case R.id.btn_go_pay:// 去支付
			// addressList is set only through setAddressView, from the loaded order or a picked
			// address, so payment cannot start without one.
			if (addressList == null) {
				FoodUtils.showMsg(this, "请先添加收货地址");
				break;
			}
			payLoadData();
			break;
		case R.id.tv_address_edit:// 修改地址
			FoodActivitesManager.toAddressList(this, true);
			break;
		}
	}

	// 选择微信
	private void selectWeixinPay() {
		image_check_zhifubao.setImageResource(R.drawable.icon_uncheck_pay);
		image_check_weixin.setImageResource(R.drawable.icon_check_pay);
		isSelectZhifubao = false;
	}

	// 选择支付宝
	private void selectZhifubaoPay() {
		image_check_zhifubao.setImageResource(R.drawable.icon_check_pay);
		image_check_weixin.setImageResource(R.drawable.icon_uncheck_pay);
		isSelectZhifubao = true;
	}

	// 初始化数据
	private void getOrderNo() {
		// Null when the extra is absent; it is sent as qOrderNo here and as orderNo in
		// payLoadData.
		orderNo = getIntent().getStringExtra("order_id");
		isPay = getIntent().getBooleanExtra("is_pay", false);
	}

	public void initTitleBar() {
		mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
		mTitleBar.setTitle("订单详情");
		mTitleBar.setBackButton(R.drawable.btn_back, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/** 加载数据 */
	private void loadData() {
		AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
		ansyRequestParams.put("qUId", UserInfoModel.getInstance().getuId());
		ansyRequestParams.put("qOrderNo", orderNo);
		String url = ansyRequestParams.getMyOrderDetail();
		// On failure the loading view is replaced by an empty state with a fixed message; on
		// success the JSON is parsed as Response2<OrderDetail>.
		HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				hideLoading();
				dataEmpty("获取订单详情失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					hideLoading();
					String str = new String(responseBody);
					PrintMessage.printLog("订单详情:" + str);
					Type type = new TypeToken<Response2<OrderDetail>>() {
					}.getType();
					Gson gson = new Gson();
					Response2<OrderDetail> resp = gson.fromJson(str, type);
					orderDetail = resp.getResult();
					// A null result is treated like a failure; group_type is stored first because
					// the coupon and payment paths read it later.
					if (orderDetail != null) {
						group_type = orderDetail.getBuyType();
						selectAllOrder();
						showOrderIdAndTime();
						setDataIndex(orderDetail.getImgUrl(),
								orderDetail.getTitle(),
								orderDetail.getGroupPrice(),
								orderDetail.getGroupNumber());
						// The flags are compared with the string "1"; with no saved address the
						// add-address row is shown instead of the address block.
						if (orderDetail.getHasAddress().equals("1")) {
							item_pay_address.setVisibility(View.VISIBLE);
							setAddressView(orderDetail.getAddress());
							relative_add_address.setVisibility(View.GONE);
						} else {
							item_pay_address.setVisibility(View.GONE);
							relative_add_address.setVisibility(View.VISIBLE);
						}
						if (orderDetail.getHasCoupon().equals("1")) {
							setCouponsView(orderDetail.getCoupon());
						} else {
							// With no coupon the total is item price plus postage, e.g. 30 and 5
							// give 35, formatted through FoodConf.df.
							relaive_coupons.setVisibility(View.GONE);
							tv_pay_price.setText("¥"
									+ FoodConf.df.format(orderDetail.getItemPrice() + orderDetail
											.getPostFee()));
						}
					} else {
						dataEmpty("获取订单详情失败");
					}
				} catch (Exception e) {
					dataEmpty("获取订单详情失败");
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FoodActivitesManager.popStackActivity(this);
		// Cancelling here stops ticks that would otherwise keep touching this activity's views
		// after it is destroyed.
		if(timer!=null){
			timer.cancel();
		}
	}
	// 设置地址
	private void setAddressView(AddressList address) {
		// Keeps the shown address as the one payLoadData will send, whether it came from the order
		// or from the address screens.
		addressList = address;
		relative_add_address.setVisibility(View.GONE);
		item_pay_address.setVisibility(View.VISIBLE);
		tv_address_name.setText(address.getReceiver());
		tv_address_phone.setText(address.getTelephone());
		tv_address_info.setText(address.getProvince()
				+ address.getCity() + address.getArea()
				+ address.getStreet());
		// Only status "0" (awaiting payment) keeps the edit link visible.
		if (!orderDetail.getStatus().equals("0")) {// 非待支付不可修改地址
			tv_address_edit.setVisibility(View.GONE);
		} else {
			tv_address_edit.setVisibility(View.VISIBLE);
		}
	}

	// 选择各种订单状态
	   /**
	    * 	0：待付款
			1：待发货
			2：待收货
			3：已完成
			4：已退款
			8：订单过期
			9：已取消
	    */
	private void selectAllOrder() {
		// The status string is parsed as an int; a value with no case, such as 5, leaves the
		// layout as initFindView set it.
		int states = Integer.valueOf(orderDetail.getStatus());
		switch (states) {
		case 0:
			orderPay();
			break;
		case 1:
			orderSend();
			break;
		case 2:
			orderReceeive();
			break;
		case 3:
			orderFinish();
			break;
		case 4:
			orderRefunded();
			break;
		case 9:
			orderCancel();
			break;
		case 8:
			orderOutTime();
			break;
		}
	}

	// 设置优惠券
	private void setCouponsView(CouponsList coupon) {
		// Stored so that payLoadData sends its couponDetailId; a coupon picked later replaces it.
		couponsList = coupon;
		// For a non-zero status the coupon row shows the coupon already used; for status "0" the
		// selectable coupon row shows what it would take off.
		if (!orderDetail.getStatus().equals("0")) {// 非待支付状态
			relaive_coupons.setVisibility(View.VISIBLE);
			tv_coupons_price.setText("使用了优惠券-"+ "¥" + couponsList.getMoney() + "元");
		} else {
			relaive_coupons.setVisibility(View.GONE);
			relative_have_coupons.setVisibility(View.VISIBLE);
			if(couponsList.getCouponType()==2){
				tv_pay_coupons_price.setText("开团免单券");
			}else{
				tv_pay_coupons_price.setText("使用优惠券后可减" + "¥"
						+ couponsList.getMoney() + "元");
			}
		}
		// Type 2 makes the total ¥0 with no postage. Otherwise the money string is parsed: item
		// 30, coupon "10" and postage 5 give 25, while item 8 with coupon "10" gives ¥0.0 and
		// postage is not added.
		switch(coupon.getCouponType()){
		case 2:
			tv_pay_price.setText("¥0");
			break;
		default:
			if(orderDetail.getItemPrice()<=Double.valueOf(coupon.getMoney())){
				tv_pay_price.setText("¥0.0");
			}else{
				double totlePrice = orderDetail.getItemPrice()-Double.valueOf(coupon.getMoney())+orderDetail.getPostFee();
				tv_pay_price.setText("¥"+FoodConf.df.format(totlePrice));
			}
			break;
		}
	}

	/**
	 * The finished, refunded, cancelled and awaiting-shipment layouts below differ only in the
	 * status text; all hide the action row.
	 */
	private void orderFinish() {
		line_state.setVisibility(View.GONE);
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：已完成");
	}

	private void orderRefunded() {
		line_state.setVisibility(View.GONE);
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：已退款");
	}

	private void orderCancel() {
		line_state.setVisibility(View.GONE);
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：已取消");
	}

	private void orderSend() {
		line_state.setVisibility(View.GONE);
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：待发货");
	}

	private void orderPay() {
		// Seeds the countdown; the first tick comes one second after scheduling and every second
		// after that.
		recLen = orderDetail.getTimeLimit();
		CommonUtil.setTextViewStringDidColor(tv_order_pay_time,getResources().getString(R.string.group_order_time),CommonUtil.secToTime(orderDetail.getTimeLimit()),
				getResources().getColor(R.color.tab_head_color));
		timer.schedule(task, 1000, 1000);	
		item_need_pay.setVisibility(View.VISIBLE);
		tv_address_edit.setVisibility(View.VISIBLE);
		line_state.setVisibility(View.GONE);
		line_pay_btn.setVisibility(View.VISIBLE);
		pay_show.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the awaiting-receipt state shows the logistics and confirm-receipt buttons, and their
	 * listeners are attached here.
	 */
	private void orderReceeive() {
		line_state.setVisibility(View.VISIBLE);
		btn_receive.setVisibility(View.VISIBLE);
		btn_ogistics.setVisibility(View.VISIBLE);
		btn_ogistics.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The web page opens only when the order carries a non-empty logistics link.
				if (orderDetail.getLogisticLink() != null
						&& !orderDetail.getLogisticLink().equals("")) {
					FoodActivitesManager.toWebIntroduce(OrderDetailActivity.this, "物流详情", orderDetail.getLogisticLink());
				}
			}
		});
		btn_receive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 确认收货
				receiveOrder();
			}
		});
		tv_state.setText("订单状态：待收货");
	}

	// 确认收货
	private void receiveOrder() {
		// Confirms receipt for this order's number; a network failure is ignored and the screen
		// stays unchanged.
		AnsyRequestParams req = new AnsyRequestParams();
		AsyncHttpClient client = HttpUtil.getClient();
		req.put("uId", UserInfoModel.getInstance().getuId());
		req.put("orderNo", orderDetail.getOrderNo());
		String url = req.getConfirmDelivery();
		PrintMessage.printLog("url:" + url + req.toString());
		client.get(url, req, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String str = new String(responseBody);
					PrintMessage.printLog("返回值:" + str);
					JSONObject json = new JSONObject(str);
					// A "200" status switches to the finished layout and fills the base class's
					// share content from the returned ShareData before showing the share prompt; a
					// missing status key throws and is only printed.
					if (json.getString("status").equals("200")) {
						orderFinish();
						Type type = new TypeToken<Response2<ShareData>>() {
						}.getType();
						Gson gson = new Gson();
						Response2<ShareData> resp = gson.fromJson(str, type);
						ShareData shareData = resp.getResult();
						setCoupons_type(2);
						shareContent.setContent(shareData.getShareDesc());
						shareContent.setImageUrl(shareData.getShareImg());
						shareContent.setTitle(shareData.getShareTitle());
						shareContent.setUrl(shareData.getShareLink());
						UiViewShare(getResources().getString(R.string.receive_order),
								getResources()
										.getString(R.string.share_attent2));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/** 设置订单号 */
	private void showOrderIdAndTime() {
		// Order number and date are shown as the server sent them.
		tv_order_num.setText(orderDetail.getOrderNo());
		tv_order_time.setText(orderDetail.getOrderDate());
	}

	/** 设置数据 */
	public void setDataIndex(String image_url, String title,
			double group_price, int person_num) {
		// The group price is shown raw, without FoodConf.df formatting.
		tv_group_price.setText("团购价:" + "¥" + group_price);
		ImageLoader.getInstance().displayImage(image_url, image_item_group,
				FoodApplication.getDisplayImageOptions(), null);
		tv_group_title.setText(title);
		tv_group_people.setText("参团人数：" + person_num + "人");
		// Zero postage shows a bare "¥0"; any other value gets the "邮费：" label.
		if (orderDetail.getPostFee() == 0) {
			tv_logistics_price.setText("¥" + 0);
		} else {
			tv_logistics_price.setText("邮费：" + "¥" + orderDetail.getPostFee());
		}
		tv_current_price.setText("¥" + orderDetail.getItemPrice());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both results carry their object inside a "bundle" extra. Data or bundle is null when the
		// user backs out, and nothing changes then.
		switch (requestCode) {
		case FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS:// 新增地址或选择地址
			if (data != null) {
				Bundle bundle = data.getBundleExtra("bundle");
				if (bundle != null) {
					AddressList addressList = (AddressList) bundle
							.getSerializable("address");
					setAddressView(addressList);
				}
			}
			break;
		case FoodConf.REQUEST_CODE_USE_COUPONS:// 选择优惠券
			if (data != null) {
				Bundle bundle = data.getBundleExtra("bundle");
				if (bundle != null) {
					CouponsList couponsList = (CouponsList) bundle
							.getSerializable("coupons");
					// Re-running setCouponsView with the picked coupon also recomputes the payable
					// total shown.
					setCouponsView(couponsList);
				}
			}
			break;
		}

	}

	/**
	 * 第一步：支付
	 */
	private void payLoadData() {
		// Sends the intent's order number, the chosen address, channel 1 for Alipay or 0 for
		// WeChat, and the coupon detail id only when a coupon is set.
		showLoading(getResources().getColor(R.color.transparent_background));
		AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
		ansyRequestParams.put("orderNo", orderNo);
		ansyRequestParams.put("addressId", addressList.getAddressId());
		if (isSelectZhifubao) {
			ansyRequestParams.put("payChannel", 1);
		} else {
			ansyRequestParams.put("payChannel", 0);
		}
		if (couponsList != null) {// 使用优惠券
			ansyRequestParams.put("isUseCoupon", 1);
			ansyRequestParams.put("couponDetailId",
					couponsList.getCouponDetailId());
		} else {// 不使用优惠券
			ansyRequestParams.put("isUseCoupon", 0);
		}
		String url = ansyRequestParams.getPrePayOrder();
		PrintMessage.printLog("支付url:" + url + "?" + ansyRequestParams.toString());
		HttpUtil.post(url, ansyRequestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				hideLoading();
				// The response body can be null when no reply arrived, so it is turned into an
				// empty string before logging.
				btn_go_pay.setEnabled(true);
				// 无网络等情况下响应体可能为空
				String str = responseBody == null ? "" : new String(responseBody);
				PrintMessage.printLog("支付失败:" + str);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					btn_go_pay.setEnabled(true);
					hideLoading();
					String str = new String(responseBody);
					PrintMessage.printLog("支付报文详情:" + str);
					JSONObject json = new JSONObject(str);
					// The server's payChannel decides the path: 0 WeChat, 1 Alipay, 2 an in-app
					// payment already done. A null result or any other channel shows a retry
					// message, and a non-"200" status shows the server's message.
					if (json.getString("status").equals("200")) {
						Type type = new TypeToken<Response2<PayChannelModel>>() {
						}.getType();
						Gson gson = new Gson();
						Response2<PayChannelModel> resp = gson.fromJson(str,
								type);
						channelModel = resp.getResult();
						if (channelModel != null
								&& channelModel.getPayChannel() == 0) {// 微信支付
							startWeixinPay(channelModel.getWeChatInfo());
						} else if (channelModel != null
								&& channelModel.getPayChannel() == 1) {// 支付宝
							startAliayPay(channelModel.getAlipayInfo());
						}else if(channelModel!=null&&channelModel.getPayChannel()==2){//前台支付
							paySuccessInnerPay(channelModel.getInnerPayInfo());
						}else{
							FoodUtils.showMsg(OrderDetailActivity.this, "支付失败重新支付");
						}	
					}else{
						FoodUtils.showMsg(OrderDetailActivity.this, json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 调用微信支付 */
	private void startWeixinPay(WeixinPayData pay_data) {
		// The screen closes before the WeChat request is sent. The buy type, order number and
		// group order id are saved in Constant.PAY_RESULT_DATA as a "key:value&..." string for
		// code that handles the WeChat result.
		finish();
		Constant.PAY_RESULT_DATA = "buyType:"+group_type+"&orderId:"+pay_data.getOrderNo() + "&groupOrderId:"+pay_data.getGroupOrderId();
		req.appId = pay_data.getAppId();
		req.partnerId = pay_data.getPartnerId();
		req.prepayId = pay_data.getPrepayId();
		// "Sign=WXPay" is the fixed package value the WeChat SDK expects for app payments; the
		// other fields come from the server's signed reply.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = pay_data.getNonceStr();
		req.timeStamp = pay_data.getTimestamp();
		req.sign = pay_data.getSign();
		// The request is sent from the handler's case 0 rather than directly.
		handler.sendEmptyMessage(0);
	}

	/** 支付宝支付 */
	private AliPay pay;

	private void startAliayPay(AliPayData data) {
		PrintMessage.printLog("支付报文：" + data.getOrderInfo());

		// The order string from the server travels as the message object and is handed to AliPay
		// by the handler's case 1.
		Message message = handler.obtainMessage();
		message.what = 1;
		message.obj = data.getOrderInfo();
		handler.sendMessage(message);
	}

	/**
	 * Created on the main thread during construction, so both SDK calls run on the main looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				msgApi.registerApp("YOUR_WEIXIN_APP_ID");
				msgApi.sendReq(req);
				break;
			case 1:
				pay.startAppPay((String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void paySuccess() {
		// channelModel is the prepay reply saved in payLoadData. A buy type other than "0" clears
		// finished activities and opens the group detail by its numeric group order id; "0" opens
		// the self-purchase success page.
		if (!group_type.equals("0")) {
			FoodActivitesManager.clearFinishActivity();
			FoodActivitesManager.toGroupDetial(this,
					Integer.valueOf(channelModel.getAlipayInfo().getGroupOrderId()), false);
		} else {
			FoodActivitesManager.toPaySelfSuccess(this, channelModel.getAlipayInfo().getOrderNo());
		}
	}
	
	/**
	 * 前台支付成功提示
	 * 
	 * @param innerPayInfo
	 */
	public void paySuccessInnerPay(InnerPayInfo innerPayInfo) {
		// Same routing as paySuccess, but the ids come from the in-app payment info returned with
		// channel 2.
		if (!group_type.equals("0")) {
			FoodActivitesManager.clearFinishActivity();
			FoodActivitesManager.toGroupDetial(OrderDetailActivity.this,
					Integer.valueOf(innerPayInfo.getGroupOrderId()), false);
		} else {
			FoodActivitesManager.toPaySelfSuccess(this,
					innerPayInfo.getOrderNo());
		}
	}

	@Override
	public void payFailure() {
		// On an Alipay failure this screen closes, finished activities are cleared and the order
		// detail is reopened for the same order number with the flag false.
		finish();
		FoodActivitesManager.clearFinishActivity();
		FoodActivitesManager.toOrderDetial(this, channelModel.getAlipayInfo().getOrderNo(), false);
	}
}
