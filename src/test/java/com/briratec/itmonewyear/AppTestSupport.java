package com.briratec.itmonewyear;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

	/** Runs the main looper until the latest toast shows the given string. */
	public static void waitToast(final int resId) {
		waitFor(new Condition() {
			public boolean holds() {
				return RuntimeEnvironment.getApplication().getString(resId).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the middle of the view as a finger would: the touch goes to the window, not to the view. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	public interface Condition {
		boolean holds();
	}
}
