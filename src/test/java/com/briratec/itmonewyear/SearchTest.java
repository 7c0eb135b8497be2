/*
 * Drives the search results screen, the post page it opens and the web page with its likes through
 * Robolectric, against the backend that AppTestSupport starts on the loopback port. Each test
 * starts that backend first, and some stop and restart it partway through to make requests fail.
 * Checks on data that arrives after a request go through the small wait helpers, which hand a
 * Condition to AppTestSupport.waitFor. An intent captured from one activity is used to build the
 * next, so the list, the post it opens and a follow-up search are checked as one chain.
 */
package com.briratec.itmonewyear;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.itmonewyear.activity.ContextWebViewActivity;
import com.briratec.itmonewyear.activity.SearchResultActivity;
import com.briratec.itmonewyear.activity.WebViewActivity;
import com.briratec.itmonewyear.adapter.ContextAdapter;
import com.briratec.itmonewyear.model.PostModel;
import com.briratec.itmonewyear.util.CommandHelper;
import com.briratec.itmonewyear.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search results, the post page and the web page with its likes. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Expected image and page URLs are compared against this prefix, so they only match while the
	 * backend listens on AppTestSupport.PORT on 127.0.0.1.
	 */
	private static final String BASE = "http://127.0.0.1:" + AppTestSupport.PORT;

	private static SearchResultActivity search(String key) {
		// The search term travels in the "search" extra; setup() runs the activity through create,
		// start and resume, so its first request is already made when this returns.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("search", key);
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	private static int rows(XListView list) {
		// Counts only the data rows: ListView wraps its adapter in a HeaderViewListAdapter once
		// headers or footers exist, and the wrapped adapter leaves out the pull header and the
		// load-more footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Waits for an exact count, not a minimum, so a page added twice or not replaced would keep
	 * the condition false.
	 */
	private static void waitRows(final XListView list, final int count) {
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return rows(list) == count;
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

	private static void waitText(final TextView view, final String text) {
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return text.equals(view.getText().toString());
			}
		});
	}

	@Test
	public void searchPagesPostsAndOpensThePostPage() throws Exception {
		AppTestSupport.startBackend();
		SearchResultActivity activity = search("攻略");
		XListView list = (XListView) activity.findViewById(R.id.xlv_list);
		waitRows(list, 12);
		// Asks the adapter for row 0 with no view to recycle, so the row is inflated and bound
		// from scratch.
		View first = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("星之守护者攻略第1篇", ((TextView) first.findViewById(R.id.tv_context)).getText().toString());
		assertEquals("3", ((TextView) first.findViewById(R.id.tv_like_num)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_cover1).getVisibility());
		// that row, recycled for a post without images, shows none
		ContextAdapter plain = new ContextAdapter(activity, Collections.singletonList(new PostModel()));
		// Passing the bound row as the view to recycle checks that binding a post with no images
		// hides the cover that the first post had shown.
		assertEquals(View.GONE, plain.getView(0, first, list).findViewById(R.id.iv_cover1).getVisibility());

		// With the backend stopped the footer's load-more must fail; the count then stays at 12,
		// so the first page is kept rather than cleared.
		BackendServer.stop(); // load more fails and gives its page back
		list.getFooterView().performClick();
		AppTestSupport.waitToast(R.string.no_network_connection);
		assertEquals(12, rows(list));
		AppTestSupport.startBackend();
		// After the restart the next page is expected to hold 5 posts, giving 12 + 5 = 17 rows,
		// and a short page is taken as the end: a no-more-data toast and a hidden footer.
		list.getFooterView().performClick(); // load more: the 5 left end it
		waitRows(list, 17);
		assertEquals(activity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.getFooterView().findViewById(R.id.xlistview_footer_content).getVisibility());

		// List positions count the header views first, so position getHeaderViewsCount() is the
		// first data row, not the pull header.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContextWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BASE + "/images/post_2.png", intent.getStringExtra("img"));
		assertEquals(BASE + "/post2/view?id=1", intent.getStringExtra("url"));

		// The post page shows that url and image
		ContextWebViewActivity post = Robolectric.buildActivity(ContextWebViewActivity.class, intent).setup().get();
		// The post page loads the URL from the "url" extra, and its top image is filled from the
		// "img" extra some time after setup.
		WebView web = (WebView) post.findViewById(R.id.wv_action_details);
		assertEquals(BASE + "/post2/view?id=1", shadowOf(web).getLastLoadedUrl());
		final ImageView image = (ImageView) post.findViewById(R.id.iv_firstItem_information);
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			public boolean holds() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	@Test
	public void searchNoDataNetworkErrorRetryAndNewSearch() throws Exception {
		AppTestSupport.startBackend();
		// A term the backend has no posts for must end in the no-data view, not the error view.
		SearchResultActivity unknown = search("没有这个词");
		waitShown(unknown.findViewById(R.id.rl_no_data));

		BackendServer.stop();
		SearchResultActivity down = search("RPG");
		// With the backend down the first request fails and the error view is shown; its refresh
		// button must repeat the same search once the backend is back.
		waitShown(down.findViewById(R.id.rl_error));
		AppTestSupport.startBackend();
		down.findViewById(R.id.tv_error_refresh).performClick();
		waitRows((XListView) down.findViewById(R.id.xlv_list), 12);
		assertEquals(View.GONE, down.findViewById(R.id.rl_error).getVisibility());

		((EditText) down.findViewById(R.id.edit_title_search)).setText("cos");
		down.findViewById(R.id.btn_title_search_right).performClick();
		// A new search from the title bar finishes this screen and starts a fresh
		// SearchResultActivity with the new term, rather than reloading the current list.
		assertTrue(down.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("cos", next.getStringExtra("search"));
		SearchResultActivity again = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		waitRows((XListView) again.findViewById(R.id.xlv_list), 5);
	}

	@Test
	public void webPageTitleProgressLikesRetryAndHistory() throws Exception {
		AppTestSupport.startBackend();
		// The detail URL is the activity-details base plus a post id; the like count below belongs
		// to id "5".
		String url = CommandHelper.HUODONG_DETAILS_URL + "5";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.DETAIL_URL, url);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.wv_strategy_details);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());

		// the callbacks a WebView makes while the page loads
		WebChromeClient chrome = shadow.getWebChromeClient();
		WebViewClient client = shadow.getWebViewClient();
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress);
		// Progress below 100 shows the bar with that value; 100 hides it.
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		chrome.onReceivedTitle(web, "剑与魔法攻略第5篇");
		assertEquals("剑与魔法攻略第5篇", ((TextView) activity.findViewById(R.id.tv_title_bar_center)).getText().toString());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// The history entry lets onBackPressed later find a page to go back to.
		shadow.pushEntryToHistory(url);
		// Finishing the page is what starts the like-count request, so the count appears only
		// after this.
		client.onPageFinished(web, url);
		TextView likes = (TextView) activity.findViewById(R.id.tv_like_num);
		waitText(likes, "15");

		// A tap on the title bar's right side likes the page: the label and the backend's count
		// both go from 15 to 16.
		activity.findViewById(R.id.ll_title_bar_right).performClick();
		waitText(likes, "16");
		assertEquals(16, BackendServer.getGoodCount("5"));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

		// a link, then a host-lookup error: the retry view, whose refresh reloads
		String link = CommandHelper.HUODONG_DETAILS_URL + "6";
		// Returning true means the activity loads the link in this same WebView itself.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(link);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; that error swaps the page for the retry view.
		client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", link);
		View error = activity.findViewById(R.id.rl_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		activity.findViewById(R.id.tv_error_refresh).performClick();
		// Refresh reloads the current page once and hides the retry view again.
		assertEquals(1, shadow.getReloadInvocations());
		assertEquals(View.GONE, error.getVisibility());

		// a fullscreen video: back ends it and brings the page back, each time
		View container = activity.findViewById(R.id.video);
		// A one-element array, because the anonymous callback can only change a value held in a
		// final reference.
		final int[] hidden = new int[1];
		// Run twice so that a second fullscreen video after the first one ends is handled the same
		// way.
		for (int i = 1; i <= 2; i++) {
			chrome.onShowCustomView(new View(activity), new WebChromeClient.CustomViewCallback() {
				public void onCustomViewHidden() {
					hidden[0]++;
				}
			});
			assertEquals(1, ((ViewGroup) container).getChildCount());
			assertEquals(View.GONE, activity.findViewById(R.id.view_strategy_details_title).getVisibility());
			activity.onBackPressed();
			assertEquals(i, hidden[0]);
			assertEquals(View.GONE, container.getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.view_strategy_details_title).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_layout).getVisibility());
		}
		// Back only closed the video; it never moved through the page history.
		assertEquals(0, shadow.getGoBackInvocations());

		// back walks the history, then the title bar's back closes
		activity.onBackPressed();
		// With two pages in history, back goes back one page and leaves the activity open.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.iv_title_bar_left).performClick();
		// The title bar's back button finishes the activity even though history remains.
		assertTrue(activity.isFinishing());
	}
}
