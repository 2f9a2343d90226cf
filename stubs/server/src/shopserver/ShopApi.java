// Stand-in for the shop API's endpoints (https://www.shop-api.example/api/<name>): each reply is computed
// from ShopState and the request, in the {status, message, result} envelope the app reads.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import shopserver.ShopState.Address;
import shopserver.ShopState.Coupon;
import shopserver.ShopState.CouponKind;
import shopserver.ShopState.Goods;
import shopserver.ShopState.Group;
import shopserver.ShopState.Order;
import shopserver.ShopState.Suggestion;
import shopserver.ShopState.User;

class ShopApi {
	/** Rows per page of groupList, selectOrders and myGroupList (the app sends no page size). */
	static final int PAGE = 10;
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

	private final ShopState s;
	private Map<String, String> p;
	private Map<String, byte[]> files;

	ShopApi(ShopState s) {
		this.s = s;
	}

	/** The JSON reply to /api/name with these parameters (query and body merged) and uploaded files. */
	String call(String name, Map<String, String> params, Map<String, byte[]> uploads) {
		synchronized (s) {
			p = params;
			files = uploads;
			Object reply;
			try {
				s.tick();
				reply = dispatch(name);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = reply("500", "服务器繁忙，请稍后再试", null);
			}
			return GSON.toJson(reply);
		}
	}

	private Object dispatch(String name) {
		switch (name) {
			case "groupList": return groupList();
			case "topic": return topic();
			case "category": return ok(s.categories);
			case "groupDetail": return groupDetail();
			case "preGoodsOrder": return preGoodsOrder();
			case "createGoodsOrder": return createGoodsOrder();
			case "prePay": return prePay();
			case "selectOrders": return selectOrders();
			case "myOrderDetail": return myOrderDetail();
			case "confirmDelivery": return confirmDelivery();
			case "cancelOrder": return cancelOrder();
			case "myGroupList": return myGroupList();
			case "myGroupDetail": return myGroupDetail();
			case "selectCoupons": return selectCoupons();
			case "getCoupons": return getCoupons();
			case "selectUserAddressList": return selectUserAddressList();
			case "setUserDefaultAddress": return setUserDefaultAddress();
			case "delUserAddress": return delUserAddress();
			case "addUserAddress": return addUserAddress();
			case "getMsgVerifyCode": return getMsgVerifyCode();
			case "regist": return regist();
			case "login": return login();
			case "loginThird": return loginThird();
			case "perfectUserInfo": return perfectUserInfo();
			case "findPassword": return findPassword();
			case "selectMyInfo": return selectMyInfo();
			case "makeSuggestion": return makeSuggestion();
			default: return reply("404", "接口不存在", null);
		}
	}

	// ---- catalogue ----

	private Object groupList() {
		int category = num("categoryId");
		return ok(page(s.goods.values().stream().filter(g -> category == 0 || g.categoryId == category)
				.map(g -> map("id", g.id, "imgUrl", picture(g, 1), "title", g.title, "groupPrice", g.groupPrice,
						"groupSuccess", g.groupSuccess, "status", g.status))));
	}

	private Object topic() {
		return ok(s.topics.stream().map(t -> map("imgUrl", ShopState.IMG_HOST + "img/" + t.picture + ".png",
				"topicType", t.topicType, "businessId", t.businessId, "businessLink", t.businessLink)).collect(Collectors.toList()));
	}

	private Object groupDetail() {
		Goods g = s.goods.get(num("id"));
		if (g == null)
			return reply("404", "商品不存在", null);
		List<Object> pictures = IntStream.rangeClosed(1, g.pictures).mapToObj(i -> map("imgUrl", picture(g, i))).collect(Collectors.toList());
		List<Object> open = new ArrayList<>();
		for (Group grp : s.groups.values())
			if (grp.goodsId == g.id && grp.state == 1 && grp.joined.size() < grp.groupNumber) {
				User leader = s.users.get(grp.leader);
				open.add(map("groupOrderId", grp.groupOrderId, "nick", shownNick(leader), "avatar", leader.avatar,
						"dateCreated", TIME.format(Instant.ofEpochMilli(grp.created)), "joinedNumber", grp.joined.size()));
			}
		Map<String, Object> r = map("groupId", g.id, "title", g.title, "groupPrice", g.groupPrice, "onePrice", g.onePrice,
				"groupSuccess", g.groupSuccess, "unit", g.unit, "postFee", g.postFee, "status", g.status, "groupNumber", g.groupNumber,
				"desc", g.desc, "playDesc", g.playDesc, "goodsPicList", pictures, "groupBuyingList", open);
		r.putAll(share(g));
		return ok(r);
	}

	// ---- buying ----

	private Object preGoodsOrder() {
		User u = s.users.get(num("qUId"));
		Goods g = s.goods.get(num("qGroupId"));
		if (u == null)
			return fail("请先登录");
		if (g == null)
			return reply("404", "商品不存在", null);
		int buyType = num("qBuyType");
		Address a = s.defaultAddress(u.uId);
		Coupon c = s.bestCoupon(u.uId, g, buyType);
		return ok(map("groupId", g.id, "title", g.title, "imgUrl", picture(g, 1), "quantity", 1, "groupPrice", g.groupPrice,
				"itemPrice", yuan(ShopState.itemCents(g, buyType)), "postFee", g.postFee, "groupNumber", g.groupNumber,
				"hasAddress", a != null ? "1" : "0", "address", a, "hasCoupon", c != null ? "1" : "0", "coupon", coupon(c)));
	}

	private Object createGoodsOrder() {
		User u = s.users.get(num("uId"));
		if (u == null)
			return fail("请先登录");
		Goods g = s.goods.get(num("groupId"));
		if (g == null)
			return fail("商品不存在");
		switch (g.status) {
			case "0": return fail("商品已下架");
			case "3": return fail("商品已抢光");
			case "4": return fail("活动即将开始");
		}
		Address a = s.address(u.uId, num("addressId"));
		if (a == null)
			return fail("收货地址不存在");
		int buyType = num("buyType");
		Group grp = null;
		if (buyType == 2) {
			grp = s.groups.get(num("groupOrderId"));
			if (grp == null || grp.goodsId != g.id)
				return fail("该团不存在");
			String closed = closed(grp);
			if (closed != null)
				return fail(closed);
			if (s.memberOrder(u.uId, grp.groupOrderId) != null)
				return fail("您已参加该团");
		}
		Coupon c = null;
		if (num("isUseCoupon") == 1) {
			c = s.coupons.get(num("couponDetailId"));
			if (!s.usable(c, u.uId, g, buyType))
				return fail("优惠券不可用");
		}
		Order o = s.newOrder(u, g, buyType, ShopState.snapshot(a));
		if (grp != null)
			o.groupOrderId = grp.groupOrderId;
		if (c != null)
			s.bind(o, c);
		return pay(o);
	}

	private Object prePay() {
		Order o = s.orders.get(str("orderNo"));
		if (o == null)
			return fail("订单不存在");
		if (o.status == 8)
			return fail("订单已过期");
		if (o.status != 0)
			return fail("订单状态已变更");
		if (o.buyType == 2) {
			String closed = closed(s.groups.get(o.groupOrderId));
			if (closed != null)
				return fail(closed);
		}
		Address a = s.address(o.uId, num("addressId"));
		if (a != null)
			o.address = ShopState.snapshot(a);
		Coupon c = null;
		if (num("isUseCoupon") == 1) {
			c = s.coupons.get(num("couponDetailId"));
			if (c == null || c.couponDetailId != o.couponDetailId && !s.usable(c, o.uId, s.goods.get(o.goodsId), o.buyType))
				return fail("优惠券不可用");
		}
		if (c == null || c.couponDetailId != o.couponDetailId) {
			s.release(o);
			if (c != null)
				s.bind(o, c);
		}
		return pay(o);
	}

	private static String closed(Group grp) {
		if (grp.state != 1)
			return "该团已结束";
		if (grp.joined.size() >= grp.groupNumber)
			return "该团已满员";
		return null;
	}

	/** Pay info for the channel asked for; the order stays unpaid unless nothing is left to pay (settled in-app). */
	private Object pay(Order o) {
		Map<String, Object> info = map("orderNo", o.orderNo, "groupOrderId", o.groupOrderId);
		long amount = s.amount(o);
		if (amount == 0) {
			s.settle(o);
			return ok(map("payChannel", 2, "innerPayInfo", info));
		}
		Goods g = s.goods.get(o.goodsId);
		o.payChannel = num("payChannel") == 1 ? 1 : 0;
		if (o.payChannel == 1) {
			String order = "partner=\"2088000000000000\"&seller_id=\"pay@shop-api.example\"&out_trade_no=\"" + o.orderNo
					+ "\"&subject=\"" + g.title + "\"&body=\"" + g.title + "\"&total_fee=\"" + String.format("%.2f", amount / 100.0)
					+ "\"&notify_url=\"" + ShopState.API_HOST + "api/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
					+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			// The sign is a Base64 SHA-256 digest of the order string, even though sign_type says
			// RSA. A real Alipay order string carries an RSA signature made with the merchant's
			// private key, and Alipay checks that signature against the string, so this sign only
			// satisfies code that does not verify it.
			info.put("orderInfo", order + "&sign=\"" + Base64.getEncoder().encodeToString(digest("SHA-256", order)) + "\"&sign_type=\"RSA\"");
			return ok(map("payChannel", 1, "alipayInfo", info));
		}
		String nonce = UUID.randomUUID().toString().replace("-", ""), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String prepayId = "wx" + timestamp + o.orderNo;
		String signed = "appid=YOUR_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_MCH_ID&prepayid=" + prepayId
				+ "&timestamp=" + timestamp + "&key=YOUR_API_KEY";
		StringBuilder sign = new StringBuilder();
		for (byte b : digest("MD5", signed))
			sign.append(String.format("%02X", b));
		info.putAll(map("appId", "YOUR_APP_ID", "partnerId", "YOUR_MCH_ID", "prepayId", prepayId, "nonceStr", nonce,
				"timestamp", timestamp, "sign", sign.toString()));
		return ok(map("payChannel", 0, "weChatInfo", info));
	}

	// ---- orders and groups ----

	private Object selectOrders() {
		String q = str("qStatus");
		return ok(page(s.orders(num("uId")).stream().filter(o -> q.isEmpty() || q.equals(String.valueOf(o.status))).map(this::orderRow)));
	}

	private Map<String, Object> orderRow(Order o) {
		Goods g = s.goods.get(o.goodsId);
		Group grp = s.groups.get(o.groupOrderId);
		return map("orderNo", o.orderNo, "status", o.status, "groupStatus", grp == null ? 0 : s.groupStatus(grp, o),
				"groupOrderId", o.groupOrderId, "groupId", g.id, "title", g.title, "imgUrl", picture(g, 1), "groupPrice", g.groupPrice,
				"groupNumber", g.groupNumber, "createTime", TIME.format(Instant.ofEpochMilli(o.created)), "logisticLink", o.logisticLink);
	}

	private Object myOrderDetail() {
		Order o = s.orders.get(str("qOrderNo"));
		if (o == null || o.uId != num("qUId"))
			return reply("404", "订单不存在", null);
		Goods g = s.goods.get(o.goodsId);
		Coupon c = s.coupons.get(o.couponDetailId);
		return ok(map("orderNo", o.orderNo, "orderDate", TIME.format(Instant.ofEpochMilli(o.created)), "status", String.valueOf(o.status),
				"buyType", String.valueOf(o.buyType), "groupId", g.id, "groupOrderId", o.groupOrderId, "imgUrl", picture(g, 1),
				"title", g.title, "groupPrice", g.groupPrice, "groupNumber", g.groupNumber, "itemPrice", yuan(o.itemCents),
				"postFee", yuan(o.postCents), "hasAddress", o.address != null ? "1" : "0", "address", o.address,
				"hasCoupon", c != null ? "1" : "0", "coupon", coupon(c), "timeLimit", o.status == 0 ? secondsLeft(o.deadline) : 0,
				"logisticLink", o.logisticLink));
	}

	private Object confirmDelivery() {
		Order o = s.orders.get(str("orderNo"));
		if (o == null || o.uId != num("uId"))
			return fail("订单不存在");
		if (o.status != 2)
			return fail("订单状态已变更");
		o.status = 3;
		return ok(share(s.goods.get(o.goodsId)));
	}

	private Object cancelOrder() {
		Order o = s.orders.get(str("orderNo"));
		if (o == null || o.uId != num("uId"))
			return fail("订单不存在");
		if (o.status != 0)
			return fail("订单状态已变更");
		o.status = 9;
		s.drop(o);
		return ok(null);
	}

	private Object myGroupList() {
		int uId = num("uId");
		String tab = str("qStatus");
		List<Group> newest = new ArrayList<>(s.groups.values());
		Collections.reverse(newest);
		List<Order> mine = new ArrayList<>();
		for (Group g : newest) {
			Order o = s.memberOrder(uId, g.groupOrderId);
			if (o != null && String.valueOf(s.groupStatus(g, o) / 2).equals(tab))
				mine.add(o);
		}
		return ok(page(mine.stream().map(this::orderRow)));
	}

	private Object myGroupDetail() {
		Group g = s.groups.get(num("qGroupOrderId"));
		if (g == null)
			return fail("该团不存在");
		Order o = s.memberOrder(num("uId"), g.groupOrderId);
		Goods goods = s.goods.get(g.goodsId);
		List<Object> joined = g.joined.stream().map(id -> map("uId", id, "avatar", s.users.get(id).avatar)).collect(Collectors.toList());
		Map<String, Object> r = map("groupStatus", s.groupStatus(g, o), "joinedPerson", joined, "groupNumber", g.groupNumber,
				"groupPrice", goods.groupPrice, "title", goods.title, "imgUrl", picture(goods, 1), "groupId", goods.id,
				"orderNo", o == null ? "" : o.orderNo, "timeLimit", g.state == 1 ? secondsLeft(g.expireAt) : 0, "reason", g.reason,
				"groupOnReady", g.joined.size());
		r.putAll(share(goods));
		r.put("shareLink", ShopState.API_HOST + "page/goods?id=" + goods.id + "&groupOrderId=" + g.groupOrderId);
		return ok(r);
	}

	// ---- coupons ----

	private Object selectCoupons() {
		if (num("page") > 1)
			return ok(Collections.emptyList());
		String q = str("qStatus");
		List<Coupon> list = s.coupons(num("uId"));
		Collections.reverse(list);
		return ok(list.stream().filter(c -> q.isEmpty() || q.equals(c.status)).map(ShopApi::coupon).collect(Collectors.toList()));
	}

	private Object getCoupons() {
		User u = s.users.get(num("uId"));
		if (u == null)
			return fail("请先登录");
		int scene = num("sceneType");
		List<CouponKind> kinds = s.kinds.values().stream().filter(k -> k.sceneType != null && k.sceneType == scene).collect(Collectors.toList());
		if (kinds.isEmpty())
			return fail("暂无可领取的优惠券");
		if (!u.scenesGranted.add(scene))
			return fail("您已领取过该优惠券");
		for (CouponKind k : kinds)
			s.newCoupon(u.uId, k);
		return reply("200", "优惠券已放入您的账户", null);
	}

	// ---- addresses ----

	private Object selectUserAddressList() {
		return ok(s.addresses(num("uId")).stream().sorted(Comparator.comparing((Address a) -> !a.isDefault.equals("1"))).collect(Collectors.toList()));
	}

	private Object setUserDefaultAddress() {
		Address a = s.address(num("uId"), num("addressId"));
		if (a == null)
			return fail("地址不存在");
		s.makeDefault(a);
		return ok(null);
	}

	private Object delUserAddress() {
		Address a = s.address(num("uId"), num("addressId"));
		if (a == null)
			return fail("地址不存在");
		s.addresses.remove(a.addressId);
		List<Address> rest = s.addresses(a.uId);
		if (a.isDefault.equals("1") && !rest.isEmpty())
			s.makeDefault(rest.get(rest.size() - 1));
		return ok(null);
	}

	private Object addUserAddress() {
		User u = s.users.get(num("uId"));
		if (u == null)
			return fail("请先登录");
		for (String key : new String[] {"receiver", "telephone", "province", "city", "area", "street"})
			if (str(key).isEmpty())
				return fail("请填写完整的收货信息");
		Address a = str("addType").equals("2") ? s.address(u.uId, num("addressId")) : s.newAddress(u.uId);
		if (a == null)
			return fail("地址不存在");
		a.addressType = str("addressType").equals("1") ? "1" : "0";
		a.receiver = str("receiver");
		a.telephone = str("telephone");
		a.province = str("province");
		a.city = str("city");
		a.area = str("area");
		a.street = str("street");
		if (a.isDefault == null)
			a.isDefault = "0";
		if (str("isDefault").equals("1") || s.defaultAddress(u.uId) == null)
			s.makeDefault(a);
		return ok(a);
	}

	// ---- account ----

	private Object getMsgVerifyCode() {
		String mobile = str("mobileNo");
		int type = num("verifyType");
		if (!mobile.matches("1\\d{10}"))
			return fail("请输入正确的手机号");
		if (type == 0 && s.user(mobile) != null)
			return fail("该手机号已注册");
		if (type == 1 && s.user(mobile) == null)
			return fail("该手机号未注册");
		s.sendCode(mobile, type);
		return reply("200", "验证码已发送", null);
	}

	private Object regist() {
		String mobile = str("mobileNo");
		if (s.user(mobile) != null)
			return fail("该手机号已注册");
		if (str("originalPassword").isEmpty())
			return fail("请设置密码");
		String wrong = s.checkCode(mobile, 0, str("verifyCode"));
		if (wrong != null)
			return fail(wrong);
		User u = s.newUser();
		u.mobileNo = mobile;
		u.password = str("originalPassword");
		return ok(user(u));
	}

	private Object login() {
		User u = s.user(str("mobileNo"));
		if (u == null || str("mobileNo").isEmpty())
			return fail("该手机号未注册");
		if (!str("password").equals(u.password))
			return fail("密码错误");
		return ok(user(u));
	}

	private Object loginThird() {
		int type = num("thirdType");
		String id = str("thirdId");
		if (id.isEmpty())
			return fail("授权失败");
		User u = s.users.values().stream().filter(x -> x.thirdType == type && id.equals(x.thirdId)).findFirst().orElse(null);
		if (u == null) {
			u = s.newUser();
			u.thirdType = type;
			u.thirdId = id;
		}
		u.thirdInfo = str("thirdInfo");
		return ok(user(u));
	}

	private Object perfectUserInfo() {
		User u = s.users.get(num("uId"));
		if (u == null)
			return fail("用户不存在");
		if (str("nick").isEmpty())
			return fail("请输入昵称");
		byte[] avatar = files.containsKey("avatarFile") ? files.get("avatarFile")
				: str("avatarFile").isEmpty() ? null : Base64.getMimeDecoder().decode(str("avatarFile"));
		if (avatar != null)
			u.avatar = s.saveAvatar(u.uId, avatar);
		u.nick = str("nick");
		return ok(user(u));
	}

	private Object findPassword() {
		User u = s.user(str("mobileNo"));
		if (u == null || str("mobileNo").isEmpty())
			return fail("该手机号未注册");
		if (str("originalPassword").isEmpty())
			return fail("请设置新密码");
		String wrong = s.checkCode(u.mobileNo, 1, str("verifyCode"));
		if (wrong != null)
			return fail(wrong);
		u.password = str("originalPassword");
		return ok(user(u));
	}

	private Object selectMyInfo() {
		User u = s.users.get(num("uId"));
		return u == null ? fail("用户不存在") : ok(user(u));
	}

	private Object makeSuggestion() {
		User u = s.users.get(num("uId"));
		if (u == null)
			return fail("请先登录");
		if (str("content").isEmpty())
			return fail("请输入意见内容");
		Suggestion x = new Suggestion();
		x.uId = u.uId;
		x.content = str("content");
		x.contact = str("contact");
		x.time = System.currentTimeMillis();
		s.suggestions.add(x);
		return reply("200", "提交成功", null);
	}

	// ---- reply pieces ----

	private Map<String, Object> user(User u) {
		return map("uId", u.uId, "mobileNo", u.mobileNo, "nick", u.nick, "avatar", u.avatar,
				"waitPayCount", count(u, 0), "waitSendGoodsCount", count(u, 1), "waitConfirmCount", count(u, 2));
	}

	private String count(User u, int status) {
		return String.valueOf(s.orders.values().stream().filter(o -> o.uId == u.uId && o.status == status).count());
	}

	private static String shownNick(User u) {
		if (!u.nick.isEmpty())
			return u.nick;
		return u.mobileNo.length() == 11 ? u.mobileNo.substring(0, 3) + "****" + u.mobileNo.substring(7) : "用户" + u.uId;
	}

	private static Map<String, Object> coupon(Coupon c) {
		if (c == null)
			return null;
		return map("couponDetailId", c.couponDetailId, "couponType", c.kind.couponType, "money", c.kind.money,
				"minAmount", c.kind.minAmount, "memo", c.kind.memo, "status", c.status,
				"startDate", DAY.format(c.startDate), "endDate", DAY.format(c.endDate));
	}

	private static Map<String, Object> share(Goods g) {
		return map("shareTitle", g.title, "shareImg", picture(g, 1), "shareDesc", g.shareDesc,
				"shareLink", ShopState.API_HOST + "page/goods?id=" + g.id);
	}

	static String picture(Goods g, int i) {
		return ShopState.IMG_HOST + "img/g" + g.id + "-" + i + ".png";
	}

	private static double yuan(long cents) {
		return cents / 100.0;
	}

	private static int secondsLeft(long deadline) {
		return (int) Math.max(0, (deadline - System.currentTimeMillis()) / 1000);
	}

	private List<Object> page(Stream<?> rows) {
		return rows.skip((long) (Math.max(1, num("page")) - 1) * PAGE).limit(PAGE).collect(Collectors.toList());
	}

	private String str(String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private int num(String key) {
		try {
			return Integer.parseInt(str(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object result) {
		return reply("200", "成功", result);
	}

	private static Map<String, Object> fail(String message) {
		return reply("400", message, null);
	}

	private static Map<String, Object> reply(String status, String message, Object result) {
		return map("status", status, "message", message, "result", result);
	}
}
