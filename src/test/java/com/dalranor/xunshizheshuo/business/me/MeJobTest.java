package com.dalranor.xunshizheshuo.business.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.JobTest;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo_lib.CryptoUtils;

import java.util.function.Consumer;

import org.hybridsquad.android.library.CropParams;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the tests of the Me tab's screens. */
abstract class MeJobTest extends JobTest {

	@Before
	public void forgetStoredUser() {
		UserInfoModel.setInstance(null);
		RegisterPhoneFinishActivity.mCropParams = new CropParams(); // on this test's external storage
	}

	/** Stores the user as the login screens do (copy and sync of the reply's user). */
	static void storeLogin(int uId, String nick, String avatar) {
		UserInfoModel.getInstance().setuId(uId);
		UserInfoModel.getInstance().setNick(nick);
		UserInfoModel.getInstance().setAvatar(avatar);
		UserInfoModel.getInstance().sync();
	}

	/** The screen that a FoodActivitesManager call starts from a plain screen. */
	static <T extends Activity> T open(Consumer<Activity> manager, Class<T> type) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		manager.accept(host);
		return next(host, type);
	}

	/** The intent `from` started next, checked to open `type`. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the activity that `from` started next. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the centred message dialog (custom_alertdialog) shown last. */
	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.closebtn)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String digest(String password) {
		return CryptoUtils.getInstance().EncodeDigest(password.getBytes());
	}
}
