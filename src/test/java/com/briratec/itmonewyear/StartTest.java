/*
 * Checks what the app does on start: the application's setup of preferences, folders and the
 * download service, the main tab screen with its timed advert, the browser link, double-back exit,
 * push registration, the crash handler and a few preference and tag rules. The backend is started
 * before every test, and each test takes MainActivity through setup() itself. Some state outlives
 * a single test in the same VM (static fields of MainActivity and PushManager, the default
 * uncaught-exception handler), so the tests that touch it set or clear it first and restore the
 * handler when they finish.
 */
package com.briratec.itmonewyear;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.activity.MainActivity;
import com.briratec.itmonewyear.download.DownloadService;
import com.briratec.itmonewyear.util.CommonUtil;
import com.briratec.itmonewyear.util.CrashHandler;
import com.briratec.itmonewyear.util.FileUtil;
import com.briratec.itmonewyear.util.PreferencesUtil;
import com.briratec.itmonewyear.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The Robolectric application, whose onCreate has already run before each test starts.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	/** The application's start, the tab bar, the advert, the browser link and exit. */
	@Test
	public void startShowsTabsAdvertAndExitsOnDoubleBack() throws Exception {
		// BaseApplication.onCreate: channel from the manifest, one UUID, the folders, DownloadService
		assertEquals("itmo", PreferencesUtil.getChannel());
		// A device id must exist as soon as the application has started, before any activity runs.
		assertTrue(PreferencesUtil.getUUID().length() > 0);
		// The download, update and crash folders are expected beside the cache folder, under its
		// parent.
		File root = FileUtil.getCachePath(app).getParentFile();
		for (String dir : new String[] { "download", "update", "crash" }) {
			assertTrue(dir, new File(root, dir).isDirectory());
		}
		// The application's start is expected to have started DownloadService before any activity
		// exists.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		String[] labels = { "娱乐", "新年", "游戏", "设置" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview)).getText().toString());
		}
		// Selecting the third tab is expected to log a statistics event whose text is the tab id,
		// its label and 1; idling the looper lets posted work run first.
		tabs.getChildTabViewAt(2).performClick();
		ShadowLooper.idleMainLooper();
		List<String> events = StatService.getEvents();
		assertEquals("id_game:游戏:1", events.get(events.size() - 1));

		View advert = activity.findViewById(R.id.rl_advert);
		// In main-looper time the advert is still shown at 4 s and hidden by 5 s, so its timeout
		// lies between the two.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, advert.getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, advert.getVisibility());

		// a device whose only browser is not the stock one
		ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, web);
		// With activity checks on, Robolectric throws when a started intent resolves to no
		// activity, so the download link must resolve to the browser registered here.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.tv_download).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		assertEquals(other, app.getPackageManager().resolveActivity(browser, 0).activityInfo.getComponentName());

		// Clearing the started services leaves the one started by the exit as the next to read.
		shadowOf(app).clearStartedServices();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// The exit hint uses a custom toast view, so its text is read from tv_text rather than the
		// toast's plain text.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
		assertEquals("再按一次退出程序", toast.getText().toString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		Intent pause = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), pause.getComponent().getClassName());
		// The service started on exit must carry download_operation 106; the default 0 would mean
		// the extra was missing.
		assertEquals(106, pause.getIntExtra("download_operation", 0));
	}

	/** A tab asked for through MainActivity.currentTab is shown on resume; iv_close hides the advert. */
	@Test
	public void currentTabOnResumeAndAdvertClose() {
		// A static field, set before the activity exists; the activity is expected to show that
		// tab on resume and then reset the field to -1 so later starts are not affected.
		MainActivity.currentTab = 3;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(3, host.getCurrentTab());
		assertEquals(-1, MainActivity.currentTab);
		View advert = activity.findViewById(R.id.rl_advert);
		assertEquals(View.VISIBLE, advert.getVisibility());
		// Besides the timeout, the close button hides the advert at once.
		activity.findViewById(R.id.iv_close).performClick();
		assertEquals(View.GONE, advert.getVisibility());
	}

	/** Back presses more than 2 s apart only toast again; they never exit. */
	@Test
	public void slowSecondBackDoesNotExit() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// the app reads System.currentTimeMillis(), which the host leaves to the real clock
		Thread.sleep(2100);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	/** Push is registered on start with the manifest's api_key, the channel tags and notification_push. */
	@Test
	public void pushRegisteredOnStart() throws Exception {
		// Only the side effects on PushManager are checked, so the built activity is not kept.
		Robolectric.buildActivity(MainActivity.class).setup();
		String apiKey = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("api_key");
		assertNotNull(apiKey);
		assertEquals(apiKey, PushManager.getApiKey());
		assertEquals(Collections.singletonList("itmo"), PushManager.getTags());
		CustomPushNotificationBuilder builder = PushManager.getNotificationBuilder();
		assertEquals(R.layout.notification_push, builder.getLayoutId());
		assertTrue(Arrays.equals(new int[] { R.id.iv_notification_icon, R.id.tv_notification_title,
				R.id.tv_notification_content }, builder.getViewIds()));
	}

	/** With the lock set, nothing is registered. */
	@Test
	public void pushNotRegisteredWhenLocked() throws Exception {
		// PushManager's static fields outlive a test, so they are nulled first; otherwise a
		// registration from an earlier test could make the null checks below meaningless.
		for (String name : new String[] { "apiKey", "tags", "builder" }) {
			Field f = PushManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// commit() writes synchronously, so the lock is already set when the activity below reads
		// it.
		app.getSharedPreferences("itmo_preferences", Context.MODE_PRIVATE).edit().putBoolean("lock", true).commit();
		assertTrue(PreferencesUtil.getLock());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(PushManager.getApiKey());
		assertNull(PushManager.getNotificationBuilder());
	}

	/**
	 * The installed handler writes the stack trace into the crash folder and hands the
	 * exception on to the handler it replaced, also when the application starts twice in one VM
	 * (as the host does for every test).
	 */
	@Test
	public void crashHandlerLogsAndHandsOn() throws Exception {
		// The application's start is expected to have made CrashHandler the default handler.
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(CrashHandler.getInstance(), installed);
		final Object[] handedOn = new Object[2];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn[0] = t;
				handedOn[1] = e;
			}
		});
		try {
			// Installing twice over the recorder must still pass exceptions to the recorder, not
			// to a CrashHandler wrapping itself.
			CrashHandler.getInstance().init(app);
			CrashHandler.getInstance().init(app);
			// Emptying the crash folder first lets the test expect exactly one log file
			// afterwards.
			File crashDir = new File(FileUtil.getCrashPath(app));
			for (File f : crashDir.listFiles()) {
				f.delete();
			}
			Thread thread = new Thread("worker-7");
			IllegalStateException ex = new IllegalStateException("boom-19");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);
			assertSame(thread, handedOn[0]);
			assertSame(ex, handedOn[1]);
			File[] logs = crashDir.listFiles();
			assertEquals(1, logs.length);
			String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("java.lang.IllegalStateException: boom-19"));
			// The trace must include the frames of the code that created the exception, here this
			// test method.
			assertTrue(text, text.contains("at " + StartTest.class.getName() + ".crashHandlerLogsAndHandsOn"));
			assertTrue(text, text.contains("worker-7"));
		} finally {
			// Put back the handler that was installed so the replacement does not leak into later
			// tests.
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}

	/** Rules the jobs rest on: page defaults, one stable device id, channel tags. */
	@Test
	public void preferenceAndTagRules() {
		// Each list starts from page 1 when nothing has been stored.
		assertEquals(1, PreferencesUtil.getJokePage());
		assertEquals(1, PreferencesUtil.getTestPage());
		assertEquals(1, PreferencesUtil.getWishPage());
		String uuid = PreferencesUtil.getUUID();
		assertEquals(uuid, CommonUtil.getUUID());
		// Setting the id again must keep the existing one, and CommonUtil must return the same
		// value.
		PreferencesUtil.setUUID(app);
		assertEquals(uuid, PreferencesUtil.getUUID());
		assertNull(PreferencesUtil.getMetaValue(app, "no_such_key"));
		// Tags split on both the ASCII comma and the full-width comma, with spaces around them
		// removed; null gives an empty list.
		assertEquals(Arrays.asList("a", "b", "c"), Utils.getTagsList("a, b，c"));
		assertTrue(Utils.getTagsList(null).isEmpty());
	}
}
