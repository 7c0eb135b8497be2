/*
 * Plays a video in landscape from the URL in the path_string extra. onCreate shows a buffering
 * dialog. doInitFindView then attaches a MediaController and the URI to MyVideoView, and
 * doInitData starts playback and wires up the listeners. The dialog closes once the player is
 * prepared, and a play-button overlay follows MyVideoView's play and pause callbacks. Buffering
 * progress is shown as a percentage, and the activity finishes when playback completes.
 */
package com.briratec.itmonewyear.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.interfaces.IResponse;
import com.briratec.itmonewyear.view.MyVideoView;
import com.briratec.itmonewyear.view.MyVideoView.PlayPauseListener;

/**
 * 视频界面
 */
public class VideoActivity extends BaseActivity implements IResponse,
		OnBufferingUpdateListener, OnClickListener {

	/**
	 * Intent extra key for the video URL. The value is parsed into a Uri straight away in
	 * doInitFindView.
	 */
	public static final String PATH_STRING = "path_string";
	private String url;
	private MyVideoView videoView;
	private MediaController mc;
	private TextView textViewBuffer;
	private ImageView iv_but;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		mc = new MediaController(this);
		url = getIntent().getStringExtra(PATH_STRING);
		// Shown before playback is requested and closed only in onPrepared.
		showProgressDialog("正在缓冲....");
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		videoView = (MyVideoView) findViewById(R.id.videoView);
		textViewBuffer = (TextView) findViewById(R.id.buff);
		iv_but = (ImageView) findViewById(R.id.iv_but);
		iv_but.setOnClickListener(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		videoView.setMediaController(mc);
		Uri uri = Uri.parse(url);
		videoView.setVideoURI(uri);

	}

	@Override
	public void doInitData() {
		videoView.start();
		videoView.setOnBufferingUpdateListener(this);
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				closeProgressDialog();

			}
		});

		videoView.setPlayPauseListener(new PlayPauseListener() {

			@Override
			public void onPlay() {
				iv_but.setVisibility(View.GONE);
			}

			@Override
			public void onPause() {
				iv_but.setVisibility(View.VISIBLE);
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reaching the end of the video closes the player screen.
				finish();
			}
		});

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		textViewBuffer.setVisibility(View.VISIBLE);
		textViewBuffer.setTextColor(Color.CYAN);
		// Shows the view's own buffer percentage rather than the percent argument. The label
		// becomes visible on the first update.
		textViewBuffer.setText(videoView.getBufferPercentage() + "%");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_but:
			// Tapping the overlay resumes playback and hides the overlay at once, without waiting
			// for onPlay.
			videoView.start();
			iv_but.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

}
