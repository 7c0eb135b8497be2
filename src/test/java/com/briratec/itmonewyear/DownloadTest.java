/*
 * Robolectric tests of downloading from the game list and the game detail screen, and of deleting
 * in the download manager, against a local backend. Robolectric only records started services, so
 * drive() runs DownloadService on each recorded intent. holdDownloadsMidFile swaps the service's
 * static progress listener so download threads stop half way until the gate opens. Rows are found
 * by the game name inside the list's child views. A row's label is its button text or, when that
 * is hidden, the progress bar's private text. tearDown opens the gate and drops every record, and
 * restoreListener puts the original listener back.
 */
package com.briratec.itmonewyear;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.activity.GameDetailActivity;
import com.briratec.itmonewyear.activity.GameManageActivity;
import com.briratec.itmonewyear.activity.MainActivity;
import com.briratec.itmonewyear.download.DownloadDao;
import com.briratec.itmonewyear.download.DownloadData;
import com.briratec.itmonewyear.download.DownloadProgressListener;
import com.briratec.itmonewyear.download.DownloadService;
import com.briratec.itmonewyear.util.FileUtil;
import com.briratec.itmonewyear.util.app.AppManager;
import com.briratec.itmonewyear.view.MyProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a game from the list, and the download manager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class DownloadTest {

	/**
	 * The application every test shares with the activities and services it builds.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** Holds download threads in the middle of the file while closed. */
	private volatile CountDownLatch gate;
	/**
	 * Each held thread releases one permit, so acquiring three waits until three downloads are
	 * stopped in the middle of their files.
	 */
	private final Semaphore held = new Semaphore(0);

	@After
	public void tearDown() {
		// The gate opens first so held threads can run on before their records are dropped.
		if (gate != null) {
			gate.countDown();
		}
		// the process ends: no download or record is left for the next test
		for (DownloadData d : DownloadService.getDownloadDao().getDownloadData(0)) {
			// The same operation 103 that the update case sends, applied to each record
			// getDownloadData(0) returns.
			DownloadService.doOperation(app, 103, d);
		}
		app.onTerminate();
	}

	@Test
	public void listDownloadWaitsRunsPausesContinuesAndInstalls() throws Exception {
		// The listener must be swapped before the first tap starts a download.
		holdDownloadsMidFile();
		View list = openGames();
		String[] names = { "魔法少女学园", "机甲战记", "偶像之星", "剑与魔法" };
		for (String name : names) {
			// Each tap only records a service intent; drive() runs it at once, so the downloads
			// start in tap order.
			row(list, name).findViewById(R.id.tv_game_download).performClick();
			drive();
		}
		// three downloads run (held half way), the fourth waits for a free place
		assertTrue(held.tryAcquire(3, 10, TimeUnit.SECONDS));
		// Lets the main looper deliver the progress updates the held threads reported.
		idle();
		View first = row(list, names[0]);
		MyProgressBar pb = (MyProgressBar) first.findViewById(R.id.pb_game_download);
		assertEquals(View.VISIBLE, pb.getVisibility());
		// The label is between 1% and 99%, the only range in which the hold stops a thread.
		assertTrue(label(pb), label(pb).matches("[1-9][0-9]?%"));
		assertEquals("等待", text(row(list, names[3])));

		// Tapping the bar of a running download pauses it, and its button then reads "继续"; tapping
		// that sends the download back to "等待" rather than running it at once.
		pb.performClick();
		drive();
		idle();
		assertEquals("继续", text(row(list, names[0])));
		row(list, names[0]).findViewById(R.id.tv_game_download).performClick();
		drive();
		idle();
		assertEquals("等待", text(row(list, names[0])));

		// Once the gate count is 0 the hold condition fails, so no thread stops again.
		gate.countDown();
		final DownloadDao dao = DownloadService.getDownloadDao();
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				// Done when four records are in state 1 and the backend has logged at least four
				// downloads.
				return dao.getDownloadData(1).size() == 4 && BackendServer.getDownloadLog().size() >= 4;
			}
		});
		idle();
		assertEquals("安装", text(row(list, names[0])));
		List<String> installed = new ArrayList<String>();
		// Drains every recorded activity start and keeps only package installer views, whose data
		// path is the file handed to the installer.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(i.getAction())
					&& "application/vnd.android.package-archive".equals(i.getType())) {
				installed.add(i.getData().getPath());
			}
		}
		String log = BackendServer.getDownloadLog().toString();
		for (DownloadData d : dao.getDownloadData(1)) {
			File file = new File(dao.getFileDir(d.getDownloadPath()), dao.getFileName(d.getDownloadPath()));
			// Each finished file must sit directly in the app's download directory.
			assertEquals(FileUtil.getDownloadPath(app), file.getParent());
			// the paused one was continued from its part: the file is the server's, byte for byte
			assertArrayEquals(fetch(d.getDownloadPath()), readAll(file));
			assertTrue(installed.contains(file.getPath()));
			// The backend log has one entry per download, with the game id and its url.
			assertTrue(log, log.contains("res_subject_id=" + d.getDownloadId() + "&url=" + d.getDownloadPath()));
			// One statistics event per finished download, carrying its id and name.
			assertTrue(StatService.getEvents().contains("download_id:" + d.getDownloadId() + ":" + d.getDownloadName() + ":1"));
		}
	}

	@Test
	public void failedDownloadRetriesAndInstalledGamesOfferOpenOrUpdate() throws Exception {
		// 星之守护者 1.1.1 installed as offered, 幻想乡之旅 in an older version than the offered 1.2.0
		installPackage("com.itmo.game.g102", "1.1.1");
		installPackage("com.itmo.game.g107", "1.1.9");
		// Must run after both installs so the app's list of installed apps includes them.
		AppManager.initInstalledAppList(app);
		View list = openGames();

		// the detail header of a game tapped in the list: a failed download offers retry
		View tapped = row(list, "樱花物语");
		ListView lv = (ListView) list;
		int position = lv.getPositionForView(tapped);
		// Passes the row's own position and id, as a real tap on it would.
		lv.performItemClick(tapped, position, lv.getItemIdAtPosition(position));
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The detail screen is built from the intent the list recorded, since Robolectric does not
		// start it.
		final GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		waitForLabel(detail, "下载");
		// With the backend stopped, the next download fails, and the detail button offers a retry.
		BackendServer.stop();
		detail.findViewById(R.id.tv_game_detail_temp).performClick();
		drive();
		waitForLabel(detail, "重试");
		// Brings the backend back with fresh data, so the retry succeeds.
		AppTestSupport.startBackend();
		detail.findViewById(R.id.tv_game_detail_temp).performClick();
		drive();
		waitForLabel(detail, "安装");

		assertEquals("打开", text(row(list, "星之守护者")));
		row(list, "星之守护者").findViewById(R.id.tv_game_download).performClick();
		// "打开" starts the launcher activity that installPackage registered for the package.
		assertEquals("com.itmo.game.g102.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		assertEquals("更新", text(row(list, "幻想乡之旅")));
		row(list, "幻想乡之旅").findViewById(R.id.tv_game_download).performClick();
		// an update drops the old download, then downloads afresh
		assertEquals(103, shadowOf(app).getNextStartedService().getIntExtra("download_operation", 0));
		assertEquals(101, shadowOf(app).getNextStartedService().getIntExtra("download_operation", 0));
	}

	@Test
	public void manageListsFinishedDownloadsAndDeletesThem() throws Exception {
		AppTestSupport.startBackend();
		DownloadDao dao = DownloadService.getDownloadDao();
		// The records and files exist before MainActivity is built, so the manager lists them as
		// finished.
		File[] files = { finished(dao, "103", "魔法少女学园"), finished(dao, "104", "机甲战记") };
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((TabWidget) main.get().findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		idle();
		main.get().findViewById(R.id.ll_setting_manage).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GameManageActivity.class.getName(), intent.getComponent().getClassName());
		GameManageActivity manage = Robolectric.buildActivity(GameManageActivity.class, intent).setup().get();
		View list = manage.findViewById(R.id.xlv_list);
		View noData = manage.findViewById(R.id.ll_download_game_no_data);
		idle();
		// With records present, the empty-list view is hidden.
		assertEquals(View.GONE, noData.getVisibility());

		String[] names = { "魔法少女学园", "机甲战记" };
		for (int i = 0; i < 2; i++) {
			View row = row(list, names[i]);
			assertEquals("安装", ((TextView) row.findViewById(R.id.tv_game_download)).getText().toString());
			// Tapping the item reveals its delete bar, which the next step taps.
			row.findViewById(R.id.ll_item_game).performClick();
			assertEquals(View.VISIBLE, row.findViewById(R.id.rl_downloaded_delete).getVisibility());
			row.findViewById(R.id.ll_downloaded_delete).performClick();
			drive();
			idle();
			assertNull(find(list, names[i]));
			assertFalse(files[i].exists());
			// Each delete removes one finished record: one is left after the first pass and none
			// after the second.
			assertEquals(1 - i, dao.getDownloadData(1).size());
		}
		assertEquals(View.VISIBLE, noData.getVisibility());
		manage.findViewById(R.id.tv_download_game_no_data).performClick();
		// The no-data text finishes the manager.
		assertTrue(manage.isFinishing());
		main.pause().resume();
		// After the manager closes, main comes back on tab index 2, the tab openGames opens for
		// the game list.
		assertEquals(2, ((android.widget.TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	// ------------------------------------------------------------------ helpers

	/** MainActivity on the games tab with its first page shown */
	private View openGames() throws Exception {
		// Restarts the backend, so each test that opens the list starts from the shipped data.
		AppTestSupport.startBackend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		idle();
		final View list = main.findViewById(R.id.xlv_list);
		// Idling inside the condition delivers the backend replies posted to the main looper; the
		// two names stand for a fully loaded first page.
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				idle();
				return find(list, "剑与魔法") != null && find(list, "幻想乡之旅") != null;
			}
		});
		return list;
	}

	/** Runs DownloadService on each intent the app sent it (Robolectric only records them). */
	private void drive() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// Each intent gets a new service instance, created and sent one start command.
			Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
		}
	}

	private static void idle() {
		// Runs tasks due in the next 50ms of looper time.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	private static View find(View list, String name) {
		ViewGroup group = (ViewGroup) list;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Rows without a name view, such as the header and footer, give null and are skipped.
			// Only rows that currently exist as children are searched.
			TextView tv = (TextView) group.getChildAt(i).findViewById(R.id.tv_game_name);
			if (tv != null && name.equals(tv.getText().toString())) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	private static View row(View list, String name) {
		View row = find(list, name);
		// On failure the message is the missing game's name.
		assertNotNull(name, row);
		return row;
	}

	/** The label the row shows: its text, or the bar's when the bar is up */
	private static String text(View row) {
		// Tries the list row's ids first, then the detail screen's, so the same helper reads both.
		MyProgressBar pb = (MyProgressBar) first(row, R.id.pb_game_download, R.id.pb_game_detail_download);
		TextView tv = (TextView) first(row, R.id.tv_game_download, R.id.tv_game_detail_temp);
		// Example: a running download hides its button, so the bar's label, such as "42%", is
		// returned.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : label(pb);
	}

	private static View first(View parent, int id, int other) {
		View v = parent.findViewById(id);
		return v != null ? v : parent.findViewById(other);
	}

	private static String label(MyProgressBar pb) {
		try {
			// The label has no getter, so the private field is read directly.
			Field f = MyProgressBar.class.getDeclaredField("text");
			f.setAccessible(true);
			return (String) f.get(pb);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void waitForLabel(final GameDetailActivity detail, final String label) {
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				idle();
				// The detail content root stands in for a row, since it holds the detail's button
				// and bar ids.
				return label.equals(text(detail.findViewById(android.R.id.content)));
			}
		});
	}

	/** Puts a listener in front of the service's own that holds download threads at 1..99 % */
	private void holdDownloadsMidFile() throws Exception {
		gate = new CountDownLatch(1);
		final Field f = DownloadService.class.getDeclaredField("progressListener");
		f.setAccessible(true);
		final DownloadProgressListener real = (DownloadProgressListener) f.get(null);
		f.set(null, new DownloadProgressListener() {
			@Override
			public void onDownloadSize(String type, int size, int fileSize, int percent) {
				// The real listener runs first, so the app shows the percentage before the thread
				// stops.
				real.onDownloadSize(type, size, fileSize, percent);
				// Only download threads are held, and only strictly between 0% and 100% while the
				// gate is closed. A 50% report on a worker releases one permit and blocks, while
				// reports on the main thread pass through.
				if (Looper.myLooper() != Looper.getMainLooper() && percent > 0 && percent < 100
						&& gate.getCount() > 0) {
					held.release();
					try {
						gate.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
		// Kept so restoreListener can put the service's listener back after the test.
		restore = new Runnable() {
			public void run() {
				try {
					f.set(null, real);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	/**
	 * Stays null in tests that never swap the listener, and restoreListener then does nothing.
	 */
	private Runnable restore;

	@After
	public void restoreListener() {
		if (restore != null) {
			restore.run();
		}
	}

	private void installPackage(String pkg, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		// Registers the package with its version name, which the list compares with the offered
		// version.
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		// Makes a launcher intent for the package resolve to its Main activity, the class the "打开"
		// tap is expected to start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
	}

	/** A download finished in an earlier session: its record and its file */
	private File finished(DownloadDao dao, String id, String name) throws Exception {
		DownloadData d = new DownloadData();
		d.setDownloadId(id);
		d.setDownloadName(name);
		// The url points at the test backend's files path, the same form the download records use
		// as their key.
		d.setDownloadPath("http://127.0.0.1:" + AppTestSupport.PORT + "/files/g" + id + ".apk");
		d.setDownloadPackage("com.itmo.game.g" + id);
		d.setDownloadSize("20M");
		d.setDownloadType(1);
		dao.save(d);
		File file = new File(FileUtil.getDownloadPath(app), "g" + id + ".apk");
		FileOutputStream out = new FileOutputStream(file);
		// Three bytes; the manager test needs only a file that exists and whose deletion can be
		// checked.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		dao.updateFinish(d.getDownloadPath(), 5, file.getParent(), file.getName());
		return file;
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the file from the live backend to compare with what was saved.
		InputStream in = new URL(url).openStream();
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(File file) throws Exception {
		return java.nio.file.Files.readAllBytes(file.toPath());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read on a non-empty buffer returns at least one byte or -1, so the loop ends only at the
		// end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
