/*
 * A VideoView that reports start and pause calls to a PlayPauseListener and keeps the player's
 * buffering percentage. The constructor gives the superclass its own prepared listener. When the
 * player is ready, that listener installs a buffering listener on it, then calls the prepared
 * listener stored through the overridden setter. The caller's buffering listener is read at each
 * update, so it can be set before or after preparation.
 */
package com.briratec.itmonewyear.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 播放/暂停时回调的VideoView，并把缓冲进度转给外部
 */
public class MyVideoView extends VideoView {

	private PlayPauseListener mListener;
	private OnPreparedListener mPreparedListener;
	private OnBufferingUpdateListener mBufferingUpdateListener;
	/**
	 * The last percent the player reported; it stays 0 until the first update, and
	 * getBufferPercentage returns it in place of the superclass value.
	 */
	private int mBufferPercentage;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 准备好后接管播放器的缓冲回调（它替换了VideoView自己的，所以缓冲百分比在这里记下）
		super.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						mBufferPercentage = percent;
						if (mBufferingUpdateListener != null)
							mBufferingUpdateListener.onBufferingUpdate(mp, percent);
					}
				});
				if (mPreparedListener != null)
					mPreparedListener.onPrepared(mp);
			}
		});
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener l) {
		// This does not pass the listener to super, which would replace the constructor's listener
		// and lose the buffering hookup.
		mPreparedListener = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mBufferingUpdateListener = l;
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercentage;
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void start() {
		// The callback follows super.start() on every call of start or pause.
		super.start();
		if (mListener != null)
			mListener.onPlay();
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null)
			mListener.onPause();
	}

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}
}
