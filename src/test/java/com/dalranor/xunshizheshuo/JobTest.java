package com.dalranor.xunshizheshuo;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
