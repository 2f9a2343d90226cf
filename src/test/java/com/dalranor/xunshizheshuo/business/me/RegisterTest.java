/*
 * Walks the phone registration flow and the profile screen against ShopServer, with open, type,
 * click, next and the toast and dialog waits inherited from MeJobTest. Input checks the app makes
 * itself end in a dialog, refusals from the server in a toast, and the code button runs a resend
 * countdown. The profile screen then takes an avatar from the album or the camera, passes it
 * through a crop step, and saves the nickname and avatar. Picture results are simulated by writing
 * real PNG files and answering each started intent with receiveResult, in the order the app starts
 * them. Edit mode opens the same profile screen for a user who is already logged in.
 */
package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.photo.SelectMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import shopserver.ShopServer;
import shopserver.ShopState;

/** Registering with an SMS code, completing the profile (album or camera, then the crop), and editing it. */
public class RegisterTest extends MeJobTest {

	/**
	 * Writes a blank PNG of the given size, creating parent folders first; the heights later read
	 * from picBitmap match these sizes, which shows which file was loaded.
	 */
	private static File picture(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Opens the chooser on the avatar and picks one of its two rows. */
	private static Intent choose(RegisterPhoneFinishActivity profile, int row) {
		// The avatar click shows a chooser dialog, and the given row in it starts the album or
		// camera intent returned here.
		click(profile, R.id.image_user_head);
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		return shadowOf(profile).getNextStartedActivity();
	}

	/** The crop stand-in's system crop answers: the crop file is the cropped picture. */
	private static void cropAnswers(RegisterPhoneFinishActivity profile) {
		// The crop result carries no data intent, only RESULT_OK.
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
	}

	@Test
	public void registerThenCompleteTheProfileFromTheAlbum() throws IOException {
		RegisterPhoneActivity reg = open(FoodActivitesManager::toPhoneRegister, RegisterPhoneActivity.class);
		type(reg, R.id.register_phone, "13800000002");
		click(reg, R.id.code_btn);
		waitForToast("获取验证码成功");
		// The server keeps the code it sent, so the test types the real one.
		type(reg, R.id.register_code, ShopServer.state().lastCode("13800000002", 0));
		type(reg, R.id.register_password, "secret2");
		click(reg, R.id.register_btn);
		// peek leaves the intent in place so next can still take it, and toProfile is reused below
		// to answer the registration screen.
		waitUntil("regist reply", () -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent toProfile = shadowOf(reg).peekNextStartedActivity();
		ShopState.User user = ShopServer.state().user("13800000002");
		assertEquals(user.uId, toProfile.getIntExtra("uid", 0));
		// The server stores the password as digest of the plain text, so that is the form the app
		// sends.
		assertEquals(digest("secret2"), user.password);
		// Registering alone does not log the user in; the uId is set only once the profile is
		// saved.
		assertFalse(UserInfoModel.getInstance().isLogin());

		RegisterPhoneFinishActivity profile = next(reg, RegisterPhoneFinishActivity.class);
		assertEquals("上传头像", text(profile, R.id.tv_title));
		click(profile, R.id.btn_register_finish);
		waitForToast("请上传用户头像");
		// The album row starts SelectMainActivity, which in turn starts the gallery; the gallery's
		// answer with the picked file's URI goes to the picker, and the picker's result is passed
		// on to the profile before the crop.
		Intent album = choose(profile, R.id.relayoutAblum);
		SelectMainActivity picker = Robolectric.buildActivity(SelectMainActivity.class, album).setup().get();
		Intent gallery = shadowOf(picker).getNextStartedActivity();
		Uri picked = Uri.fromFile(picture(new File(profile.getCacheDir(), "picked.png"), 64, 40));
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(profile).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		cropAnswers(profile);
		// Height 40 matches the 64 by 40 picture written above.
		assertEquals(40, RegisterPhoneFinishActivity.picBitmap.getHeight());
		click(profile, R.id.btn_register_finish);
		waitForToast("请输入有效长度的昵称");

		type(profile, R.id.edit_userName, "新用户");
		click(profile, R.id.btn_register_finish);
		waitUntil("perfectUserInfo reply", profile::isFinishing);
		// After registration the profile finishes with code 1100, and answering the registration
		// screen with it makes that screen finish with 1100 too.
		assertEquals(1100, shadowOf(profile).getResultCode());
		assertEquals("新用户", user.nick);
		assertTrue(user.avatar.startsWith("https://img.shop-api.example/avatar/"));
		assertEquals(user.uId, UserInfoModel.getInstance().getuId());
		shadowOf(reg).receiveResult(toProfile, 1100, null);
		assertTrue(reg.isFinishing());
		assertEquals(1100, shadowOf(reg).getResultCode());
	}

	@Test
	public void registerChecksCountdownServerMessagesAndAgreement() {
		ShopServer.state().registerUser("13800000001", "x", "小明", "");
		RegisterPhoneActivity reg = open(FoodActivitesManager::toPhoneRegister, RegisterPhoneActivity.class);
		click(reg, R.id.code_btn);
		// With no phone typed, the code request stops at a dialog before any request.
		assertEquals("输入11位有效的手机号", dialogText());
		type(reg, R.id.register_phone, "13800000001");
		click(reg, R.id.register_btn);
		assertEquals("请先获取验证码", dialogText());
		click(reg, R.id.code_btn);
		// A number already on the server gets a refusal toast.
		waitForToast("该手机号已注册");

		type(reg, R.id.register_phone, "13800000002");
		click(reg, R.id.code_btn);
		waitForToast("获取验证码成功");
		// The countdown starts at 60 s; after 30 s of idling it reads 29 or 30 and the button is
		// not clickable, and after 31 s more it resets and is clickable again.
		assertEquals("重新获取(60s)", text(reg, R.id.code_btn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(text(reg, R.id.code_btn).matches("重新获取\\((29|30)s\\)"));
		assertFalse(reg.findViewById(R.id.code_btn).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新获取", text(reg, R.id.code_btn));
		assertTrue(reg.findViewById(R.id.code_btn).isClickable());

		click(reg, R.id.register_btn);
		assertEquals("请输入验证码", dialogText());
		String code = ShopServer.state().lastCode("13800000002", 0);
		// The code typed always differs from the one sent, so the server must reject it.
		type(reg, R.id.register_code, code.equals("1111") ? "2222" : "1111");
		// "abc12" fails the app's own password check with a dialog; "secret2" passes it.
		type(reg, R.id.register_password, "abc12");
		click(reg, R.id.register_btn);
		assertEquals("请输入有效密码", dialogText());
		type(reg, R.id.register_password, "secret2");
		click(reg, R.id.register_btn);
		waitForToast("验证码错误");
		// A rejected code starts no screen and creates no user.
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertNull(ShopServer.state().user("13800000002"));

		click(reg, R.id.register_user_protocol);
		WebViewIntroduceActivity page = next(reg, WebViewIntroduceActivity.class);
		assertEquals("用户使用协议", text(page, android.R.id.title));
		// The agreement link opens the web screen and loads the given page.
		assertEquals("http://www.shop.example/reg.html", shadowOf((WebView) page.findViewById(R.id.webview_introduce)).getLastLoadedUrl());
		assertPage("http://www.shop.example/reg.html", "用户使用协议");
	}

	@Test
	public void editTheProfileWithACameraPhoto() throws IOException {
		// The user starts with an avatar URL, so the edit screen loads that picture first.
		int uId = ShopServer.state().registerUser("13800000001", "x", "小明", "https://img.shop-api.example/img/g101-1.png");
		storeLogin(uId, "小明", "https://img.shop-api.example/img/g101-1.png");
		// Passing true opens the profile in edit mode, which changes the titles and button and
		// fills in the current nick.
		RegisterPhoneFinishActivity profile = open(h -> FoodActivitesManager.toPhoneRegisterFinish(h, true, uId),
				RegisterPhoneFinishActivity.class);
		assertEquals("修改资料", text(profile, android.R.id.title));
		assertEquals("修改头像", text(profile, R.id.tv_title));
		assertEquals("小明", text(profile, R.id.edit_userName));
		assertEquals("保存", text(profile, R.id.btn_register_finish));
		// Waiting for the old avatar to reach picBitmap keeps that load from overwriting the
		// camera picture after it is set.
		waitUntil("old avatar loaded", () -> RegisterPhoneFinishActivity.picBitmap != null);

		Intent camera = choose(profile, R.id.relayoutCarmea);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names an output URI, and writing a 48 by 72 PNG there plays the
		// camera; its result carries no data.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), 48, 72);
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		cropAnswers(profile);
		assertEquals(72, RegisterPhoneFinishActivity.picBitmap.getHeight());

		type(profile, R.id.edit_userName, "小红");
		click(profile, R.id.btn_register_finish);
		waitUntil("perfectUserInfo reply", profile::isFinishing);
		// Edit mode finishes with RESULT_CANCELED rather than 1100, while the server and
		// UserInfoModel both get the new nick.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
		ShopState.User user = ShopServer.state().user(uId);
		assertEquals("小红", user.nick);
		assertTrue(user.avatar.startsWith("https://img.shop-api.example/avatar/"));
		assertEquals("小红", UserInfoModel.getInstance().getNick());
	}
}
