/*
 * Checks the update check that MainActivity makes on start against versions set on the backend. A
 * newer version brings up a dialog; accepting it downloads the file into UpdateProperty's save
 * folder and starts the package installer on it. The version the backend reports by default is
 * expected to bring no dialog, and a download that fails must show a toast, leave no file behind
 * and start nothing.
 */
package com.briratec.itmonewyear;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.briratec.itmonewyear.activity.MainActivity;
import com.briratec.itmonewyear.model.UpdateProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check on start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		AppTestSupport.startBackend();
		// The backend now reports version 2 named "1.1", which is expected to be newer than the
		// app; the dialog title shows the name.
		BackendServer.setUpdateVersion(2, "1.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = waitForDialog();
		assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The downloaded file must be saved in this folder, whatever file name is used.
		final String dir = new UpdateProperty(main).getSDCardSavePath();
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(dir), apk.getParentFile());
		assertTrue(apk.getName().endsWith(".apk"));
		// The file size must match the backend's payload in full, 150000 bytes, not just part of
		// it.
		assertEquals(150000, apk.length());
	}

	@Test
	public void noDialogForTheSameVersionAndAFailedDownloadIsDropped() throws Exception {
		AppTestSupport.startBackend();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Fifty rounds of idling with 20 ms pauses give the check about a second to answer before
		// the test concludes that no dialog came.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a newer version whose file cannot be fetched: a toast, and no file left behind
		BackendServer.setUpdateVersion(3, "1.2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = waitForDialog();
		// only this start's offer was shown
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Stopping the backend after the offer is shown makes the download itself fail.
		BackendServer.stop();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return "新版本下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A failed download must not leave a partial file in the save folder.
		assertEquals(0, new File(new UpdateProperty(main).getSDCardSavePath()).list().length);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Returns the newest alert dialog once there is one.
	 */
	private static AlertDialog waitForDialog() {
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
