// Stand-in for the shop back end's data: catalogue, users, addresses, coupons, orders and group orders,
// held in memory and seeded from stubs/server/data; tests seed and inspect it through the public methods.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

public class ShopState {
	static final String API_HOST = "https://www.shop-api.example/";
	static final String IMG_HOST = "https://img.shop-api.example/";
	static final File DATA = new File(System.getProperty("shopserver.data", "stubs/server/data"));
	static final long PAY_TIME = 30 * 60_000L, GROUP_TIME = 24 * 3600_000L, CODE_TIME = 10 * 60_000L;

	// Order status: 0 unpaid, 1 paid (to ship), 2 shipped, 3 received, 4 refunded, 8 expired, 9 cancelled.
	// Group state: 0 leader has not paid, 1 forming, 2 succeeded, 5 failed (refunded), 9 dropped.
	public static class Category { public int id; public String catName; }
	public static class Goods {
		public int id, categoryId, pictures, groupNumber, groupSuccess;
		public double groupPrice, onePrice, postFee;
		public String title, color, unit, status, desc, playDesc, shareDesc;
	}
	public static class Topic { public String picture, color, businessLink = ""; public int topicType, businessId; }
	public static class CouponKind {
		public int id, couponType, days;
		public Integer sceneType;
		public String money, memo;
		public int minAmount;
		public List<Integer> goodsIds = new ArrayList<>();
	}
	public static class User {
		public int uId;
		public String mobileNo = "", password, nick = "", avatar = "", thirdId, thirdInfo;
		public int thirdType;
		public Set<Integer> scenesGranted = new HashSet<>();
	}
	public static class Address {
		public int addressId, uId;
		public String receiver, telephone, province, city, area, street, addressType, isDefault;
	}
	public static class Coupon {
		public int couponDetailId, uId;
		public CouponKind kind;
		public String status = "0", orderNo;
		public LocalDate startDate, endDate;
	}
	public static class Order {
		public String orderNo, logisticLink = "";
		public int uId, goodsId, buyType, groupOrderId, status, couponDetailId, payChannel;
		public long itemCents, postCents, created, deadline;
		public Address address;
	}
	public static class Group {
		public int groupOrderId, goodsId, leader, groupNumber, state;
		public String reason = "";
		public long created, expireAt;
		public List<Integer> joined = new ArrayList<>();
	}
	public static class Suggestion { public int uId; public String content, contact; public long time; }
	static class Code { String code; long expires; }

	List<Category> categories;
	Map<Integer, Goods> goods = new LinkedHashMap<>();
	List<Topic> topics;
	Map<Integer, CouponKind> kinds = new LinkedHashMap<>();
	Map<Integer, User> users = new LinkedHashMap<>();
	Map<String, Code> codes = new LinkedHashMap<>();
	Map<Integer, Address> addresses = new LinkedHashMap<>();
	Map<Integer, Coupon> coupons = new LinkedHashMap<>();
	Map<String, Order> orders = new LinkedHashMap<>();
	Map<Integer, Group> groups = new LinkedHashMap<>();
	List<Suggestion> suggestions = new ArrayList<>();
	Map<String, Integer> pictures = new LinkedHashMap<>();
	Map<String, byte[]> avatars = new LinkedHashMap<>();
	private int nextUser, nextAddress, nextCoupon, nextGroup, nextOrder, nextAvatar;
	private final Random random = new Random();

	ShopState() {
		reset();
	}

	/** Forgets every user, order and code and reloads the catalogue from the data files. */
	public synchronized void reset() {
		Gson gson = new Gson();
		categories = gson.fromJson(read("categories.json"), new TypeToken<List<Category>>() {}.getType());
		topics = gson.fromJson(read("topics.json"), new TypeToken<List<Topic>>() {}.getType());
		List<Goods> goodsList = gson.fromJson(read("goods.json"), new TypeToken<List<Goods>>() {}.getType());
		List<CouponKind> kindList = gson.fromJson(read("coupons.json"), new TypeToken<List<CouponKind>>() {}.getType());
		goods.clear(); kinds.clear(); users.clear(); codes.clear(); addresses.clear(); coupons.clear();
		orders.clear(); groups.clear(); suggestions.clear(); pictures.clear(); avatars.clear();
		for (Goods g : goodsList) {
			goods.put(g.id, g);
			for (int i = 1; i <= g.pictures; i++)
				pictures.put("g" + g.id + "-" + i, lighten(Integer.parseInt(g.color, 16), i - 1));
		}
		for (Topic t : topics)
			pictures.put(t.picture, Integer.parseInt(t.color, 16));
		for (CouponKind k : kindList)
			kinds.put(k.id, k);
		nextUser = 10000; nextAddress = 0; nextCoupon = 0; nextGroup = 0; nextOrder = 0; nextAvatar = 0;
	}

	/** The code last sent by SMS to this number for verifyType 0 (register) or 1 (reset), or null. */
	public synchronized String lastCode(String mobileNo, int verifyType) {
		Code c = codes.get(mobileNo + "/" + verifyType);
		return c == null ? null : c.code;
	}

	/** A registered account, as regist would make it (the password as the app's digest string). */
	public synchronized int registerUser(String mobileNo, String passwordDigest, String nick, String avatar) {
		User u = newUser();
		u.mobileNo = mobileNo;
		u.password = passwordDigest;
		u.nick = nick;
		u.avatar = avatar;
		return u.uId;
	}

	/** The shop ships a paid order: it waits for the buyer's receipt. */
	public synchronized void shipOrder(String orderNo) {
		Order o = orders.get(orderNo);
		if (o.status != 1)
			throw new IllegalStateException("order " + orderNo + " is not paid");
		o.status = 2;
		o.logisticLink = API_HOST + "page/logistics?orderNo=" + orderNo;
	}

	/** The group order succeeds now (as when its last member pays). */
	public synchronized void finishGroup(int groupOrderId) {
		close(groups.get(groupOrderId), 2);
	}

	/** The group order fails now (as when its time runs out): its paid orders are refunded. */
	public synchronized void failGroup(int groupOrderId) {
		close(groups.get(groupOrderId), 5);
	}

	/** Grants the user an unused coupon of a kind from coupons.json; returns its couponDetailId. */
	public synchronized int giveCoupon(int uId, int kindId) {
		return newCoupon(uId, kinds.get(kindId)).couponDetailId;
	}

	/** The user has opened and paid a group for this goods (a forming group others can join); returns its groupOrderId. */
	public synchronized int openGroup(int uId, int goodsId) {
		Order o = newOrder(users.get(uId), goods.get(goodsId), 1, snapshot(defaultAddress(uId)));
		settle(o);
		return o.groupOrderId;
	}

	/** The user has saved a delivery address, now the default; returns its addressId. */
	public synchronized int addAddress(int uId, String receiver, String telephone, String province, String city, String area, String street) {
		Address a = newAddress(uId);
		a.receiver = receiver; a.telephone = telephone; a.province = province; a.city = city; a.area = area; a.street = street;
		a.addressType = "0";
		makeDefault(a);
		return a.addressId;
	}

	/** The user has placed an order (default address if any, coupon if couponDetailId > 0) and not paid it yet; returns its orderNo. */
	public synchronized String placeOrder(int uId, int goodsId, int buyType, int couponDetailId) {
		Order o = newOrder(users.get(uId), goods.get(goodsId), buyType, snapshot(defaultAddress(uId)));
		if (couponDetailId > 0)
			bind(o, coupons.get(couponDetailId));
		return o.orderNo;
	}

	public synchronized User user(int uId) {
		return users.get(uId);
	}

	public synchronized User user(String mobileNo) {
		return users.values().stream().filter(u -> u.mobileNo.equals(mobileNo)).findFirst().orElse(null);
	}

	/** The user's orders, newest first. */
	public synchronized List<Order> orders(int uId) {
		tick();
		List<Order> list = orders.values().stream().filter(o -> o.uId == uId).collect(Collectors.toList());
		java.util.Collections.reverse(list);
		return list;
	}

	public synchronized Order order(String orderNo) {
		tick();
		return orders.get(orderNo);
	}

	public synchronized Group group(int groupOrderId) {
		tick();
		return groups.get(groupOrderId);
	}

	public synchronized List<Address> addresses(int uId) {
		return addresses.values().stream().filter(a -> a.uId == uId).collect(Collectors.toList());
	}

	public synchronized List<Coupon> coupons(int uId) {
		tick();
		return coupons.values().stream().filter(c -> c.uId == uId).collect(Collectors.toList());
	}

	public synchronized List<Suggestion> suggestions(int uId) {
		return suggestions.stream().filter(s -> s.uId == uId).collect(Collectors.toList());
	}

	// ---- rules used by the endpoints (ShopApi), always under this object's lock ----

	/** Lazy clock: unpaid orders past their deadline expire, forming groups past theirs fail, coupons run out. */
	void tick() {
		long now = System.currentTimeMillis();
		for (Order o : orders.values())
			if (o.status == 0 && now > o.deadline) {
				o.status = 8;
				drop(o);
			}
		for (Group g : groups.values())
			if (g.state == 1 && now > g.expireAt)
				close(g, 5);
		LocalDate today = LocalDate.now();
		for (Coupon c : coupons.values())
			if (c.status.equals("0") && today.isAfter(c.endDate))
				c.status = "3";
	}

	String sendCode(String mobileNo, int verifyType) {
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.expires = System.currentTimeMillis() + CODE_TIME;
		codes.put(mobileNo + "/" + verifyType, c);
		if (ShopServer.console)
			System.out.println("[SMS] " + mobileNo + (verifyType == 0 ? " 注册" : " 找回密码") + "验证码: " + c.code);
		return c.code;
	}

	/** Null when the code is right (and consumes it), else the message to show. */
	String checkCode(String mobileNo, int verifyType, String code) {
		Code c = codes.get(mobileNo + "/" + verifyType);
		if (c == null)
			return "请先获取验证码";
		if (System.currentTimeMillis() > c.expires)
			return "验证码已过期";
		if (!c.code.equals(code))
			return "验证码错误";
		codes.remove(mobileNo + "/" + verifyType);
		return null;
	}

	User newUser() {
		User u = new User();
		u.uId = ++nextUser;
		users.put(u.uId, u);
		return u;
	}

	String saveAvatar(int uId, byte[] jpeg) {
		String name = "u" + uId + "-" + (++nextAvatar) + ".jpg";
		avatars.put(name, jpeg);
		return IMG_HOST + "avatar/" + name;
	}

	Address newAddress(int uId) {
		Address a = new Address();
		a.addressId = ++nextAddress;
		a.uId = uId;
		addresses.put(a.addressId, a);
		return a;
	}

	Address address(int uId, int addressId) {
		Address a = addresses.get(addressId);
		return a != null && a.uId == uId ? a : null;
	}

	static Address snapshot(Address a) {
		return new Gson().fromJson(new Gson().toJson(a), Address.class);
	}

	Address defaultAddress(int uId) {
		return addresses.values().stream().filter(a -> a.uId == uId && a.isDefault.equals("1")).findFirst().orElse(null);
	}

	void makeDefault(Address a) {
		for (Address other : addresses.values())
			if (other.uId == a.uId)
				other.isDefault = other == a ? "1" : "0";
	}

	Coupon newCoupon(int uId, CouponKind kind) {
		Coupon c = new Coupon();
		c.couponDetailId = ++nextCoupon;
		c.uId = uId;
		c.kind = kind;
		c.startDate = LocalDate.now();
		c.endDate = c.startDate.plusDays(kind.days);
		coupons.put(c.couponDetailId, c);
		return c;
	}

	static long cents(double yuan) {
		return Math.round(yuan * 100);
	}

	static long itemCents(Goods g, int buyType) {
		return cents(buyType == 0 ? g.onePrice : g.groupPrice);
	}

	/** What is left to pay, as both pay screens compute it. */
	static long amount(long item, long post, Coupon c) {
		if (c == null)
			return item + post;
		long money = cents(Double.parseDouble(c.kind.money));
		if (c.kind.couponType == 2 || money >= item)
			return 0;
		return item - money + post;
	}

	long amount(Order o) {
		return amount(o.itemCents, o.postCents, coupons.get(o.couponDetailId));
	}

	boolean usable(Coupon c, int uId, Goods g, int buyType) {
		if (c == null || c.uId != uId || !c.status.equals("0") || LocalDate.now().isBefore(c.startDate))
			return false;
		switch (c.kind.couponType) {
			case 1: return itemCents(g, buyType) >= cents(c.kind.minAmount);
			case 2: return buyType == 1;
			case 3: return c.kind.goodsIds.contains(g.id);
			default: return true;
		}
	}

	/** The usable coupon that leaves the least to pay, or null. */
	Coupon bestCoupon(int uId, Goods g, int buyType) {
		long item = itemCents(g, buyType), post = cents(g.postFee);
		Coupon best = null;
		for (Coupon c : coupons.values())
			if (usable(c, uId, g, buyType) && (best == null || amount(item, post, c) < amount(item, post, best)))
				best = c;
		return best;
	}

	void bind(Order o, Coupon c) {
		o.couponDetailId = c.couponDetailId;
		c.status = "1";
		c.orderNo = o.orderNo;
	}

	void release(Order o) {
		Coupon c = coupons.get(o.couponDetailId);
		if (c != null && c.status.equals("1")) {
			c.status = "0";
			c.orderNo = null;
		}
		o.couponDetailId = 0;
	}

	/** An unpaid order ends (expired or cancelled): its coupon is free again and a group it opened is dropped. */
	void drop(Order o) {
		release(o);
		Group g = groups.get(o.groupOrderId);
		if (g != null && g.state == 0) {
			g.state = 9;
			g.reason = "团长未支付，该团已取消";
		}
	}

	/** A new unpaid order; a group opener's order also opens its group order (forming once paid). */
	Order newOrder(User u, Goods g, int buyType, Address a) {
		Order o = new Order();
		o.orderNo = String.format("%tY%<tm%<td%05d", new java.util.Date(), ++nextOrder);
		o.uId = u.uId;
		o.goodsId = g.id;
		o.buyType = buyType;
		o.itemCents = itemCents(g, buyType);
		o.postCents = cents(g.postFee);
		o.created = System.currentTimeMillis();
		o.deadline = o.created + PAY_TIME;
		o.address = a;
		if (buyType == 1) {
			Group grp = new Group();
			grp.groupOrderId = ++nextGroup;
			grp.goodsId = g.id;
			grp.leader = u.uId;
			grp.groupNumber = g.groupNumber;
			grp.created = o.created;
			groups.put(grp.groupOrderId, grp);
			o.groupOrderId = grp.groupOrderId;
		}
		orders.put(o.orderNo, o);
		return o;
	}

	/** Payment done: the order waits for shipping and a group order counts its member. */
	void settle(Order o) {
		o.status = 1;
		o.payChannel = 2;
		Coupon c = coupons.get(o.couponDetailId);
		if (c != null)
			c.status = "2";
		goods.get(o.goodsId).groupSuccess++;
		Group g = groups.get(o.groupOrderId);
		if (g != null) {
			if (o.buyType == 1) {
				g.state = 1;
				g.expireAt = System.currentTimeMillis() + GROUP_TIME;
			}
			g.joined.add(o.uId);
			if (g.joined.size() >= g.groupNumber)
				close(g, 2);
		}
	}

	/** The group order ends, succeeded (2) or failed (5: paid orders refunded); members who have not paid no longer can. */
	void close(Group g, int state) {
		g.state = state;
		if (state == 5)
			g.reason = "拼团时间已到，参团人数不足，款项已原路退回";
		for (Order o : orders.values())
			if (o.groupOrderId == g.groupOrderId && o.status == 0) {
				o.status = 9;
				release(o);
			} else if (o.groupOrderId == g.groupOrderId && o.status == 1 && state == 5) {
				o.status = 4;
			}
	}

	/** The user's latest order in this group order that is neither cancelled nor expired, or null. */
	Order memberOrder(int uId, int groupOrderId) {
		Order found = null;
		for (Order o : orders.values())
			if (o.uId == uId && o.groupOrderId == groupOrderId && o.status != 8 && o.status != 9)
				found = o;
		return found;
	}

	/** The group order's state as its member with this order sees it (code space of GroupDetail.groupStatus). */
	int groupStatus(Group g, Order o) {
		if (g.state == 5 || g.state == 9)
			return 5;
		if (o != null && o.status == 0 || g.state == 0)
			return 0;
		if (g.state == 1)
			return 1;
		return goods.get(g.goodsId).status.equals("1") ? 2 : 3;
	}

	static int lighten(int rgb, int step) {
		int out = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			int c = rgb >> shift & 0xff;
			out |= (c + (255 - c) * step / 4) << shift;
		}
		return out;
	}

	static String read(String name) {
		try {
			return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("shop data " + name, e);
		}
	}
}
