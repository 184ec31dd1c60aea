package com.prilarix.calrevio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.IOException;

/**
 * Plays one video file or stream on a SurfaceView, through its own MediaPlayer.
 *
 * The player is opened as soon as a source is set and prepares asynchronously; start, pause and
 * seekTo may be called before it is ready, and take effect once it is. When the surface goes away
 * (the screen is left, or the view is hidden) the player is released, keeping the source, the
 * position and whether it was playing, and it is opened again when the surface comes back. The
 * registered MediaPlayer listeners see the view's own player, so they may change its volume.
 */
public class UniversalVideoView extends SurfaceView {
	private static final String TAG = "UniversalVideoView";

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	// Only a prepared player may be asked for its position, duration or playing state.
	private boolean mPrepared;
	// Whether playback should run once the player is prepared (set by start, cleared by pause,
	// completion, errors and stopPlayback).
	private boolean mStartWhenPrepared;
	private int mSeekWhenPrepared;
	private SurfaceHolder mSurfaceHolder;
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private VideoViewCallback mVideoViewCallback;

	/**
	 * Playback events of the view's player, besides the MediaPlayer listeners.
	 */
	public interface VideoViewCallback {
		/**
		 * Meant for switching between full screen and the laid-out size. This view has no full
		 * screen mode, so it never calls it.
		 */
		void onScaleChange(boolean isFullscreen);

		/** Playback was paused through pause(). */
		void onPause(MediaPlayer mediaPlayer);

		/** Playback started, through start() or because start() was called before preparing. */
		void onStart(MediaPlayer mediaPlayer);

		/** The player stopped to wait for more data of a stream. */
		void onBufferingStart(MediaPlayer mediaPlayer);

		/** The player has buffered enough to go on after onBufferingStart. */
		void onBufferingEnd(MediaPlayer mediaPlayer);
	}

	public UniversalVideoView(Context context) {
		super(context);
		init();
	}

	public UniversalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(mSurfaceCallback);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Replaces the source, starting from its beginning. If start() was called and playback has not
	 * been paused or completed since, the new source plays as soon as it is prepared.
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setVideoViewCallback(VideoViewCallback callback) {
		mVideoViewCallback = callback;
	}

	/**
	 * Lets the controller show this view's progress and control its playback.
	 */
	public void setMediaController(UniversalMediaController controller) {
		controller.setVideoView(this);
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
			if (mVideoViewCallback != null) {
				mVideoViewCallback.onStart(mMediaPlayer);
			}
		}
		mStartWhenPrepared = true;
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			if (mVideoViewCallback != null) {
				mVideoViewCallback.onPause(mMediaPlayer);
			}
		}
		mStartWhenPrepared = false;
	}

	/**
	 * Seeks to msec milliseconds; before the player is prepared, the position is applied once it
	 * is.
	 */
	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	/** The playback position in milliseconds, 0 while nothing is prepared. */
	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** The length of the video in milliseconds, -1 while nothing is prepared. */
	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	/**
	 * Stops and releases the player and forgets the source, so nothing plays again until a new
	 * source is set. Safe to call when nothing was ever played.
	 */
	public void stopPlayback() {
		release();
		mUri = null;
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}

	private void openVideo() {
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
		// Without a surface yet only the sound would play; the surface is attached when it is
		// created.
		mMediaPlayer.setDisplay(mSurfaceHolder);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		try {
			mMediaPlayer.setDataSource(getContext(), mUri);
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			DebugHelper.printException(TAG, e);
			release();
			mStartWhenPrepared = false;
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	/**
	 * Keeps the video's aspect ratio inside the space the layout offers, shrinking the width or
	 * the height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			requestLayout();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mSeekWhenPrepared != 0) {
				mp.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			if (mStartWhenPrepared) {
				start();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mStartWhenPrepared = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * A failed source is logged and left unplayed. Handling the error here keeps MediaPlayer from
	 * reporting it as a completion.
	 */
	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "Playback error " + what + "/" + extra + " for " + mUri);
			mPrepared = false;
			mStartWhenPrepared = false;
			return true;
		}
	};

	private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (mVideoViewCallback != null) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					mVideoViewCallback.onBufferingStart(mp);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mVideoViewCallback.onBufferingEnd(mp);
				}
			}
			return false;
		}
	};

	private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			requestLayout();
		}
	};

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			} else if (mUri != null) {
				// Reopens the source released in surfaceDestroyed; mSeekWhenPrepared still holds
				// the position it had reached.
				int position = mSeekWhenPrepared;
				openVideo();
				mSeekWhenPrepared = position;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mPrepared) {
				mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
				mStartWhenPrepared = mMediaPlayer.isPlaying();
			}
			release();
		}
	};
}
