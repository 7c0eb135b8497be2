/*
 * Checks the title tabs of the first two main tabs against their shared pager, and the path from a
 * game's video tile to VideoActivity. The title-tab test runs the same helper on both main tabs,
 * switching by clicking the second tab and by setting the pager's page, and compares the text
 * colour and the background resource of each tab. The video test waits for the game detail page to
 * load, confirms the off-Wi-Fi dialog, builds VideoActivity from the captured intent and plays the
 * video's callbacks by hand, since Robolectric's VideoView plays nothing.
 */
package com.briratec.itmonewyear;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.briratec.itmonewyear.activity.GameDetailActivity;
import com.briratec.itmonewyear.activity.MainActivity;
import com.briratec.itmonewyear.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleTabsAndVideoTest {

	/**
	 * Text colour of the tab that is not selected.
	 */
	private static final int RED = Color.rgb(0xCD, 0x5C, 0x5C);

	/** The title tabs of the first two main tabs switch the pager, and a page change restyles them. */
	@Test
	public void titleTabsSwitchPagesAndRestyle() throws Exception {
		AppTestSupport.startBackend();
		// Both main tabs' fragments are checked on this one activity; idling lets their pages and
		// views be attached.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// RecreationFragment: 笑话 | 测试
		checkTitleTabs(activity, R.id.tv_recreation2);
		// NewOfYearFragment: 祝福 | 说明 (the visible second tab is tv_recreation3)
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("说明", ((TextView) activity.findViewById(R.id.tv_recreation3)).getText().toString());
		checkTitleTabs(activity, R.id.tv_recreation3);
	}

	/**
	 * Both main tabs share the ids tv_recreation1 and vp_recreation, so only the second title
	 * tab's id differs between them.
	 */
	private void checkTitleTabs(MainActivity activity, int secondTabId) {
		TextView first = (TextView) activity.findViewById(R.id.tv_recreation1);
		TextView second = (TextView) activity.findViewById(secondTabId);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_recreation);
		assertEquals(0, pager.getCurrentItem());
		assertSelected(first, second);
		second.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, pager.getCurrentItem());
		assertSelected(second, first);
		// a swipe back to the first page
		pager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		assertSelected(first, second);
	}

	/**
	 * Selected means white text on the corner2 background; not selected means RED text on the
	 * plain corner background. The background is identified by the resource it was created from.
	 */
	private void assertSelected(TextView on, TextView off) {
		assertEquals(Color.WHITE, on.getCurrentTextColor());
		assertEquals(RED, off.getCurrentTextColor());
		assertEquals(R.drawable.bg_fragment_title_corner2, shadowOf(on.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_fragment_title_corner, shadowOf(off.getBackground()).getCreatedFromResId());
	}

	/** The detail page's video tile opens VideoActivity, which buffers, pauses, resumes and closes. */
	@Test
	public void videoTilePlaysVideo() throws Exception {
		AppTestSupport.startBackend();
		Intent detail = new Intent().putExtra(Constant.GAME_ID, "101");
		final GameDetailActivity game = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
		// The video tile appears only once the game's details have loaded, so its view is looked
		// up until it exists.
		AppTestSupport.waitFor(new AppTestSupport.Condition() {
			@Override
			public boolean holds() {
				return game.findViewById(R.id.iv_start) != null;
			}
		});
		game.findViewById(R.id.iv_start).performClick();
		// off Wi-Fi with the Wi-Fi lock on: confirm first
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only after the positive button is the player started.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent play = shadowOf(game).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		// The path must name the file for game 101 under the app's files folder.
		assertTrue(play.getStringExtra("path_string").endsWith("/files/video_101.mp4"));

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertTrue(buffering.isShowing());
		ShadowVideoView videoView = shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView));
		assertEquals(play.getStringExtra("path_string"), videoView.getVideoURIString());
		MediaPlayer player = new MediaPlayer();
		// Robolectric's VideoView never prepares, so the test calls the prepared listener itself;
		// that must dismiss the buffering dialog.
		videoView.getOnPreparedListener().onPrepared(player);
		assertFalse(buffering.isShowing());

		View playButton = video.findViewById(R.id.iv_but);
		((android.widget.VideoView) video.findViewById(R.id.videoView)).pause();
		assertEquals(View.VISIBLE, playButton.getVisibility());
		playButton.performClick();
		assertEquals(View.GONE, playButton.getVisibility());
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

		assertFalse(video.isFinishing());
		// When playback completes, the activity finishes.
		videoView.getOnCompletionListener().onCompletion(player);
		assertTrue(video.isFinishing());
	}
}
