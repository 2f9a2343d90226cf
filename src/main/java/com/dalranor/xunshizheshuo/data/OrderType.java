package com.dalranor.xunshizheshuo.data;

public interface OrderType {

	/**
	 * Intent extra key for the codes below; toOrderList writes the same literal string.
	 */
	String ORDER_TYPE = "order_type";
	int ORDER_RECEIVE = 1;   //待收验
	int ODERR_SEND = 2; // 待发货
	int ODERR_PAY = 3; //待支付
	int ODERR_ALL = 4; //全部订单
	int GROUP_SUCESS =5; //拼团中
	int GROUP_FAILURE = 6 ; // 拼团失败
}
