package com.dalranor.xunshizheshuo;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.dalranor.xunshizheshuo.code.net.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
