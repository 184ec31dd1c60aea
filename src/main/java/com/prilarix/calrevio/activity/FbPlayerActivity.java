/*
 * Shows one piece of media from the launching intent, either a video with play, pause and seek
 * controls or an image, with an optional second video laid over it. onCreate reads the paths and
 * then, for an address containing ".mp4", reuses or downloads a cached copy through AQuery before
 * initPlayer picks video, stream or image mode. While the main video plays, a Handler task reposts
 * every 100 ms to refresh the seek bar and time labels. The seek bar, play button and completion
 * callback all act on that same main VideoView. Each time it is prepared, the second video is
 * started as well.
 */
package com.prilarix.calrevio.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.PlayerUtilities;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;

import java.io.File;

public class FbPlayerActivity extends CalreVioActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	private VideoView mVvPlayVideo;
	/**
	 * Optional overlay video from the second intent path; it is muted while the main view shows a
	 * video.
	 */
	private VideoView mVvPlayVideo2;
	private ImageView mIvImage;
	private ImageView mBtnPlay;
	/**
	 * Spinner for the main media, hidden once the video is prepared, the cached file is found, or
	 * the download ends.
	 */
	private LinearLayout mPbProgressBar;
	private LinearLayout mProgressBar2;
	private SeekBar mPlayerProgressBar;
	private Handler mHandler = new Handler();
	private PlayerUtilities utils;
	private TextView mCurrentDurationLabel, mTotalDurationLabel;
	private String path = "";
	private String path2 = "";
	private String name = "";
	/**
	 * Set by initPlayer; true means the first path is an image. It disables the tap-to-show bar
	 * and keeps the overlay's sound on.
	 */
	private boolean isImage = false;

	private File videoFile;
	// The timer that keeps the bottom bar shown; hiding the bar by hand cancels it.
	private CountDownTimer mBarTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before super.onCreate, because the name from the intent is passed into the base
		// class.
		getPath();
		super.onCreate(savedInstanceState, this, name);

		setContentView(R.layout.activity_fb_player);
		initComponents();

		// Any path containing ".mp4" goes through the cache lookup first. Everything else,
		// including non-video web addresses and local files, goes straight to initPlayer.
		if (path != null && path.contains(".mp4"))
		{
			downloadFile(mContext, path);

		}
		else
		{
			initPlayer();
		}

	}

	/**
	 * Initiating the Components. mVvPlayVideo - Video View for playing videos.
	 * Other variables are used for control of mediaPlayer.
	 */
	public void initComponents()
	{
		mContext = this;
		// video view
		mVvPlayVideo = (VideoView) findViewById(R.id.vv_video);
		mIvImage = (ImageView) findViewById(R.id.iv_image);
		mVvPlayVideo2 = (VideoView) findViewById(R.id.iv_second_video);
		mBtnPlay = (ImageView) findViewById(R.id.iv_play);
		mPlayerProgressBar = (SeekBar) findViewById(R.id.progressBar);
		mCurrentDurationLabel = (TextView) findViewById(R.id.currentDurationLabel);
		mTotalDurationLabel = (TextView) findViewById(R.id.totalDurationLabel);
		mPbProgressBar = (LinearLayout) findViewById(R.id.ll_progress_bar);
		mProgressBar2 = (LinearLayout) findViewById(R.id.ll_progress_bar2);
		// set on click listeners
		mVvPlayVideo.setOnClickListener(this);

		// Taps anywhere on the root layout toggle the bottom control bar in onClick.
		findViewById(R.id.rl_root).setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mPlayerProgressBar.setOnSeekBarChangeListener(this);
		mVvPlayVideo.setOnCompletionListener(this);
		mVvPlayVideo.setOnPreparedListener(this);
		// utility
		utils = new PlayerUtilities();

	}

	/**
	 * Uses the cached copy of the video if present, otherwise downloads it,
	 * then starts the player.
	 * 
	 * @param context
	 * @param url
	 */
	void downloadFile(Context context, String url)
	{
		mPbProgressBar.setVisibility(View.VISIBLE);
		AQuery aq = null;

		if (aq == null)
		{
			aq = UtilityImage.getAqueryInstance(mContext);
		}
		// use the cached video file if present, otherwise download it
		videoFile = AQUtility.getCacheFile(CalreVioApplication.getAQCacheDir(), url);

		// The cache file is keyed on the URL, so a second visit with the same address plays from
		// disk without downloading again.
		if (videoFile.exists())
		{
			mPbProgressBar.setVisibility(View.GONE);
			path = videoFile.getAbsolutePath();
			initPlayer();
		}
		else
		{
			AjaxCallback<File> call = new AjaxCallback<File>() {
				@Override
				public void callback(String url, File file, AjaxStatus status)
				{
					// On a failed download the spinner is hidden and, as in PlayerActivity, the
					// address itself is played; the video view reports it if that fails too.
					if (file != null)
					{
						mPbProgressBar.setVisibility(View.GONE);
						path = file.getAbsolutePath();
						initPlayer();
					}
					else
					{
						mPbProgressBar.setVisibility(View.GONE);
						initPlayer();
					}
				}
			};
			// initPlayer runs later, from the callback, once the download succeeds or fails.
			aq.download(url, videoFile, call);
		}

	}

	/**
	 * get video path
	 */
	public void getPath()
	{
		if (getIntent() != null)
		{
			// Each extra can be null if it is absent; initPlayer checks path and path2 for null
			// before using them.
			path = getIntent().getStringExtra(AppParams.VIDEO_PATH_1.getKey());
			path2 = getIntent().getStringExtra(AppParams.VIDEO_PATH_2.getKey());
			name = getIntent().getStringExtra(AppParams.ACTIVITY_NAME.getKey());
		}
	}

	/**
	 * Method for loading and showing the image at the given path.
	 */
	public void onLoadProfile(String url, ImageView ivImage)
	{
		UtilityImageLoader.showImageWithProgressBar(ivImage, url, mPbProgressBar);
	}

	/*
	 * @fn public void initPlayer()
	 * 
	 * @brief This method initializes the video player with the path of media
	 * file.
	 */
	public void initPlayer()
	{
		if (path != null)
		{
			// play video
			if (path.contains("http"))
			{
				// A web address without ".mp4" is treated as an image. The video view and the
				// controls are hidden, and the spinner stays up until the image loader finishes.
				if (path.contains(".mp4"))
				{
					mVvPlayVideo.setVideoURI(Uri.parse(path));
					mIvImage.setVisibility(View.GONE);
					isImage = false;

					onPlay();
				}
				else
				{
					mVvPlayVideo.setVisibility(View.GONE);
					findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
					mPbProgressBar.setVisibility(View.VISIBLE);
					mIvImage.setVisibility(View.VISIBLE);
					onLoadProfile(path, mIvImage);
					isImage = true;
				}
			}
			else
			{
				// Any other non-null path is treated as a local file, such as the cached download.
				mVvPlayVideo.setVideoPath(path);
				mIvImage.setVisibility(View.GONE);
				isImage = false;

				onPlay();
			}
		}
		else
		{
			mVvPlayVideo.setVisibility(View.GONE);
		}

		// isImage is already settled by this point, so the overlay listener below can decide
		// whether to mute.
		if ((path2 != null) && !path2.equalsIgnoreCase(""))
		{
			if (path2.contains("http"))
				mVvPlayVideo2.setVideoURI(Uri.parse(path2));
			else
				mVvPlayVideo2.setVideoPath(path2);

			mVvPlayVideo2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp)
				{

					if (mProgressBar2 != null)
					{
						mProgressBar2.setVisibility(View.GONE);
					}
					// Z-order is set before the view becomes visible so the overlay surface draws
					// above the main video.
					mVvPlayVideo2.setZOrderOnTop(true);
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							mVvPlayVideo2.setVisibility(View.VISIBLE);
							mVvPlayVideo2.setZOrderOnTop(true);
							mVvPlayVideo2.setZOrderMediaOverlay(true);						
							mVvPlayVideo2.start();
						}
					});
					
					if (!isImage)
					{
						// With a main video playing, only its sound is heard; over an image, the
						// overlay keeps its audio.
						mp.setVolume(0f, 0f);
					}
				}
			});

			// In image mode the main onPrepared never fires, so nothing else would start the
			// overlay.
			if (isImage)
			{
				mVvPlayVideo2.start();
			}

		}
		else
		{
			// With no second path, the overlay and its spinner are hidden for good.
			mVvPlayVideo2.setVisibility(View.GONE);
			mProgressBar2.setVisibility(View.GONE);
		}
	}


	/**
	 * Method to play the media file.
	 */
	public void onPlay()
	{
		if (mVvPlayVideo != null)
		{
			// This doubles as the play/pause toggle for the play button, and the icon shows the
			// action the next tap will take.
			if (mVvPlayVideo.isPlaying())
			{
				mVvPlayVideo.pause();
				mBtnPlay.setImageResource(R.drawable.ic_play_new);
			}
			else
			{
				if (mPbProgressBar != null)
				{
					mPbProgressBar.setVisibility(View.GONE);
				}
				mVvPlayVideo.start();
				mVvPlayVideo.requestFocus();
				mBtnPlay.setImageResource(R.drawable.ic_pause_new);
				updateProgressBar();
			}
		}
		else
		{
			// Fallback for a missing view reference: it rebinds the view and loads the source
			// again before starting.
			mVvPlayVideo = (VideoView) findViewById(R.id.vv_video);
			if (path.contains("http"))
			{
				mVvPlayVideo.setVideoURI(Uri.parse(path));
			}
			else
			{
				mVvPlayVideo.setVideoPath(path);
			}
			mVvPlayVideo.start();
			mVvPlayVideo.requestFocus();
			mBtnPlay.setImageResource(R.drawable.ic_pause_new);
			updateProgressBar();
		}
	}

	/**
	 * Update timer on SeekBar
	 * */
	public void updateProgressBar()
	{
		// The first refresh comes 100 ms later, and the task then reposts itself, giving about ten
		// label and seek bar updates a second.
		mHandler.postDelayed(mUpdateTimeTask, 100);

	}

	/**
	 * Periodically updates the seek bar and the duration labels.
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run()
		{
			// The task reposts itself for as long as the view exists. It is removed on back
			// press, while the seek bar is dragged, and when the screen is destroyed.
			if (mVvPlayVideo != null)
			{
				long totalDuration = mVvPlayVideo.getDuration();
				long currentDuration = mVvPlayVideo.getCurrentPosition();

				// Displaying Total Duration time
				mTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
				// Displaying time completed playing
				mCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

				// Updating progress bar
				int progress = (int) (utils.getProgressPercentage(currentDuration, totalDuration));

				// The duration and the position come straight from the VideoView, and the
				// percentage is worked out by utils from the two values.
				mPlayerProgressBar.setProgress(progress);

				// Running this again after 100 milliseconds
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		setVisible(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		mHandler.removeCallbacks(mUpdateTimeTask);

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_root:

				if (!isImage)
				{
					if (findViewById(R.id.rl_bottom_bar).getVisibility() == View.GONE)
					{
						// A 4000 ms timer with 1000 ms ticks shows the bar at once and re-asserts
						// it each second. It hides the bar about four seconds after the tap.
						mBarTimer = new CountDownTimer(4000, 1000) {

							@Override
							public void onTick(long millisUntilFinished)
							{
								findViewById(R.id.rl_bottom_bar).setVisibility(View.VISIBLE);
							}

							@Override
							public void onFinish()
							{
								findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
							}
						}.start();

					}
					else if (findViewById(R.id.rl_bottom_bar).getVisibility() == View.VISIBLE)
					{
						// Cancelling first stops a pending tick from showing the bar again right
						// after it is hidden.
						if (mBarTimer != null)
							mBarTimer.cancel();
						findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
					}
				}
				break;

			case R.id.iv_play:

				onPlay();
				break;
			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// This repeats the removal from onStartTrackingTouch so that only one refresh loop runs
		// after the seek.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mVvPlayVideo.getDuration();
		// This turns the seek bar position back into milliseconds of the total duration, to use as
		// the seek target.
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

		mVvPlayVideo.seekTo(currentPosition);
		updateProgressBar();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mp.pause();
		// Setting the source again rewinds the video, so the next tap on play starts from the
		// beginning. The reload also prepares the video again, and onPrepared then restarts the
		// overlay.
		if (path.contains("http"))
		{
			mVvPlayVideo.setVideoURI(Uri.parse(path));
		}
		else
		{
			mVvPlayVideo.setVideoPath(path);
		}
		mBtnPlay.setImageResource(R.drawable.ic_play_new);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{

		if (mPbProgressBar != null)
		{
			mPbProgressBar.setVisibility(View.GONE);
		}
		// This starts the overlay each time the main video is prepared, which keeps the two videos
		// starting together.
		mVvPlayVideo2.start();

	}
}
