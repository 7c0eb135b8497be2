/*
 * Robolectric tests cover the search screen, its saved history, the results screen's own search
 * field and the settings tab. setUp starts the backend and builds a fresh MainActivity, from whose
 * search icon openSearch launches SearchActivity. History is read both on screen, through the list
 * adapter, and in storage, through a new HistoryDao's getAll. assertSearched demands exactly one
 * started SearchResultActivity carrying the key, so a key press that searched twice would fail it.
 */
package com.briratec.itmonewyear;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.briratec.itmonewyear.activity.AboutUsActivity;
import com.briratec.itmonewyear.activity.GameManageActivity;
import com.briratec.itmonewyear.activity.MainActivity;
import com.briratec.itmonewyear.activity.SearchActivity;
import com.briratec.itmonewyear.activity.SearchResultActivity;
import com.briratec.itmonewyear.activity.WebViewActivity;
import com.briratec.itmonewyear.download.HistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search and its history, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {

	/**
	 * Rebuilt before every test, so tab clicks and started intents from one test do not carry into
	 * another.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String string(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/**
	 * A new HistoryDao on each call counts what is stored, independent of any adapter on screen.
	 */
	private static int historySize() {
		return new HistoryDao(RuntimeEnvironment.getApplication()).getAll().size();
	}

	private static void assertSearched(ShadowActivity from, String key) {
		Intent intent = from.getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(key, intent.getStringExtra("search"));
		assertNull(from.getNextStartedActivity());
	}

	private static void pressEnter(EditText field) {
		// Robolectric reports the activity's focus only as set through its shadow
		field.requestFocus();
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		// Both halves of the key press are sent, so a handler that acted on down and on up alike
		// would search twice.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The controller is returned rather than the activity, so a test can later pause and resume
	 * the same SearchActivity.
	 */
	private ActivityController<SearchActivity> openSearch() {
		main.findViewById(R.id.image_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup();
	}

	@Test
	public void searchKeepsEachNameOnceAndSearchesFromTheHistory() {
		ActivityController<SearchActivity> controller = openSearch();
		SearchActivity search = controller.get();
		EditText field = (EditText) search.findViewById(R.id.edit_title_search);
		// The history panel stays hidden while nothing is stored.
		assertEquals(View.GONE, search.findViewById(R.id.sl_search_history).getVisibility());

		// one ENTER press (key down and up) searches once
		field.setText("弹弹堂");
		pressEnter(field);
		assertSearched(shadowOf(search), "弹弹堂");
		// The padded name's result intent is discarded. The count of 2 after three searches
		// expects " 弹弹堂 " to be stored as the same name as "弹弹堂".
		field.setText(" 弹弹堂 ");
		pressEnter(field);
		shadowOf(search).getNextStartedActivity();
		field.setText("泡泡堂");
		pressEnter(field);
		assertSearched(shadowOf(search), "泡泡堂");
		assertEquals(2, historySize());

		// back from the results: the history shows both names, newest first, each once
		controller.pause().resume();
		// Pausing and resuming, as on the way back from the results screen, and then idling lets
		// the history list reload.
		ShadowLooper.idleMainLooper();
		ListView history = (ListView) search.findViewById(R.id.lv_search_history);
		assertEquals(View.VISIBLE, search.findViewById(R.id.sl_search_history).getVisibility());
		assertEquals(2, history.getAdapter().getCount());

		// a history row searches its name again
		View row = history.getChildAt(1);
		// Newest first puts "泡泡堂" at row 0, so row 1 holds the older "弹弹堂".
		assertEquals("弹弹堂", ((TextView) row.findViewById(R.id.tv_history_name)).getText().toString());
		history.performItemClick(row, 1, history.getItemIdAtPosition(1));
		assertSearched(shadowOf(search), "弹弹堂");

		// the button searches too, keeps the name once and closes the screen
		SearchActivity again = openSearch().get();
		((EditText) again.findViewById(R.id.edit_title_search)).setText("泡泡堂");
		// The button path expects the same single search, a finishing activity and no new history
		// row, with the count staying at 2.
		again.findViewById(R.id.btn_title_search_right).performClick();
		assertSearched(shadowOf(again), "泡泡堂");
		assertTrue(again.isFinishing());
		assertEquals(2, historySize());
	}

	@Test
	public void historyDeletesOneRowOrAllAndEmptyInputIsRefused() {
		ActivityController<SearchActivity> controller = openSearch();
		SearchActivity search = controller.get();
		EditText field = (EditText) search.findViewById(R.id.edit_title_search);

		// ENTER on an empty field and the button each show the search_title_hint toast and start
		// nothing, leaving the history empty.
		pressEnter(field);
		assertEquals(string(R.string.search_title_hint), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts lets the button's own toast be checked apart from the one from
		// ENTER.
		ShadowToast.reset();
		search.findViewById(R.id.btn_title_search_right).performClick();
		assertEquals(string(R.string.search_title_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(0, historySize());

		for (String name : new String[] { "一", "二", "三" }) {
			field.setText(name);
			pressEnter(field);
		}
		// After the three searches the list holds "三", "二", "一" from the top.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		ListView history = (ListView) search.findViewById(R.id.lv_search_history);

		// the delete control of the top row ("三") removes that row only
		history.getChildAt(0).findViewById(R.id.image_delete).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, history.getAdapter().getCount());
		assertEquals(2, historySize());
		// The delete removes the row from both the adapter and storage; "二" moves up to row 0
		// while the clear control stays shown.
		assertEquals("二", ((TextView) history.getChildAt(0).findViewById(R.id.tv_history_name)).getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_clear).getVisibility());

		// Clearing all empties storage and the adapter, shows the clear_data toast and hides the
		// history panel.
		search.findViewById(R.id.ll_search_clear).performClick();
		assertEquals(string(R.string.clear_data), ShadowToast.getTextOfLatestToast());
		assertEquals(0, historySize());
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.sl_search_history).getVisibility());
	}

	@Test
	public void resultsScreenEnterStartsOneSearchOrToastsOnce() {
		Intent intent = new Intent(main, SearchResultActivity.class).putExtra("search", "RPG");
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		EditText field = (EditText) results.findViewById(R.id.edit_title_search);
		ShadowToast.reset();
		pressEnter(field);
		// After the reset, shownToastCount counts only toasts from this one ENTER press, which
		// must show exactly one and start nothing.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(results).getNextStartedActivity());

		field.setText("cos");
		pressEnter(field);
		// A typed key starts one search and closes this results screen.
		assertSearched(shadowOf(results), "cos");
		assertTrue(results.isFinishing());
	}

	@Test
	public void settingsOpenTheirPagesAndCopyTheAccount() {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		// Tab index 3 is the settings tab; idling lets it attach before its rows are clicked.
		ShadowLooper.idleMainLooper();
		ShadowActivity shadow = shadowOf(main);

		main.findViewById(R.id.ll_setting_manage).performClick();
		Intent manage = shadow.getNextStartedActivity();
		assertEquals(GameManageActivity.class.getName(), manage.getComponent().getClassName());
		// a tap on the title bar's arrow closes the screen
		GameManageActivity manager = Robolectric.buildActivity(GameManageActivity.class, manage).setup().get();
		// The title bar's left arrow is tapped through AppTestSupport.tap and is expected to
		// finish the screen.
		AppTestSupport.tap(manager.findViewById(R.id.iv_title_bar_left));
		assertTrue(manager.isFinishing());

		for (int id : new int[] { R.id.ll_setting_itmo, R.id.ll_setting_weibo }) {
			main.findViewById(id).performClick();
			Intent web = shadow.getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getBooleanExtra(WebViewActivity.FLAG, false));
			assertTrue(web.getStringExtra(WebViewActivity.DETAIL_URL).startsWith("http://"));
		}

		main.findViewById(R.id.ll_setting_weixin).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The account row copies "demoaccount" to the system clipboard and confirms with a toast.
		assertEquals("demoaccount", clipboard.getText().toString());
		assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.ll_setting_about).performClick();
		Intent about = shadow.getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals(string(R.string.app_name), ((TextView) aboutUs.findViewById(R.id.tv_name)).getText().toString());
		// The about screen shows the app name and the version label followed by "1.0", and its
		// arrow closes it as well.
		assertEquals(string(R.string.app_verison) + "1.0",
				((TextView) aboutUs.findViewById(R.id.tv_text)).getText().toString());
		AppTestSupport.tap(aboutUs.findViewById(R.id.iv_title_bar_left));
		assertTrue(aboutUs.isFinishing());
	}
}
