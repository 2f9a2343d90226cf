/*
 * Drives the address list and the add/edit screen under Robolectric against ShopServer's
 * in-process state, checking both the views and the server's records after each step. Before every
 * test, login registers a user and makes it UserInfoModel's current user, so the screens load and
 * change that user's addresses. A test seeds addresses, opens AddressListActivity through
 * FoodActivitesManager, and then clicks rows, the title-bar save button and dialogs. Robolectric
 * only records the screens a click starts, so started builds them from the recorded intent and
 * returnTo passes their result back to the list. Server replies arrive later than the click, so
 * checks that follow a request go through waitUntil.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.kankan.wheel.widget.WheelView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import shopserver.ShopServer;
import shopserver.ShopState.Address;

/** The address jobs: list (from the Me page and from checkout), default, add with the area wheels, edit, delete. */
public class AddressJobsTest extends JobTest {
	/**
	 * The text the list shows when it has no rows. openList with zero rows also waits for it,
	 * because a child count of zero already holds before the first load returns.
	 */
	private static final String EMPTY = "您还没有收货地址，快去添加吧";
	/**
	 * The server id of the user registered in login; every address is seeded and read back under
	 * it.
	 */
	private int uId;
	/**
	 * Address ids returned by seedTwo, so tests can find a record by id whatever order the list
	 * shows it in.
	 */
	private int home, work;

	/**
	 * Registers a fresh user on the server and stores it as the current user, so each screen's
	 * requests act on that user's addresses.
	 */
	@Before
	public void login() {
		uId = ShopServer.state().registerUser("13800000001", "digest", "小明", "");
		UserInfoModel.getInstance().setuId(uId);
		UserInfoModel.getInstance().setMobileNo("13800000001");
		UserInfoModel.getInstance().sync();
	}

	/**
	 * Adds home first and work second. listShowsEmptyTextThenRowsWithTheDefaultFirstAndMarked
	 * expects work, the later one, as the top row and the checked one.
	 */
	private void seedTwo() {
		home = ShopServer.state().addAddress(uId, "李四", "13911112222", "江苏省", "南京市", "玄武区", "中山路1号");
		work = ShopServer.state().addAddress(uId, "张三", "13933334444", "上海市", "上海市", "黄浦区", "南京东路2号");
	}

	/**
	 * Starts the list the way the app does. In pay mode the manager must use
	 * startActivityForResult with request code 1102; otherwise it uses a plain start. The intent
	 * is therefore taken from the matching shadow queue before the list is built from it.
	 */
	private AddressListActivity openList(boolean isPay, int rows) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FoodActivitesManager.toAddressList(host, isPay);
		Intent intent;
		if (isPay) {
			IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
			assertEquals(1102, sent.requestCode);
			intent = sent.intent;
		} else {
			intent = shadowOf(host).getNextStartedActivity();
		}
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
		// For rows greater than 0 the count alone is enough. For 0, EMPTY must also be showing, so
		// the wait does not pass before the load has finished.
		waitUntil("address rows", () -> rows(list).getChildCount() == rows && (rows > 0 || texts(list).contains(EMPTY)));
		return list;
	}

	/**
	 * The ListView inside the pull-to-refresh wrapper. Its children are the built row views, so
	 * index 0 is the top row.
	 */
	private static ListView rows(AddressListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.pulltorefresh_list)).getRefreshableView();
	}

	private static void tapRow(AddressListActivity list, int i) {
		// Passes i as both position and id, so the list's item listener sees the same index either
		// way.
		rows(list).performItemClick(rows(list).getChildAt(i), i, i);
	}

	/**
	 * A row counts as marked when its state icon's drawable was created from icon_check_pay. The
	 * drawable's shadow records the resource id it was made from.
	 */
	private static boolean checked(AddressListActivity list, int i) {
		ImageView icon = rows(list).getChildAt(i).findViewById(R.id.icon_state);
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_check_pay;
	}

	/**
	 * Reads the whole window's decor view, so the title bar's text is included. That is why the
	 * expected strings can start with the screen title.
	 */
	private static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * The title bar's right-hand text button, which the add screen and the edit screen both save
	 * through.
	 */
	private static TextView save(Activity a) {
		return ((BaseTitlebar) a.findViewById(R.id.title_bar)).getRightTextButton();
	}

	/**
	 * Clears the toast record first, so a message left by an earlier click can't be mistaken for
	 * this click's message.
	 */
	private static String saveToast(AddAddressActivity a) {
		ShadowToast.reset();
		save(a).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The add/edit screen that this click on the list started, with request code 1102. */
	private static AddAddressActivity started(AddressListActivity list, View clicked) {
		clicked.performClick();
		IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1102, sent.requestCode);
		// The recorded intent carries the row's or the button's extras, so the screen built from
		// it opens in add or edit mode accordingly.
		return Robolectric.buildActivity(AddAddressActivity.class, sent.intent).setup().get();
	}

	/**
	 * Opens the edit screen through row i's edit control; editAnAddressFromItsRow shows that
	 * screen pre-filled with that row's address.
	 */
	private static AddAddressActivity editRow(AddressListActivity list, int i) {
		return started(list, rows(list).getChildAt(i).findViewById(R.id.tv_address_edit));
	}

	/** Hands the finished screen's result back to the list, as the system does. */
	private static void returnTo(AddressListActivity list, Activity done) {
		// Save and delete finish the screen only after the server replies, so the result is read
		// only once the screen is finishing.
		waitUntil("screen finished", done::isFinishing);
		// Passes the intent the screen was built from, which is the intent the list started for a
		// result. That lets the list's request code 1102 be matched to this result.
		shadowOf(list).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/**
	 * Deletes an address through the server's own request, bypassing the screens, so an open
	 * screen still holds an address that the server no longer has. Reading the whole body waits
	 * for the request to complete.
	 */
	private void deleteOnServer(int addressId) throws Exception {
		try (InputStream in = new URL("https://www.shop-api.example/api/delUserAddress?uId=" + uId + "&addressId=" + addressId).openStream()) {
			in.readAllBytes();
		}
	}

	/**
	 * The user's addresses as the server holds them at the moment of the call.
	 */
	private List<Address> server() {
		return ShopServer.state().addresses(uId);
	}

	/**
	 * The first address whose isDefault is "1", or null if none is.
	 */
	private Address serverDefault() {
		return server().stream().filter(a -> a.isDefault.equals("1")).findFirst().orElse(null);
	}

	/**
	 * Opens the list once with no addresses, where only the title is expected, then seeds two
	 * addresses and opens it again. Work (张三), added last, must be the top row and the only
	 * checked one.
	 */
	@Test
	public void listShowsEmptyTextThenRowsWithTheDefaultFirstAndMarked() {
		assertTrue(texts(openList(false, 0)).contains("地址管理|"));
		seedTwo();
		AddressListActivity list = openList(false, 2);
		assertTrue(texts(list).contains("张三|13933334444|上海市上海市黄浦区南京东路2号|"));
		assertTrue(texts(list).contains("李四|13911112222|江苏省南京市玄武区中山路1号|"));
		assertFalse(texts(list).contains(EMPTY));
		assertTrue(texts(rows(list).getChildAt(0)).contains("张三"));
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));
	}

	/**
	 * Outside pay mode, tapping row 1 (home) makes it the server's default and moves the check
	 * icon, while the list stays open.
	 */
	@Test
	public void tappingARowMakesItTheDefault() {
		seedTwo();
		AddressListActivity list = openList(false, 2);
		tapRow(list, 1);
		waitUntil("home is default", () -> serverDefault().addressId == home);
		waitUntil("icons moved", () -> checked(list, 1) && !checked(list, 0));
		assertFalse(list.isFinishing());
	}

	/**
	 * In pay mode the tapped address goes back in a "bundle" extra under "address", and the list
	 * finishes with result code 1102.
	 */
	@Test
	public void fromCheckoutTheChosenAddressIsHandedBack() {
		seedTwo();
		AddressListActivity list = openList(true, 2);
		tapRow(list, 0);
		// Asserted right after the tap, so tapping the row that is already default finishes the
		// list without waiting for a server reply.
		assertTrue(list.isFinishing());
		assertEquals(1102, shadowOf(list).getResultCode());
		AddressList back = (AddressList) shadowOf(list).getResultIntent().getBundleExtra("bundle").getSerializable("address");
		assertEquals("张三", back.getReceiver());

		// Tapping the other row first makes it the default on the server. Only then does the list
		// finish, handing back the address with isDefault "1".
		list = openList(true, 2);
		tapRow(list, 1);
		waitUntil("list finished", list::isFinishing);
		back = (AddressList) shadowOf(list).getResultIntent().getBundleExtra("bundle").getSerializable("address");
		assertEquals(home, back.getAddressId());
		assertEquals("1", back.getIsDefault());
		assertEquals(home, serverDefault().addressId);
	}

	/**
	 * Deletes home on the server after the list has loaded, so the default request for row 1
	 * fails. The failure toast appears, the list stays open and the check stays on row 0.
	 */
	@Test
	public void defaultFailsForAnAddressGoneFromTheServer() throws Exception {
		seedTwo();
		AddressListActivity list = openList(true, 2);
		deleteOnServer(home);
		tapRow(list, 1);
		waitUntil("failure message", () -> "设置默认地址失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.isFinishing());
		assertTrue(checked(list, 0));
	}

	/**
	 * Adds the first address through the wheels. Item 1 of each wheel gives the area text, with
	 * the three parts joined by two spaces. On the server, radio_work becomes addressType "1", and
	 * this only address comes back with isDefault "1".
	 */
	@Test
	public void addAnAddressWithTheAreaWheels() {
		AddressListActivity list = openList(false, 0);
		AddAddressActivity add = started(list, list.findViewById(R.id.btn_add_address));
		assertTrue(texts(add).contains("新增地址|保存|"));
		// The delete button is hidden when adding and shown when editing, as
		// editAnAddressFromItsRow checks.
		assertEquals(View.GONE, add.findViewById(R.id.btn_detele).getVisibility());
		type(add, R.id.edit_address_people, "王五");
		type(add, R.id.edit_address_phone, "13755556666");
		type(add, R.id.edit_address_info, "解放路3号");
		add.findViewById(R.id.radio_work).performClick();
		add.findViewById(R.id.edit_address_area).performClick();
		// The area picker opened by the click on the area field is the latest dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.id_district)).setCurrentItem(1);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertFalse(picker.isShowing());
		assertEquals("浙江省  宁波市  江北区", ((TextView) add.findViewById(R.id.edit_address_area)).getText().toString());
		save(add).performClick();
		returnTo(list, add);
		// The server now holds only this one address, so index 0 is the new record.
		Address a = server().get(0);
		assertEquals("王五|13755556666|浙江省|宁波市|江北区|解放路3号|1|1", a.receiver + "|" + a.telephone + "|" + a.province + "|"
				+ a.city + "|" + a.area + "|" + a.street + "|" + a.addressType + "|" + a.isDefault);
		waitUntil("new row", () -> texts(list).contains("王五|13755556666|浙江省宁波市江北区解放路3号|"));
		assertFalse(texts(list).contains(EMPTY));
	}

	/**
	 * Save checks one field per click, in this order: address type, receiver, phone, area, street.
	 * Each click shows only the first failing check's toast.
	 */
	@Test
	public void addChecksEachFieldInTurnAndSendsNothingUntilAllPass() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Opened with a plain start, not for a result, so the intent is taken with
		// getNextStartedActivity.
		FoodActivitesManager.toEditAddAddress(host, false, null, false);
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		int gray = add.getResources().getColor(R.color.group_gray_color);
		// Save stays gray while the receiver field is empty. It takes tab_head_color once a name
		// is typed, and turns gray again when the name is cleared.
		assertEquals(gray, save(add).getCurrentTextColor());
		assertEquals("请选择地址类型家或公司", saveToast(add));
		add.findViewById(R.id.radio_home).performClick();
		assertEquals("请输入用户信息", saveToast(add));
		type(add, R.id.edit_address_people, "王五");
		assertEquals(add.getResources().getColor(R.color.tab_head_color), save(add).getCurrentTextColor());
		assertEquals("请输入有效手机号", saveToast(add));
		// An 11-digit number is still refused here while 13755556666 is accepted, so the check
		// looks at more than the length.
		type(add, R.id.edit_address_phone, "12755556666");
		assertEquals("请输入有效手机号", saveToast(add));
		type(add, R.id.edit_address_phone, "13755556666");
		assertEquals("请选择地址信息", saveToast(add));
		add.findViewById(R.id.edit_address_area).performClick();
		// Cancelling the picker leaves the area unset, so the same area message follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals("请选择地址信息", saveToast(add));
		add.findViewById(R.id.edit_address_area).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Confirming without turning any wheel takes item 0 of each wheel, which gives 江苏省  南京市
		// 玄武区.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals("江苏省  南京市  玄武区", ((TextView) add.findViewById(R.id.edit_address_area)).getText().toString());
		assertEquals("请输入街道信息", saveToast(add));
		type(add, R.id.edit_address_people, "");
		assertEquals(gray, save(add).getCurrentTextColor());
		// Gives any request sent by mistake time to reach the server before the store is checked
		// for being empty.
		idleFor(300);
		assertTrue(server().isEmpty());
		assertFalse(add.isFinishing());
	}

	/**
	 * Editing changes the existing record in place: the count stays 2. Home's street and type
	 * change, and isDefault stays "0" because work is still the default.
	 */
	@Test
	public void editAnAddressFromItsRow() {
		seedTwo();
		AddressListActivity list = openList(false, 2);
		AddAddressActivity edit = editRow(list, 1);
		assertTrue(texts(edit).contains("编辑地址|保存|"));
		// A pre-filled area is shown with single spaces, unlike the two spaces the picker writes.
		assertTrue(texts(edit).contains("李四|联系电话|13911112222|所在地区|江苏省 南京市 玄武区|详细地址|中山路1号|"));
		assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.radio_home)).isChecked());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_detele).getVisibility());
		type(edit, R.id.edit_address_info, "中山路9号");
		edit.findViewById(R.id.radio_work).performClick();
		save(edit).performClick();
		returnTo(list, edit);
		assertEquals(2, server().size());
		Address a = server().stream().filter(x -> x.addressId == home).findFirst().get();
		assertEquals("中山路9号|1|0", a.street + "|" + a.addressType + "|" + a.isDefault);
		waitUntil("edited row", () -> texts(list).contains("江苏省南京市玄武区中山路9号|"));
	}

	/**
	 * The delete button asks first. Cancel hides the dialog and deletes nothing; the second press
	 * shows the same dialog object again. Sure deletes row 0's address (work), and the screen then
	 * finishes with 1102 and no data intent.
	 */
	@Test
	public void deleteAnAddressAfterTheConfirmDialog() {
		seedTwo();
		AddressListActivity list = openList(false, 2);
		AddAddressActivity edit = editRow(list, 0);
		edit.findViewById(R.id.btn_detele).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("你确定需要删除该地址？|"));
		confirm.findViewById(R.id.login_out_cancel).performClick();
		assertFalse(confirm.isShowing());
		// Gives a delete request time to arrive if cancel had sent one, before the count is
		// checked.
		idleFor(200);
		assertEquals(2, server().size());
		edit.findViewById(R.id.btn_detele).performClick();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.login_out_sure).performClick();
		// The screen finishes only on the server's reply, so the deletion and the finish are
		// awaited together.
		waitUntil("deleted, and the screen closed on the reply", () -> server().size() == 1 && edit.isFinishing());
		assertEquals(home, server().get(0).addressId);
		assertEquals(1102, shadowOf(edit).getResultCode());
		assertNull(shadowOf(edit).getResultIntent());
		returnTo(list, edit);
		// Once the result is handed back, the list reloads down to the one remaining row.
		waitUntil("one row left", () -> rows(list).getChildCount() == 1 && !texts(list).contains("张三"));
	}

	/**
	 * With home already deleted on the server, both saving and deleting it fail with their own
	 * toasts. The screen stays open, and only work is left on the server.
	 */
	@Test
	public void saveAndDeleteFailForAnAddressGoneFromTheServer() throws Exception {
		seedTwo();
		AddressListActivity list = openList(false, 2);
		AddAddressActivity edit = editRow(list, 1);
		deleteOnServer(home);
		save(edit).performClick();
		waitUntil("save failure", () -> "添加地址失败".equals(ShadowToast.getTextOfLatestToast()));
		edit.findViewById(R.id.btn_detele).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_out_sure).performClick();
		waitUntil("delete failure", () -> "删除地址失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals(1, server().size());
	}
}
