/*
 * Holds the form parameters for one HTTP request to the shop API and supplies that request's
 * endpoint URL. It extends the async HTTP library's RequestParams, so callers fill it with put
 * calls and pass it to the client together with the URL from one of the getters. Every getter
 * writes its URL into the shared url field only while that field is still null. The first getter
 * called on an instance therefore fixes the URL for that instance's lifetime, so use one instance
 * per request.
 */
package com.dalranor.xunshizheshuo.code.net;

import com.loopj.android.http.RequestParams;
import com.dalranor.xunshizheshuo.data.UserInfoModel;

import java.io.Serializable;

public class AnsyRequestParams extends RequestParams implements
		Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Caches the URL built by the first getter call. It stays null until then and is never reset,
	 * so every later getter on the same instance returns this first URL instead of its own.
	 */
	private StringBuilder url;
	
	/**
	 * Runs setDefaultToken only when the user singleton reports no login. Logged-in requests skip
	 * that step.
	 */
	public AnsyRequestParams() {
		if (!UserInfoModel.getInstance().isLogin()) {
			setDefaultToken();
		}
	}

	/**
	 * Stores the page index under "pageIndex", clamping zero and negative values to 1 (for example
	 * -3 becomes 1, while 5 stays 5). It returns the value actually stored, so callers can keep
	 * their paging counter in step with the request.
	 */
	public int setPageIndex(int pageIndex) {
		if (pageIndex <= 0)
			pageIndex = 1;
		put("pageIndex", pageIndex);
		return pageIndex;
	}

	private void setDefaultToken() {
	}

	private void clearToken() {
		remove("token");
	}
	/**
	 * All the getters below follow the same pattern: the common base URL plus one endpoint path,
	 * built only while url is null. Otherwise the URL from the earlier call comes back unchanged.
	 */
	public String getAddressAdd() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("addUserAddress");
		}
		return url.toString();
	}
	public String getAddressList() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("selectUserAddressList");
		}
		return url.toString();
	}
	public String getUserDefaultAddress() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("setUserDefaultAddress");
		}
		return url.toString();
	}
	public String getUserDeteleAddress() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("delUserAddress");
		}
		return url.toString();
	}
	public String getCouponsList() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("selectCoupons");
		}
		return url.toString();
	}
	public String getHomeUrl() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("groupList");
		}
		return url.toString();
	}
	public String getMyGroupList() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("myGroupList");
		}
		return url.toString();
	}
	public String getSelectOrders() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("selectOrders");
		}
		return url.toString();
	}
	public String getMyGroupDetail() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("myGroupDetail");
		}
		return url.toString();
	}
	public String getTopic() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("topic");
		}
		return url.toString();
	}
	public String getCategory() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
			 .append("category");
		}
		return url.toString();
	}
	public String getPreGoodsOrder() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
			.append("preGoodsOrder");
		}
		return url.toString();
	}
	
	public String getCreateGoodsOrder() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("createGoodsOrder");
		}
		return url.toString();
	}
	
	/**获取微信支付token**/
	public String getPrePayOrder() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("prePay");
		}
		return url.toString();
	}
	
	/**商城详情管理**/
	public String getGoodsDetail() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("groupDetail");
		}
		return url.toString();
	}
	
	/**
	 * Adds sceneType from the argument only when this call is the one that builds the URL. If
	 * another getter already ran, neither the URL nor the parameter changes, and stateType is not
	 * sent.
	 */
	public String getCoupons(int stateType) {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("getCoupons");
			put("sceneType", stateType);
		}
		return url.toString();
	}
	public String getMyOrderDetail() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("myOrderDetail");
		}
		return url.toString();
	}
	public String getConfirmDelivery() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("confirmDelivery");
		}
		return url.toString();
	}
	public String getCancelOrder() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("cancelOrder");
		}
		return url.toString();
	}
	public String getMsgVerifyCode() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("getMsgVerifyCode");
		}
		return url.toString();
	}
	
	public String getFindPassWord() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("findPassword");
		}
		return url.toString();
	}
	
	public String getPerfectUserInfo() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("perfectUserInfo");
		}
		return url.toString();
	}
	
	public String getLoginUrl() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("login");
		}
		return url.toString();
	}
	
	public String getRegist() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("regist");
		}
		return url.toString();
	}
	
	/**获得个人信息管理**/
	public String getSelectMyInfo() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("selectMyInfo");
		}
		return url.toString();
	}
	
	/**意见反馈**/
	public String getMakeSuggestion() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("makeSuggestion");
		}
		return url.toString();
	}
	
	public String getThreadLoginUrl() {
		if (url == null) {
			url = new StringBuilder("https://www.shop-api.example/api/")
					.append("loginThird");
		}
		return url.toString();
	}


	
}
