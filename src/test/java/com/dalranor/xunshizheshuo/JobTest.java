package com.dalranor.xunshizheshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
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
		idleFor(20);
		waitForReplies();
		idleFor(20);
	}

	/** Runs the action and waits until the requests it sent have been answered and their replies handled. */
	protected static void answered(Runnable action) {
		action.run();
		idleFor(50);
		waitForReplies();
		idleFor(100);
	}

	/** Waits until async-http has no request left to send or answer. */
	private static void waitForReplies() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.getClient().getThreadPool();
		waitUntil("the replies", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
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

	/** The stand-in answers every request with HTTP 503 while the action runs. */
	protected static void serverDown(Runnable action) {
		serverAnswers(ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		}, action);
	}

	/** While the action runs no request gets an answer, as with no network: each fails at once, with no body. */
	protected static void noConnection(Runnable action) {
		HttpUtil.getClient().setMaxRetriesAndTimeout(0, 0);
		try {
			serverAnswers(HttpExchange::close, action);
		} finally {
			HttpUtil.getClient().setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES,
					AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
		}
	}

	/** The stand-in answers every request with this reply while the action runs. */
	protected static void serverReplies(String json, Runnable action) {
		serverAnswers(ex -> answer(ex, json), action);
	}

	protected static void answer(HttpExchange ex, String json) throws IOException {
		byte[] reply = json.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	/** The handler takes every request in the stand-in's place while the action runs. */
	protected static void serverAnswers(HttpHandler handler, Runnable action) {
		HttpServer server = (HttpServer) System.getProperties().get("shopserver.https");
		server.removeContext("/");
		server.createContext("/", handler);
		try {
			action.run();
		} finally {
			System.getProperties().remove("shopserver.owner");
			ShopServer.startOnce();
		}
	}

	/** A finger pulling the pull-to-refresh view down, its list at the top, far enough to refresh. */
	protected static void pullDown(View pull) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_UP, 400}})
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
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
