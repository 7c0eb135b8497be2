/*
 * Robolectric tests cover the paged text pages and the description images shown inside
 * MainActivity's tabs. startMain builds a MainActivity and clicks a tab, and page searches the
 * visible tab fragment's child fragments for the page of a given class. Expected texts are read
 * from the app's own assets, so each check compares the screen with the file it should show. The
 * kept-page checks build a second MainActivity in the same test and expect it to open on the page
 * the first one left.
 */
package com.briratec.itmonewyear;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.briratec.itmonewyear.activity.MainActivity;
import com.briratec.itmonewyear.activity.ShowImageActivity;
import com.briratec.itmonewyear.fragment.DescriptionFragment;
import com.briratec.itmonewyear.fragment.JokeFragment;
import com.briratec.itmonewyear.fragment.TestFragment;
import com.briratec.itmonewyear.fragment.WishFragment;
import com.briratec.itmonewyear.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The joke, quiz and wish pages and the description images. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
	}

	/**
	 * Tab 0 holds the joke and quiz pages and tab 1 the wish and description pages; idling the
	 * looper lets the tab switch finish.
	 */
	private static MainActivity startMain(int tab) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(tab).performClick();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The page fragment of the given class inside the tab's pager. */
	private static View page(FragmentActivity activity, Class<?> type) {
		// Null entries, fragments without a view and hidden tab fragments are skipped, so only the
		// shown tab's pages are searched; no match fails the test with the class name.
		for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
			if (tab == null || tab.getView() == null || !tab.isVisible()) {
				continue;
			}
			for (Fragment child : tab.getChildFragmentManager().getFragments()) {
				if (type.isInstance(child)) {
					return child.getView();
				}
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/**
	 * The whole file is collected before a single UTF-8 decode, so a multi-byte character split
	 * across two 4096-byte reads still decodes whole.
	 */
	private static String asset(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Idling after the click runs anything it posted to the main thread before the next check.
	 */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void assertToast(int resId) {
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	private static void gotoPage(View root, String typed) {
		((EditText) root.findViewById(R.id.et_page)).setText(typed);
		click(root, R.id.tv_goto);
	}

	@Test
	public void jokesPageThroughBoundsPopupAndKeepThePage() throws Exception {
		View jokes = page(startMain(0), JokeFragment.class);
		assertEquals("1", text(jokes, R.id.tv_now_page));
		assertEquals("/270", text(jokes, R.id.tv_sum_page));
		assertEquals(asset("joke_1.txt"), text(jokes, R.id.tv_content));

		// Back on page 1 only shows a toast; next and back then move one page each way.
		click(jokes, R.id.iv_back);
		assertToast(R.string.is_fast);
		click(jokes, R.id.iv_next);
		assertEquals("2", text(jokes, R.id.tv_now_page));
		assertEquals(asset("joke_2.txt"), text(jokes, R.id.tv_content));
		click(jokes, R.id.iv_back);
		assertEquals(asset("joke_1.txt"), text(jokes, R.id.tv_content));

		gotoPage(jokes, "");
		assertToast(R.string.et_is_null);
		// Both 271 and 0 are refused with the same toast, and the page stays at 1.
		gotoPage(jokes, "271");
		assertToast(R.string.et_is_out);
		gotoPage(jokes, "0");
		assertToast(R.string.et_is_out);
		assertEquals("1", text(jokes, R.id.tv_now_page));

		gotoPage(jokes, "270");
		assertEquals(asset("joke_270.txt"), text(jokes, R.id.tv_content));
		// Clearing the toasts makes the next check see only a toast from the next-page click.
		ShadowToast.reset();
		click(jokes, R.id.iv_next);
		assertToast(R.string.is_last);
		assertEquals("270", text(jokes, R.id.tv_now_page));

		// Tapping the content opens a popup that holds the same text with surrounding whitespace
		// trimmed.
		click(jokes, R.id.tv_content);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(asset("joke_270.txt").trim(), text(popup.getContentView(), R.id.tv_content));

		// a new start opens on the kept page
		View again = page(startMain(0), JokeFragment.class);
		assertEquals("270", text(again, R.id.tv_now_page));
		assertEquals(asset("joke_270.txt"), text(again, R.id.tv_content));
	}

	@Test
	public void quizShowsAndHidesTheAnswer() throws Exception {
		View quiz = page(startMain(0), TestFragment.class);
		TextView answer = (TextView) quiz.findViewById(R.id.tv_answer);
		// Page 12's question comes from test_12.txt, and its answer, hidden at first, from
		// test_012.txt.
		gotoPage(quiz, "12");
		assertEquals(asset("test_12.txt"), text(quiz, R.id.tv_content));
		assertEquals(View.GONE, answer.getVisibility());

		// Each tap flips the answer's visibility and switches the control's label between is_show
		// and show.
		click(quiz, R.id.tv_show);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(asset("test_012.txt"), answer.getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.is_show), text(quiz, R.id.tv_show));
		click(quiz, R.id.tv_show);
		assertEquals(View.GONE, answer.getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.show), text(quiz, R.id.tv_show));

		// turning the page hides a shown answer; page 0 is out of range
		click(quiz, R.id.tv_show);
		// Page 13 opens with the answer hidden even though it was shown on page 12.
		click(quiz, R.id.iv_next);
		assertEquals("13", text(quiz, R.id.tv_now_page));
		assertEquals(View.GONE, answer.getVisibility());
		gotoPage(quiz, "0");
		assertToast(R.string.et_is_out);
	}

	@Test
	public void wishesStopAt120AndKeepThePage() throws Exception {
		View wishes = page(startMain(1), WishFragment.class);
		assertEquals("/120", text(wishes, R.id.tv_sum_page));
		// The wish pages end at 120: 121 is refused, and next on page 120 shows is_last.
		gotoPage(wishes, "121");
		assertToast(R.string.et_is_out);
		gotoPage(wishes, "120");
		assertEquals(asset("wish_120.txt"), text(wishes, R.id.tv_content));
		click(wishes, R.id.iv_next);
		assertToast(R.string.is_last);

		View again = page(startMain(1), WishFragment.class);
		assertEquals("120", text(again, R.id.tv_now_page));
		assertEquals(asset("wish_120.txt"), text(again, R.id.tv_content));
	}

	@Test
	public void descriptionImageOpensFullScreenAndDownloads() throws Exception {
		MainActivity main = startMain(1);
		View description = page(main, DescriptionFragment.class);

		click(description, R.id.iv_description2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the drawable resource id, which ShowImageActivity shows in iv_cover.
		assertEquals(R.drawable.iv_description2, intent.getIntExtra("image", 0));
		Activity shown = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		Drawable drawable = ((ImageView) shown.findViewById(R.id.iv_cover)).getDrawable();
		assertNotNull(drawable);
		assertEquals(R.drawable.iv_description2, shadowOf(drawable).getCreatedFromResId());

		click(description, R.id.iv_downlad2);
		assertToast(R.string.download_finish);
		// The saved file is named from that resource id plus ".jpg", inside
		// FileUtil.getDownloadPath.
		File saved = new File(FileUtil.getDownloadPath(main), R.drawable.iv_description2 + ".jpg");
		assertTrue(saved.length() > 0);
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(saved);
		in.read(head);
		in.close();
		// Bytes 1 to 3 of a PNG file's signature spell PNG, so the saved data is the PNG image
		// despite the .jpg name.
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
	}
}
