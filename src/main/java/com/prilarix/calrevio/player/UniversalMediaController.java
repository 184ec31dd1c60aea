package com.prilarix.calrevio.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilarix.calrevio.utility.PlayerUtilities;

/**
 * A control bar for a UniversalVideoView: a play/pause button, the elapsed time, a seek bar and
 * the total time. It stays hidden until a video view takes it with setMediaController, then shows
 * that view's progress, refreshed twice a second while the bar is attached to a window.
 */
public class UniversalMediaController extends LinearLayout {
	private static final long UPDATE_INTERVAL = 500;

	private final PlayerUtilities mUtils = new PlayerUtilities();
	private UniversalVideoView mVideoView;
	private ImageView mIvPlayPause;
	private TextView mTvCurrent;
	private TextView mTvTotal;
	private SeekBar mSeekBar;
	// While the user drags the seek bar, the updates leave it alone.
	private boolean mDragging;

	public UniversalMediaController(Context context) {
		super(context);
		init(context);
	}

	public UniversalMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x80000000);
		setVisibility(GONE);

		mIvPlayPause = new ImageView(context);
		mIvPlayPause.setImageResource(android.R.drawable.ic_media_play);
		mIvPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				} else {
					mVideoView.start();
				}
				update();
			}
		});
		addView(mIvPlayPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTvCurrent = createTimeLabel(context);
		addView(mTvCurrent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mSeekBar = new SeekBar(context);
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mDragging = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				mVideoView.seekTo(mUtils.progressToTimer(seekBar.getProgress(), mVideoView.getDuration()));
				update();
			}
		});
		addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mTvTotal = createTimeLabel(context);
		addView(mTvTotal, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createTimeLabel(Context context) {
		TextView label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		label.setPadding(padding, 0, padding, 0);
		label.setText(mUtils.milliSecondsToTimer(0));
		return label;
	}

	/**
	 * Called by UniversalVideoView.setMediaController: from now on the bar is shown and controls
	 * videoView.
	 */
	void setVideoView(UniversalVideoView videoView) {
		mVideoView = videoView;
		setVisibility(VISIBLE);
		startUpdates();
	}

	private void startUpdates() {
		removeCallbacks(mUpdater);
		post(mUpdater);
	}

	/**
	 * Shows the video view's state: the button offers pause while it plays and play otherwise,
	 * and the labels and seek bar follow its position (all zero until it is prepared, when the duration is still -1).
	 */
	private void update() {
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		mIvPlayPause.setImageResource(mVideoView.isPlaying() ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		mTvCurrent.setText(mUtils.milliSecondsToTimer(position));
		mTvTotal.setText(mUtils.milliSecondsToTimer(duration));
		if (!mDragging) {
			mSeekBar.setProgress((int) mUtils.getProgressPercentage(position, duration));
		}
	}

	private final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			update();
			postDelayed(this, UPDATE_INTERVAL);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mVideoView != null) {
			startUpdates();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mUpdater);
		super.onDetachedFromWindow();
	}
}
