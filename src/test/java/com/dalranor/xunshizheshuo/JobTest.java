package com.dalranor.xunshizheshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the job tests: the shop API stand-in runs in this JVM and is reseeded before each test;
 * replies arrive on async-http's threads and are posted to the main looper, which the waits run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@BeforeClass
	public static void startServer() {
		ShopServer.startOnce();
	}

	@Before
	public void resetServer() {
		ShopServer.state().reset();
	}

	/**
	 * The replies to this test's requests land in this test: one still on its way at the end would be handled in the
	 * next test, on the shared main looper (e.g. a Me page's user info logging its user in there).
	 */
	@After
	public void lastReplies() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.getClient().getThreadPool();
		idleFor(20);
		waitUntil("the replies to this test's requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		idleFor(20);
	}

	/** Fetches the address through the app's own client: it answers 200 with the page of this title. */
	protected static void assertPage(String url, String title) {
		String[] got = new String[1];
		HttpUtil.get(url, null, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				got[0] = statusCode + " " + new String(responseBody, StandardCharsets.UTF_8);
			}
			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				got[0] = statusCode + " " + error;
			}
		});
		waitUntil("the page at " + url, () -> got[0] != null);
		assertEquals(url, "200", got[0].substring(0, 3));
		assertTrue(got[0], got[0].contains("<title>" + title + "</title>"));
	}

	/** The texts of the view and of what it holds, as far as each is visible, each followed by "|". */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	protected static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail(what);
			idleFor(20);
		}
	}

	protected static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}
}
