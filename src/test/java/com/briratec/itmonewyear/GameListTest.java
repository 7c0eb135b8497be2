/*
 * Robolectric tests drive the games tab and the game detail screen against a local HTTP backend on
 * AppTestSupport.PORT, which the tests start and stop partway through to make requests fail or
 * succeed. Helpers open MainActivity on the games tab and read data rows through the adapter that
 * XListView wraps. They poll through AppTestSupport.waitFor until asynchronous loads reach the
 * views. badServer puts a server on the same port that answers "{}" to every request, so the app
 * gets unusable replies instead of refused connections. Both servers share one port, so each one
 * is stopped before the other is started.
 */
package com.briratec.itmonewyear;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.briratec.itmonewyear.activity.GameDetailActivity;
import com.briratec.itmonewyear.activity.GameDetailsImageActivity;
import com.briratec.itmonewyear.activity.MainActivity;
import com.briratec.itmonewyear.activity.VideoActivity;
import com.briratec.itmonewyear.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games tab and the game detail screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {

	/**
	 * Base URL the app is expected to build image and video links from; the screenshot and video
	 * extras are compared against it.
	 */
	private static final String BASE = "http://127.0.0.1:" + AppTestSupport.PORT;

	/** MainActivity, switched to the games tab; returns the tab's root view. */
	private static View openGamesTab() {
		// setup() takes the activity through create, start and resume, so the tab widget exists
		// before the click. Tab 2 is the games tab, and idling lets the switch finish so
		// findFragmentByTag finds it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_text3)).getView();
	}

	/**
	 * Unwrapping the HeaderViewListAdapter leaves out the pull header and the load-more footer, so
	 * every count and position read through rows is a data position, e.g. 2 + 12 after the first
	 * page.
	 */
	private static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String name(XListView list, int row) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.tv_game_name)).getText().toString();
	}

	/**
	 * Holds only on an exact count, so a wait for 2 + 12 does not pass once more rows have been
	 * appended.
	 */
	private static void waitRows(final XListView list, final int count) {
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return rows(list).getCount() == count;
			}
		});
	}

	private static void waitShown(final View view) {
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A pull on the list past the header's height, then release. */
	private static void pullDown(XListView list) {
		// The move goes from y 10 to y 600, a 590-pixel drag. The events go straight to
		// onTouchEvent in down, move, up order, with event times rising 0, 10, 20.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** In the backend's place: a server whose every reply is one the app cannot parse. */
	private static HttpServer badServer() throws IOException {
		BackendServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", AppTestSupport.PORT), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The length 2 matches the two bytes of "{}", so each exchange itself succeeds
				// with HTTP 200 and only the body is unusable.
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("{}".getBytes());
				ex.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void gamesTabPagesRefreshesAndOpensAGame() throws Exception {
		AppTestSupport.startBackend();
		View tab = openGamesTab();
		XListView list = (XListView) tab.findViewById(R.id.xlv_list);
		waitRows(list, 2 + 12);
		assertEquals("樱花物语", name(list, 0));
		assertEquals(0, list.getChildAt(0).getHeight()); // the pull-to-refresh header shows only while pulled
		assertEquals("星之守护者", name(list, 1));
		assertEquals("魔法少女学园", name(list, 2));
		// Only rows 0 and 2 show their item_top section; rows 1 and 3 expect GONE.
		for (int row = 0; row < 4; row++) {
			View header = rows(list).getView(row, null, list).findViewById(R.id.item_top);
			assertEquals("row " + row, row == 0 || row == 2 ? View.VISIBLE : View.GONE, header.getVisibility());
		}

		BackendServer.stop(); // load more fails: no rows added, not even the cached page 1
		// With the backend down, the footer click starts a load-more. Waiting for the no-network
		// toast makes sure the failure was handled before the count is checked.
		list.getFooterView().performClick();
		AppTestSupport.waitToast(R.string.no_network_connection);
		assertEquals(2 + 12, rows(list).getCount());
		AppTestSupport.startBackend();
		list.getFooterView().performClick(); // load more: page 2, asked for again
		// Page 2 adds 12 rows, 2 + 12 + 12 = 26, and its first row lands at data position 14.
		waitRows(list, 2 + 24);
		assertEquals("天空之城", name(list, 2 + 12));
		list.getFooterView().performClick(); // page 3 holds 7: the end
		AppTestSupport.waitToast(R.string.no_more_data);
		// 2 + 12 + 12 + 7 = 33 rows; the hidden footer content shows that paging has stopped.
		assertEquals(2 + 31, rows(list).getCount());
		assertEquals(View.GONE, list.getFooterView().findViewById(R.id.xlistview_footer_content).getVisibility());

		// A pull refresh replaces the rows instead of appending them: the count falls from 33 back
		// to 2 + 12, and the footer content shows again so paging can resume.
		pullDown(list);
		waitRows(list, 2 + 12);
		assertEquals("刷新成功~~", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getFooterView().findViewById(R.id.xlistview_footer_content).getVisibility());

		// performItemClick takes a ListView position, which counts header views, so the header
		// count is added to data position 2, the row expected to carry game id 103.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("103", intent.getStringExtra("game_id"));
	}

	@Test
	public void gamesTabErrorPanelRetriesAndCacheServesWhenServerIsDown() throws Exception {
		// The test only waits for the footer content to hide, then stops this server so the port
		// is free for the later steps.
		HttpServer bad = badServer();
		final View broken = openGamesTab(); // a bad reply only turns load-more off
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return broken.findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE;
			}
		});
		bad.stop(0);

		View tab = openGamesTab(); // server down, fresh app data: no cache
		XListView list = (XListView) tab.findViewById(R.id.xlv_list);
		waitShown(tab.findViewById(R.id.rl_error));
		assertEquals(0, rows(list).getCount());

		AppTestSupport.startBackend();
		// The retry control loads the list again from the restarted backend and hides the panel.
		tab.findViewById(R.id.tv_error_refresh).performClick();
		waitRows(list, 2 + 12);
		assertEquals(View.GONE, tab.findViewById(R.id.rl_error).getVisibility());

		BackendServer.stop();
		// A third MainActivity, with the backend stopped, is expected to show the same 2 + 12 rows
		// from the cache filled by the successful load above, in the same order and with no error
		// panel.
		View again = openGamesTab();
		XListView cached = (XListView) again.findViewById(R.id.xlv_list);
		waitRows(cached, 2 + 12);
		assertEquals("樱花物语", name(cached, 0));
		assertEquals("魔法少女学园", name(cached, 2));
		assertEquals(View.GONE, again.findViewById(R.id.rl_error).getVisibility());
	}
	/**
	 * A null gameId leaves the extra out altogether, which the error test uses to reach the
	 * screen's missing-id path.
	 */
	private static GameDetailActivity detail(String gameId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
		if (gameId != null) {
			intent.putExtra("game_id", gameId);
		}
		return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * After the name appears, idling the main looper runs queued main-thread work, so the rest of
	 * the screen is filled in before the caller's assertions.
	 */
	private static void waitName(final GameDetailActivity activity, final String name) {
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return name.equals(text(activity, R.id.tv_game_detail_name));
			}
		});
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void gameDetailShowsHeaderPageScreenshotAndVideo() throws Exception {
		AppTestSupport.startBackend();
		GameDetailActivity activity = detail("101");
		// Game 101's header fields are checked once its name has loaded; the rating is compared
		// with a 0.01 tolerance.
		waitName(activity, "樱花物语");
		assertEquals("1.0.0", text(activity, R.id.tv_game_detail_count));
		assertEquals("20.0M", text(activity, R.id.tv_game_detail_size));
		assertEquals("2015-01-01", text(activity, R.id.tv_game_detail_utime));
		assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.rb_game_detail_score)).getRating(), 0.01f);
		assertEquals(activity.getString(R.string.game_details_no_vpn), text(activity, R.id.tv_game_detail_vpn));
		Drawable flag = ((ImageView) activity.findViewById(R.id.iv_game_detail_country)).getDrawable();
		assertEquals(R.drawable.icon_jp, shadowOf(flag).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_game_detail_data).getVisibility());

		// DetailFragment: text, tags, video tile first, then the two screenshots
		assertTrue(text(activity, R.id.tv_detail_content).startsWith("樱花物语是一款角色扮演游戏"));
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.fl_detail_tag)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_detail_tag).getVisibility());
		ViewGroup strip = (ViewGroup) activity.findViewById(R.id.ll_detail_introduce);
		assertEquals(3, strip.getChildCount());

		// Child 2 is the second screenshot and is expected to open at index 1. That is one less
		// than its child position, because the video tile occupies child 0, and images.get(1) is
		// shot_2.png.
		strip.getChildAt(2).findViewById(R.id.iv_screen).performClick();
		Intent shot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameDetailsImageActivity.class.getName(), shot.getComponent().getClassName());
		assertEquals(1, shot.getIntExtra("selected", -1));
		ArrayList<String> images = shot.getStringArrayListExtra("image_list");
		assertEquals(BASE + "/images/shot_2.png", images.get(1));
		GameDetailsImageActivity pictures = Robolectric.buildActivity(GameDetailsImageActivity.class, shot).setup().get();
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.vp_game_image)).getCurrentItem());

		// Wi-Fi lock is on by default and Robolectric's network is mobile: the dialog comes first
		strip.getChildAt(0).findViewById(R.id.iv_start).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.sure_to_play_the_video), shadowOf(dialog).getMessage().toString());
		// Confirming and then idling the looper starts VideoActivity with the video URL under
		// BASE.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(BASE + "/files/video_101.mp4", video.getStringExtra("path_string"));
	}

	@Test
	public void gameDetailErrorViewsAndRefreshAfterFailure() throws Exception {
		GameDetailActivity noId = detail(null);
		// Without a game id, the error panel is already visible right after setup, with no request
		// to wait for.
		assertEquals(View.VISIBLE, noId.findViewById(R.id.rl_error).getVisibility());
		assertEquals(View.GONE, noId.findViewById(R.id.rl_game_detail).getVisibility());

		HttpServer bad = badServer();
		GameDetailActivity failed = detail("102");
		// The bad reply shows the error panel and the loading_error toast while the detail layout
		// stays hidden.
		waitShown(failed.findViewById(R.id.rl_error));
		assertEquals(View.GONE, failed.findViewById(R.id.rl_game_detail).getVisibility());
		assertEquals(failed.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
		ActivityManager.getInstance().boardCast(100, "action_update_all_data"); // a download update keeps the error view
		assertEquals(View.VISIBLE, failed.findViewById(R.id.rl_error).getVisibility());
		bad.stop(0);
		AppTestSupport.startBackend();
		// Once the bad server is replaced by the backend, the retry control loads game 102 into
		// the same activity. It swaps the panels back and fills the strip with three children
		// again.
		failed.findViewById(R.id.tv_error_refresh).performClick();
		waitName(failed, "星之守护者");
		assertEquals(View.VISIBLE, failed.findViewById(R.id.rl_game_detail).getVisibility());
		assertEquals(View.GONE, failed.findViewById(R.id.rl_error).getVisibility());
		assertEquals(3, ((ViewGroup) failed.findViewById(R.id.ll_detail_introduce)).getChildCount());
	}
}
