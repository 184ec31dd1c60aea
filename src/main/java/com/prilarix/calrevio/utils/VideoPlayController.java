/*
 * Drives playback of one feed row's two video views through a single shared controller.
 * startPlayingVideo stores the row holder, both views, both source strings and a sync listener,
 * and loads the first source only once that listener reports playback ready. The first view's
 * prepared callback sets its volume and then starts the second video, whose completion resets the
 * row. mHolder is assigned only in startPlayingVideo and every row-updating method reads it, so
 * that call has to come first. STOP_VIDEO events in the FEEDS category are routed to
 * stopPlayingVideo.
 */
package com.prilarix.calrevio.utils;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.prilarix.calrevio.holder.ViewHolderPublicFeed;
import com.prilarix.calrevio.listener.PostPlaySyncListiner;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.player.UniversalVideoView;
import com.calrevio.giggle.R;

public class VideoPlayController implements EventObserver {
	private static VideoPlayController instance = null;
	private UniversalVideoView mVideoView;
	private UniversalVideoView mVideoView2;
	/**
	 * Players handed over by the prepared callbacks; each stays null until its view's source has
	 * been prepared once.
	 */
	private MediaPlayer mMediaPlayer;
	private MediaPlayer mMediaPlayer2;
	private String mVideoURL2;
	private String mVideoURL;
	private PostPlaySyncListiner playSyncListiner;
	private ViewHolderPublicFeed mHolder;

	private VideoPlayController() {

	}

	/**
	 * Registration for FEEDS events happens only when an instance is created, so after
	 * destroyInstance the next call builds and registers a fresh object.
	 */
	public static VideoPlayController getInstance() {

		if (instance == null) {
			instance = new VideoPlayController();
			EventsListeners.getInstance().registerListeners(instance,
					ListinerCategory.FEEDS);
		}
		return instance;

	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public MediaPlayer getmMediaPlayer2() {
		return mMediaPlayer2;
	}

	public UniversalVideoView getmVideoView() {
		return mVideoView;
	}

	public UniversalVideoView getmVideoView2() {
		return mVideoView2;
	}

	public void setmVideoView(UniversalVideoView mVideoView) {
		this.mVideoView = mVideoView;

	}

	public void setmVideoView2(UniversalVideoView mVideoView2) {
		this.mVideoView2 = mVideoView2;

	}

	public static boolean isAlive() {

		return instance != null;
	}

	public void destroyInstance() {
		if (instance != null) {
			// Clearing the static reference first makes isAlive report false. The broadcast goes
			// out before unregistering, so this object may still receive its own STOP_VIDEO while
			// mVideoView is already null.
			instance = null;
			mVideoView = null;
			EventsListeners.getInstance().broadCastEvent(
					ListinerCategory.FEEDS, ChangeEvents.STOP_VIDEO, null);
			EventsListeners.getInstance().unRegisterListener(this,
					ListinerCategory.FEEDS);
		}

	}

	public void startPlayingVideo(ViewHolderPublicFeed holder,
			UniversalVideoView mVideoView, UniversalVideoView mVideoView2,
			String url, String url2, PostPlaySyncListiner listiner) {
		this.mHolder = holder;
		playSyncListiner = listiner;
		setmVideoView(mVideoView);
		setmVideoView2(mVideoView2);
		// Stops any playback still running in the incoming views before the listeners and sources
		// are attached.
		if (mVideoView != null)
			mVideoView.stopPlayback();
		if (mVideoView2 != null)
			mVideoView2.stopPlayback();
		mVideoView.setOnPreparedListener(mPreparedListner);
		mVideoView2.setOnPreparedListener(mPreparedListner2);
		mVideoView2.setOnCompletionListener(mCompletionListner2);
		this.mVideoURL = url;
		this.mVideoURL2 = url2;
		// If the sync listener does not yet report playback ready, nothing is loaded here.
		startPlaying(holder);
	}

	public void stopPlayingVideo(UniversalVideoView mVideoView,
			UniversalVideoView mVideoView2) {
		boolean callListner = false;
		// isPlaying and stop can throw IllegalStateException when a player is in the wrong state;
		// the exception is swallowed so that the views below are still stopped.
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

				mMediaPlayer.stop();
				resetView();
			}
			if (mMediaPlayer2 != null && mMediaPlayer2.isPlaying()) {
				mMediaPlayer2.stop();
				resetView();
			}
		} catch (Exception e) {
		}
		// When called from broadcastEvent these are the views already stored, so the assignment
		// changes nothing.
		setmVideoView(mVideoView);
		setmVideoView2(mVideoView2);

		if (this.mVideoView != null && this.mVideoView.isPlaying()) {

			this.mVideoView.stopPlayback();
			callListner = true;
		}
		if (this.mVideoView2 != null && this.mVideoView2.isPlaying()) {
			this.mVideoView2.stopPlayback();
			callListner = true;
		}
		// The broadcast is sent only if a view was actually playing. A re-entrant STOP_VIDEO
		// delivered back to this observer therefore finds nothing playing and does not broadcast
		// again.
		if (callListner)
			EventsListeners.getInstance().broadCastEvent(
					ListinerCategory.FEEDS, ChangeEvents.STOP_VIDEO, null);
	}

	private OnPreparedListener mPreparedListner = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mMediaPlayer = mp;
			setView();
			initCountDown();
		}
	};

	public void initPlayer() {
		mVideoView.stopPlayback();
		mHolder.getmRlPlayer().setEnabled(true);

		if (mVideoURL != null) {
			// Cases: a remote source containing ".mp4" loads into the first view. Any other remote
			// source is treated as an image, so the first view is hidden and the second video
			// starts at once. A source without "http" is a local path and starts playing
			// immediately.
			if (mVideoURL.contains("http")) {
				if (mVideoURL.contains(".mp4")) {
					mHolder.getRow().findViewById(R.id.video_layout_1)
							.setVisibility(View.VISIBLE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(Uri.parse(mVideoURL));
					mHolder.getmIvThumb1().setVisibility(View.GONE);
					mHolder.setImage(false);
				} else {
					mVideoView.setVisibility(View.GONE);
					mHolder.getRow().findViewById(R.id.video_layout_1)
							.setVisibility(View.GONE);
					mHolder.getmIvThumb1().setVisibility(View.VISIBLE);
					mHolder.setImage(true);
					initSecondVideo();
				}
			} else {
				mHolder.getRow().findViewById(R.id.video_layout_1)
						.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.setVideoPath(mVideoURL);
				mVideoView.start();
				mHolder.getmIvThumb1().setVisibility(View.GONE);
				mHolder.setImage(false);
			}
		} else {
			mVideoView.setVisibility(View.GONE);
		}

	}

	/**
	 * The holder argument is not read; initPlayer works from mHolder.
	 */
	private void startPlaying(ViewHolderPublicFeed holder) {
		if (playSyncListiner.isPlayBackReady()) {
			initPlayer();

		}

	}

	public void resetView() {

		mHolder.getmIvThumb1().setVisibility(View.VISIBLE);
		mHolder.getmIvThumb2().setVisibility(View.VISIBLE);
		mHolder.getmRlThumb2().setVisibility(View.VISIBLE);
		mHolder.getmIvImg2().setVisibility(View.VISIBLE);
		mHolder.getmCenterProgressVideo().setVisibility(View.GONE);
		mHolder.getmCenterProgressVideo2().setVisibility(View.GONE);
		mHolder.getmCenterProgressVideoInvisible().setVisibility(View.GONE);
		mHolder.getmCenterProgressVideoInvisible2().setVisibility(View.GONE);
		mHolder.getmVvPlayVideo2().setVisibility(View.GONE);
		mHolder.getRow().findViewById(R.id.video_layout_1)
				.setVisibility(View.GONE);
		mHolder.setIsMute(false);
		mHolder.getmIvMute().setImageResource(R.drawable.icon_sound);
		try {
			if (mMediaPlayer2 != null && mMediaPlayer2.isPlaying())
				mMediaPlayer2.stop();
		} catch (Exception e) {

		}
		// Rows marked as images keep their main image hidden after the reset.
		if (!mHolder.isImage())
			mHolder.getmIvImg().setVisibility(View.VISIBLE);
		else
			mHolder.getmIvImg().setVisibility(View.GONE);

	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
			Bundle data) {
		if (tabType == ListinerCategory.FEEDS) {
			if (event == ChangeEvents.STOP_VIDEO) {
				stopPlayingVideo(mVideoView, mVideoView2);
			}
		}

	}

	private OnPreparedListener mPreparedListner2 = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mMediaPlayer2 = mp;
			// Worked case: in an image row the second video plays at volume 1 even when the holder
			// is muted. In a muted video row it plays at volume 0.
			if (mHolder.isImage())
				mMediaPlayer2.setVolume(1, 1);
			else if (!mHolder.isMute())
				mMediaPlayer2.setVolume(1, 1);
			else
				mMediaPlayer2.setVolume(0, 0);
			mHolder.getmCenterProgressVideo2().setVisibility(View.GONE);
			mHolder.getmCenterProgressVideoInvisible2()
					.setVisibility(View.GONE);
		}
	};

	public void initSecondVideo() {

		mHolder.getmRlThumb2().setVisibility(View.GONE);
		mVideoView2.setVisibility(View.VISIBLE);
		mVideoView2.setVideoPath(mVideoURL2);
		mVideoView2.start();
	}

	public void playIfReady() {

		// Once the sync listener reports the video ready, the first player restarts muted and
		// looping.
		if (!mMediaPlayer.isPlaying() && playSyncListiner != null) {
			if (playSyncListiner.isVideoReady()) {

				mMediaPlayer.start();
				mMediaPlayer.setVolume(0, 0);
				mVideoView.start();
				mMediaPlayer.setLooping(true);
			}
		}

	}

	public void setView() {

		// Mirrors the holder's mute flag onto the first player, then removes the loading spinners
		// now that the source is prepared.
		if (!mHolder.isMute()) {
			mMediaPlayer.setVolume(1, 1);
		} else {
			mMediaPlayer.setVolume(0, 0);
		}
		mHolder.getmCenterProgressVideo().setVisibility(View.GONE);
		mHolder.getmCenterProgressVideoInvisible().setVisibility(View.GONE);

	}

	// Starts the second video right after the first one is prepared,
	// or hides its thumbnail when there is no second video.
	public void initCountDown() {

		// A 1 ms CountDownTimer posts onFinish as a later message on the creating thread's looper.
		// The second video therefore starts after the first view's prepared callback has returned
		// rather than inside it.
		new CountDownTimer(1, 1) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// An empty string counts the same as a missing second source.
				if (mVideoURL2 != null && !mVideoURL2.equalsIgnoreCase(""))
					initSecondVideo();
				else {
					mHolder.getmRlThumb2().setVisibility(View.GONE);
				}
			}
		}.start();
	}

	/**
	 * The end of the second video returns the whole row to its thumbnail state.
	 */
	private OnCompletionListener mCompletionListner2 = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			resetView();
		}
	};
}
