package com.briratec.itmonewyear;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Shared by the tests: the backend replacement on this machine, and waiting for the replies that
 * AQuery hands to the main thread.
 */
public final class AppTestSupport {

	public static final int PORT = Integer.getInteger("itmo.port", 18080);

	private AppTestSupport() {
	}

	/** Starts the backend afresh, with its data as shipped. */
	public static void startBackend() throws java.io.IOException {
		BackendServer.start(PORT);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.holds()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("condition not reached in time");
	}

	public interface Condition {
		boolean holds();
	}
}
