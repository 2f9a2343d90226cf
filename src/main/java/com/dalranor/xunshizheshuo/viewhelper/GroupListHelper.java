/*
 * Fills one row of a group-buy order list and wires its buttons for the kind of list the row sits
 * in. setDataIndex keeps the order, position, list type and callback, writes the parts every row
 * shares, then branches on the list type to one of the per-state methods; for the all-orders list,
 * selectAllOrder picks the state from the order's own numeric status. The per-state methods only
 * switch visibility, labels, colours and click listeners on one set of views, so whatever a branch
 * leaves unset stays as the last binding left it. The confirm-receipt and cancel taps send a GET
 * through the shared async client and, on a "200" status, report back through implUpdateOrder.
 */
package com.dalranor.xunshizheshuo.viewhelper;

import android.content.Context;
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
import com.dalranor.xunshizheshuo.FoodConf.ORDER_TYPE;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.code.view.MyButton;
import com.dalranor.xunshizheshuo.data.GroupStartList;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.ShareData;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one group-buy order row. The order, its list position, the list's order type and the
 * callback are kept in fields because click handlers and network replies read them later, not when
 * setDataIndex runs; a request keeps the position it was sent for.
 */
public class GroupListHelper extends BaseHelper implements OnClickListener {

	/**
	 * Used for resources, analytics events, screen navigation and toasts, including inside
	 * listeners and network replies that run after binding.
	 */
	private Context mContext;

	private TextView tv_group_title;
	private TextView tv_state;
	private Button btn_ogistics;
	private LinearLayout line_order_receive;
	private Button btn_receive;
	/**
	 * Only the GROUP_SUCESS branch of setDataIndex styles this button.
	 */
	private MyButton btn_order_pay;

	private TextView tv_group_price;
	private ImageView image_item_group;
	private TextView tv_group_people;

	/**
	 * May be null; both network replies check it before calling back.
	 */
	private implUpdateOrder updateOrderImpl;
	private TextView tv_message;

	private RelativeLayout line_pay;

	private LinearLayout show_group_date;

	private TextView tv_group_date;

	/**
	 * Row index handed back to the callback; each request copies it into a local before sending.
	 */
	private int postion;

	/**
	 * Read again after dispatch: orderFinish and orderSend use it to decide whether the action row
	 * shows, and cancelOrder passes it to the callback.
	 */
	private ORDER_TYPE orderType;

	/**
	 * orderUpdate gets the row position and the ShareData parsed from a confirm-receipt reply;
	 * orderCancel gets the row position and a list type.
	 */
	public interface implUpdateOrder {
		public void orderUpdate(int postion,ShareData _shareData);
	    public void orderCancel(int postion,ORDER_TYPE order_type);


	}

	/**
	 * When view is null, initView skips every lookup and all view fields stay null.
	 */
	public GroupListHelper(Context _context,View view) {
		this.mContext = _context;
		initView(view);
	}

	private void initView(View view) {
		if (view!=null) {
			image_item_group = (ImageView) view.findViewById(R.id.image_item_group);
			tv_group_title = (TextView) view.findViewById(R.id.tv_group_title);
			tv_group_people = (TextView) view.findViewById(R.id.tv_group_people);
			tv_group_price  = (TextView) view.findViewById(R.id.tv_group_price);
			btn_ogistics = (Button) view.findViewById(R.id.btn_ogistics);
			btn_receive = (Button) view.findViewById(R.id.btn_receive);
			tv_state = (TextView) view.findViewById(R.id.tv_state);
			tv_message = (TextView) view.findViewById(R.id.tv_message);
			line_order_receive = (LinearLayout) view.findViewById(R.id.line_order_receive);
			show_group_date    = (LinearLayout) view.findViewById(R.id.show_group_date);
			line_pay = (RelativeLayout) view.findViewById(R.id.line_pay);
			btn_order_pay = (MyButton) view.findViewById(R.id.btn_order_pay);
			tv_group_date = (TextView) view.findViewById(R.id.tv_group_date);
		}
	}


	private GroupStartList groupStartList;

	/**
	 * groupStartList must be non-null, since its getters are called without a check. A list type
	 * that matches no branch gets only the shared fields written.
	 */
	public void setDataIndex(final GroupStartList groupStartList,ORDER_TYPE orderType,int postion,implUpdateOrder updateOrder) {
		this.groupStartList  = groupStartList;
		this.postion = postion;
		this.updateOrderImpl = updateOrder;
		this.orderType    = orderType;
		// A price of 9.9 shows as "团购价:¥9.9"; the people count is built the same way.
		setCurrentPrice("团购价:¥"+groupStartList.getGroupPrice());
		setImage(groupStartList.getImgUrl());
		setTitleTv(groupStartList.getTitle());
		setPeopleCountTv("参团人数："+groupStartList.getGroupNumber()+"人");

		// The creation-date row is made visible for every list type.
		show_group_date.setVisibility(View.VISIBLE);
		tv_group_date.setText(groupStartList.getCreateTime());

		if (orderType == ORDER_TYPE.ORDER_RECEIVE) {
			line_order_receive.setVisibility(View.VISIBLE);
			tv_state.setVisibility(View.GONE);
			orderReceeive();

		}else if (orderType == ORDER_TYPE.ORDER_SEND) {
			line_order_receive.setVisibility(View.GONE);
			tv_state.setVisibility(View.GONE);
			orderSend();

		}else if (orderType == ORDER_TYPE.ORDER_ALL) {
			// This branch leaves tv_state's visibility as it was and lets the chosen state method
			// set its text.
			selectAllOrder();
		}else if (orderType == ORDER_TYPE.ORDER_PAY) {
			line_order_receive.setVisibility(View.VISIBLE);
			tv_state.setVisibility(View.GONE);
			orderPay();
		}else if (orderType == ORDER_TYPE.GROUP_SUCESS) {
			if (groupStartList.getGroupStatus()==0) {  //未支付
				line_pay.setVisibility(View.VISIBLE);
				line_order_receive.setVisibility(View.GONE);
				btn_order_pay.setBackgroundResource(R.drawable.bg_border_radius2dp_line_yellow);
				btn_order_pay.setTextColor(mContext.getResources().getColor(R.color.tab_head_color));
				btn_order_pay.setText(mContext.getResources().getString(R.string.now_pay));
				tv_message.setTextColor(mContext.getResources().getColor(R.color.tab_head_color));
				tv_message.setText(mContext.getResources().getString(R.string.on_pay_order));
				// The listener goes on the whole pay bar, not just the button; the tap logs an
				// analytics event and opens the order detail for this order number.
				line_pay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, mContext.getResources().getString(R.string.dalranor_005));
						FoodActivitesManager.toOrderDetial(mContext, groupStartList.getOrderNo(),false);
					}
				});

			}else if (groupStartList.getGroupStatus()==1) { //待开团
				line_pay.setVisibility(View.VISIBLE);
				btn_order_pay.setBackgroundResource(R.drawable.bg_border_radius2dp_line_bule);
				btn_order_pay.setTextColor(mContext.getResources().getColor(R.color.group_ongoing));
				btn_order_pay.setText(mContext.getResources().getString(R.string.next_open_group));
				tv_message.setTextColor(mContext.getResources().getColor(R.color.group_gray_color));
				tv_message.setText(mContext.getResources().getString(R.string.next_group_pay_order));
				line_order_receive.setVisibility(View.GONE);
				// The tap goes to the payment flow with the group id, the IS_GROUP_JOIN flag and
				// the group order id.
				line_pay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, mContext.getResources().getString(R.string.dalranor_005));
						FoodActivitesManager.toPay(mContext, groupStartList.getGroupId(), FoodConf.IS_GROUP_JOIN, groupStartList.getGroupOrderId());
					}
				});

			}else {
				// Any status other than 0 or 1 hides both the pay bar and the action row.
				line_pay.setVisibility(View.GONE);
				line_order_receive.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Both listeners set here replace any that orderPay put on the same buttons, and so do the
	 * labels and the logistics button's text colour.
	 */
	private void orderReceeive() {
		line_order_receive.setVisibility(View.VISIBLE);
		btn_receive.setVisibility(View.VISIBLE);
		btn_ogistics.setVisibility(View.VISIBLE);
		btn_ogistics.setTextColor(mContext.getResources().getColor(R.color.text));
		btn_ogistics.setText(R.string.my_look_logistics);
		btn_receive.setText(R.string.my_reeive_ok);
		btn_ogistics.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logistics page opens only for a non-null, non-empty link; otherwise the tap
				// does nothing.
				if (groupStartList.getLogisticLink()!=null&&!groupStartList.getLogisticLink().equals("")) {
					FoodActivitesManager.toWebIntroduce(mContext, "物流详情", groupStartList.getLogisticLink());
				}
			}
		});
		btn_receive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				receiveOrder();//确认收货
			}
		});
		tv_state.setText("订单状态：待收货");
	}




	// 确认收货
	private void receiveOrder() {
		final int postion = this.postion;
		AnsyRequestParams req = new AnsyRequestParams();
		AsyncHttpClient client = HttpUtil.getClient();
		// Both values travel as parameters of a GET to the confirm-delivery address supplied by
		// AnsyRequestParams.
		req.put("uId", UserInfoModel.getInstance().getuId());
		req.put("orderNo", groupStartList.getOrderNo());
		String url = req.getConfirmDelivery();
		PrintMessage.printLog("url:" + url + req.toString());
		client.get(url, req, new AsyncHttpResponseHandler() {
			// postion is the row this helper was bound to when the request went out: the helper may
			// be bound to another row by the time the reply arrives.
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String str = new String(responseBody);
					PrintMessage.printLog("返回值:" + str);
					JSONObject jsonObject = new JSONObject(str);

					// org.json's getString also turns a numeric status into text, so a reply of
					// 200 or "200" both match the check below.
					String status = jsonObject.getString("status");

					// Any other status ends quietly, with no message to the user. On success the
					// same text is parsed a second time with Gson so that the ShareData result can
					// be handed to orderUpdate.
					if (status.equals("200")) {
						if (updateOrderImpl!=null) {
							Type type = new TypeToken<Response2<ShareData>>() {}.getType();
							Gson  gson = new Gson();
							Response2<ShareData> response = gson.fromJson(str,type);
							updateOrderImpl.orderUpdate(postion,response.getResult());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					FoodUtils.showMsg(mContext, "确认收货失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				FoodUtils.showMsg(mContext, "确认收货失败");
			}
		});
	}



	//	交易完成
	private void orderFinish() {
		// In the all-orders list the row stays visible to show the state text; elsewhere it is
		// hidden. Both buttons are hidden either way.
		if (orderType == ORDER_TYPE.ORDER_ALL) {
			line_order_receive.setVisibility(View.VISIBLE);
		}else {
			line_order_receive.setVisibility(View.GONE);
		}
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：已完成");
	}

	//	已退款
	private void orderRefunded() {
		// Unlike orderFinish and orderSend, the row is shown whatever the list type.
		line_order_receive.setVisibility(View.VISIBLE);
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：已退款");
	}

	//	已取消
	private void orderCancel() {
		line_order_receive.setVisibility(View.VISIBLE);
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：已取消");
	}

	private void orderSend() {
		if (orderType == ORDER_TYPE.ORDER_ALL) {
			line_order_receive.setVisibility(View.VISIBLE);
		}else {
			line_order_receive.setVisibility(View.GONE);
		}
		btn_receive.setVisibility(View.GONE);
		btn_ogistics.setVisibility(View.GONE);
		tv_state.setText("订单状态：待发货");
	}

	/**
	 * Reuses the logistics button as "cancel order" and the receive button as "pay now", setting
	 * their backgrounds and text colours first; orderReceeive later replaces the listeners, labels
	 * and logistics text colour, but not the backgrounds.
	 */
	private void orderPay() {
		line_order_receive.setVisibility(View.VISIBLE);
		btn_receive.setVisibility(View.VISIBLE);
		btn_ogistics.setVisibility(View.VISIBLE);
		btn_receive.setBackgroundResource(R.drawable.bg_border_radius2dp_line_yellow);
		btn_ogistics.setBackgroundResource(R.drawable.bg_border_radius2dp_line_gray);
		btn_ogistics.setTextColor(mContext.getResources().getColor(R.color.group_gray_color));
		btn_receive.setTextColor(mContext.getResources().getColor(R.color.tab_head_color));

		// The cancel request goes out on the first tap, with no confirmation step.
		btn_ogistics.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelOrder();//取消订单
			}
		});

		// Logs an analytics event and opens the order detail screen, where payment continues.
		btn_receive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, mContext.getResources().getString(R.string.dalranor_006));
				FoodActivitesManager.toOrderDetial(mContext, groupStartList.getOrderNo(),false);
			}
		});
		btn_ogistics.setText("取消订单");
        btn_receive.setText("立即支付");
		tv_state.setText("订单状态：未支付");
	}

	/**
	 * The order's status chooses the state: 0 unpaid, 1 awaiting shipment, 2 awaiting receipt, 3
	 * finished, 4 refunded, 9 cancelled. Any other value, such as 5, only hides the action row.
	 */
	private void selectAllOrder() {
		switch (groupStartList.getStatus()) {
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
			default:
				orderDefault();
				break;
		}
	}


	/**
	 * Only the action row is hidden; the button and state-text settings from an earlier binding
	 * stay as they were.
	 */
	private void orderDefault() {
		line_order_receive.setVisibility(View.GONE);
	}



	public void setCurrentPrice(String price){
		tv_group_price.setText(price);
	}

	public void setPeopleCountTv(String peopleCount){
		tv_group_people.setText(peopleCount);
	}

	public void setTitleTv(String tv_title){
		tv_group_title.setText(tv_title);
	}

	/**
	 * Loads the image asynchronously with the app-wide display options and no loading listener.
	 */
	public void setImage(String image_url){		
		ImageLoader.getInstance().displayImage(image_url, image_item_group,FoodApplication.getDisplayImageOptions(),null);
	}

	/**
	 * Row clicks are handled by the anonymous listeners set in the state methods; this method does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Follows the same pattern as receiveOrder, with the position copied before sending. The list
	 * type passed back is the field's value when the reply arrives.
	 */
	private void cancelOrder() {
		final int postion = this.postion;
		AnsyRequestParams req = new AnsyRequestParams();
		AsyncHttpClient client = HttpUtil.getClient();
		req.put("uId", UserInfoModel.getInstance().getuId());
		req.put("orderNo", groupStartList.getOrderNo());
		String url = req.getCancelOrder();
		PrintMessage.printLog("url:" + url + req.toString());
		client.get(url, req, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String str = new String(responseBody);
					PrintMessage.printLog("返回值:" + str);
					JSONObject jsonObject = new JSONObject(str);

					String status = jsonObject.getString("status");

					// Only a "200" status reaches the callback; other statuses and parse errors
					// end with no message, and a network failure is silently ignored as well.
					if (status.equals("200")) {
						if (updateOrderImpl!=null) {
							updateOrderImpl.orderCancel(postion,orderType);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {}
		});
	}

}
