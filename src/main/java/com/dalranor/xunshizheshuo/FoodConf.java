package com.dalranor.xunshizheshuo;

import java.text.DecimalFormat;

/**
 * 配置文件
 */

public interface FoodConf {

	public static final String WEB_REG = "http://www.shop.example/reg.html";// 注册协议
	public static final String WEB_YHQ = "http://www.shop.example/yhq.html";// 优惠券规则
	public static final String WEB_ABOUT = "http://www.shop.example/about.html";// 关于我们

	/** 服务器 */
	public static final String NETWORK_PREFIX = "http://www.shop.example/api/";

	/** android端key 值 */
	public static final String token = "YOUR_API_TOKEN";

	/**
	 * 几位小数格式
	 */
	public static final DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * 返回码
	 */
	public static final int REQUEST_CODE_LOGIN = 1100;// 登录
	/**
	 * The request codes 1100 to 1103 must stay distinct from each other so onActivityResult can
	 * tell the results apart.
	 */
	public static final int REQUEST_CODE_LOGIN_OUT = 1101;// 退出登录
	public static final int REQUEST_CODE_ADDEDIT_ADDRESS = 1102; // 修改/添加地址
	public static final int REQUEST_CODE_USE_COUPONS = 1103; // 使用优惠券
	/**
	 * 标识
	 */
	public static final String COUPON_NOW_USE = "coupon_now_use";// 优惠券 提交订单
	public static final String GROUP_ID = "group_id";// 拼单id
	public static final String ORDER_ID = "order_id";// 订单id
	public static final String GOODS_ID = "goods_id";
	/**
	 * This is the same key string as GROUP_ID, so an extra put under one constant is read back by
	 * the other.
	 */
	public static final String QGROUPORDER_ID = "group_id";// 拼单进入拼团详情id
	public static final String IS_PAY = "is_pay";// 是否领取ghtf优惠券
	public static final String LOOK_GROUP_ID = "look_group_id";// 查看团 id
	public static final String IS_GROUP = "type_group";// 创建 单 还是拼单
	/**
	 * These are the int values carried under the IS_GROUP key.
	 */
	public static final int IS_GROUP_SELf = 0;// 单
	public static final int IS_GROUP_OPEN = 1;// 进入发起团
	public static final int IS_GROUP_JOIN = 2;// 参加团
	public static final String ADDRESS_EDIT = "address_edit";// 修改地址
	public static final String ADDRESS_EDIT_DEFAULT = "address_edit_default";// 修改默认地址
	public static final String ADDRESS_DATA = "address_data";// 地址
	/*
	 * 邀请用户
	 */
	public static final String TITLE = "title";
	public static final String WEBVIEW_URL = "webview_url";
	public static final String OPEN_GROUP_ID = "open_group_id";// 点单参团 进拼团详情即 发起用户id
	public static final String OPEN_ONE_GOODS = "open_one_goods";// 点击正向购物车 页面到列表页单个商品
	public static final String OPEN_DATA = "open_data";// 点单 单个商品
	public static final String OPEN_LIST = "open_list";// 单个商品列表
	public static final String OPEN_CATAGORYID = "open_catagoryid";// 栏目id，用于刷新监听广播
	public static final String OPEN_POSTION = "open_postion";// 栏目点击当前位置
	public static final String OPEN_CURRENTPAGE = "open_currentpage";// 列表当前页
	// 修改用户头像
	public static final String USERPIC = "userPic";// 用户头像
	// 分享
	public static final String SHARE_TITLE = "share_title";
	public static final String SHARE_IMAGE = "share_image";
	// 屏幕
	public static final int SCREEN_WIDTH = 480;// 屏幕宽度
	/**
	 * These are fixed values and are not read from the device's actual screen.
	 */
	public static final int SCREEN_HIGHT = 800;// 屏幕高度

	/**
	 * 订单类别
	 *
	 */
	public enum ORDER_TYPE {
		ORDER_RECEIVE, // 接收
		ORDER_SEND, // 发送
		ORDER_PAY, // 待支付
		ORDER_ALL, // 全部
		GROUP_SUCESS, // 团购订单 成功
		GROUP_FAILURE // 团购订单 失败
	}

}
