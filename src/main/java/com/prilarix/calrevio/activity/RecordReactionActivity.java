/*
 * Plays the media of a received message while the camera records the viewer's reaction, then
 * offers to send the recording as a reply. onCreate registers for UPDATE_REACTION events, reads
 * the message from the intent bundle, appends its media name to the base URL, inserts the camera
 * fragment and calls checkAndDownload. Media whose URL contains "mp4" is played from the AQuery
 * cache file, which is downloaded first if it is missing; other media go to initPlayer after a 500
 * ms delay. recordVideo is called only from onPrepared and from the UPDATE_REACTION event. A
 * countdown drives the recording bar and stops the recording when it ends, and the dialog's OK
 * then passes the message and the recorded file's path to ChatActivity.
 */
package com.prilarix.calrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.camera.RecordReactionFragment;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.BuildConfiguration;
import com.prilarix.calrevio.utility.PlayerUtilities;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utils.AQProgressBar;
import com.prilarix.calrevio.utils.AQProgressWheel;
import com.calrevio.giggle.R;

import java.io.File;
import java.io.IOException;

public class RecordReactionActivity extends CalreVioActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		EventObserver

{

	private ImageView mBtnPlay, mIvBack, mIvOptions, mIvImage;
	private SeekBar mPlayerProgressBar;
	private TextView mCurrentDurationLabel, mTotalDurationLabel;
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();
	private PlayerUtilities utils;
	private VideoView mVvPlayVideo;
	private File videoFile;
	public AQProgressWheel mCenterProgressVideo;
	public AQProgressBar mCenterProgressVideoInvisible;
	private boolean recorded = false;
	private boolean isNewMsg = false;
	private RelativeLayout mCameraPreview;
	private ProgressBar mPbRecording;
	private CountDownTimer mCountDown;
	private Messages mData;
	private Bundle bundle;
	/**
	 * Starts as the base media URL; getData appends the media name, and downloadFile may replace
	 * it with a local absolute path. Its "http" and ".jpg" contents decide how the media is
	 * played.
	 */
	private String path = BuildConfiguration.getInstance().getServerUrl(
			"https://media.example/reactions/");
	private boolean startRecording = false;
	private RecordReactionFragment current_camera = null;
	/**
	 * In seconds. onPrepared replaces the default 4 with the video length plus four seconds.
	 */
	private int mRecordingDuration = 4;
	/**
	 * Worked out once, when the activity is constructed, and used to choose the argument to
	 * RecordReactionFragment.newInstance.
	 */
	private boolean hasTwoCameras = Camera.getNumberOfCameras() > 1;
	private int camID = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * Updates the playback time labels and seek bar every 100 milliseconds
	 */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		// Reschedules itself every 100 ms while the player exists. Only removeCallbacks stops it,
		// which happens on seek touch, on Back and when the screen is destroyed.
		public void run()
		{
			// This repeats every 100 ms until removeCallbacks is called, and each pass reads the
			// player's total duration and current position fresh.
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
				mPlayerProgressBar.setProgress(progress);
				// Running this task again after 100 milliseconds
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, this, "Giggle Mail");
		setContentView(R.layout.activity_record_reaction);
		getSupportActionBar().hide();
		// getData must run before checkAndDownload, because it completes path, and initComponents
		// must run before setListners, because setListners uses the views it finds.
		registerListner();
		initComponents();
		getData();
		setListners();
		initCamera();
		checkAndDownload();

	}

	public void initComponents()
	{
		mContext = this;
		mCenterProgressVideo = (AQProgressWheel) findViewById(R.id.rpost_center_progress_video);
		mCenterProgressVideoInvisible = (AQProgressBar) findViewById(R.id.rpost_center_progress_video_invisible);
		mVvPlayVideo = (VideoView) findViewById(R.id.vv_video);
		mBtnPlay = (ImageView) findViewById(R.id.iv_play);
		mIvImage = (ImageView) findViewById(R.id.iv_image);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvOptions = (ImageView) findViewById(R.id.iv_overflow);
		mPlayerProgressBar = (SeekBar) findViewById(R.id.progressBar);
		mCurrentDurationLabel = (TextView) findViewById(R.id.currentDurationLabel);
		mTotalDurationLabel = (TextView) findViewById(R.id.totalDurationLabel);
		mCameraPreview = (RelativeLayout) findViewById(R.id.rl_record_reaction);
		mPbRecording = (ProgressBar) findViewById(R.id.progressBar1);
		mIvOptions.setVisibility(View.GONE);
		utils = new PlayerUtilities();
	}

	public void initCamera()
	{
		if (hasTwoCameras)
		{
			current_camera = RecordReactionFragment.newInstance(true);
		}
		else
		{
			current_camera = RecordReactionFragment.newInstance(false);
		}

		// The camera fragment fills the reaction preview area.
		getFragmentManager().beginTransaction().replace(R.id.rl_record_reaction, current_camera).commit();
	}

	public void registerListner()
	{
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_REACTION);
	}

	public void checkAndDownload()
	{
		// The test looks for "mp4" anywhere in the URL. For example, a media name "clip.mp4" is
		// downloaded, while "pic.jpg" goes straight to initPlayer.
		if (path.contains("mp4"))
		{
			mCenterProgressVideo.setVisibility(View.VISIBLE);
			mCenterProgressVideoInvisible.setVisibility(View.VISIBLE);
			downloadFile(mContext, path);
		}
		else
		{
			mCenterProgressVideo.setVisibility(View.VISIBLE);
			mCenterProgressVideoInvisible.setVisibility(View.VISIBLE);
			// Used as a one-shot timer: with the interval equal to the total, onFinish calls
			// initPlayer once after 500 ms.
			new CountDownTimer(500, 500)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
				}

				@Override
				public void onFinish()
				{
					initPlayer();
				}

			}.start();
		}
	}

	public void recordVideo()
	{
		try
		{
			current_camera.record();
			startRecording = true;
			// Example: a 12,500 ms video gives 12 + 4 = 16 seconds, so the bar's max and the
			// countdown are both 16000 ms.
			int msecondsToRun = mRecordingDuration * 1000;
			// The bar's max is set in milliseconds, so the countdown's elapsed time can be written
			// to it directly.
			mPbRecording.setSecondaryProgress(0);
			mPbRecording.setMax(msecondsToRun);
			startCountdown(msecondsToRun);
		}
		catch (Exception e)
		{
			// If record throws, startRecording stays false and no countdown starts.
			e.printStackTrace();
		}
	}

	public void stopRecording(boolean show)
	{
		try
		{
			startRecording = false;
			// stopRecording is only called when the camera reports it is recording.
			if (current_camera.isRecording())
			{
				current_camera.stopRecording();
			}
			// Setting recorded blocks onPrepared from starting another recording when the video
			// reloads after playback ends.
			recorded = true;
			// Cancelling the countdown keeps its onFinish from calling stopRecording a second
			// time.
			if (mCountDown != null)
				mCountDown.cancel();
			// onBackPressed passes false, so leaving the screen does not show the send dialog.
			if (show)
			{
				showDialog(CalreVioApplication.getAppResources().getString(R.string.send_reply));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void moveToChat()
	{
		Intent intent = new Intent(mContext, ChatActivity.class);
		// Adds the message and the camera's output file path to the same reply bundle that getData
		// read, so the bundle must have been set there.
		bundle.putSerializable(AppParams.MESSAGE.getKey(), mData);
		bundle.putString(AppParams.VIDEO_PATH.getKey(), current_camera.getPath());
		intent.putExtra(AppParams.BUNDLE_REPLY.getKey(), bundle);

		// For a new message the result goes back to the activity that started this one; otherwise
		// ChatActivity is started. Both paths finish this activity.
		if (isNewMsg)
		{
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			startActivity(intent);
			finish();
		}
	}

	private void showDialog(final String text)
	{
		MaterialDialog dialog;
		// Only the positive button has a callback, so Cancel just closes the dialog and the user
		// stays on this screen with recorded already true.
		dialog = new MaterialDialog.Builder(mContext).content(text).positiveText(AppParams.OK.getKey())
				.negativeText(android.R.string.cancel)
				.negativeColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
				.positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
				.callback(new MaterialDialog.ButtonCallback()
				{

					@Override
					public void onPositive(MaterialDialog dialog)
					{
						moveToChat();
					}
				}).build();
		dialog.show();
	}

	private void startCountdown(final long countdownTime)
	{
		// The timer is created on the main thread so that its ticks can update the progress bar.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cancelling any earlier timer means only one countdown drives the bar at a time.
				if (mCountDown != null)
					mCountDown.cancel();
				// It ticks every 10 ms, and progress is the elapsed time. Example: with
				// countdownTime 16000 and millisUntilFinished 10000, the bar shows 6000.
				mCountDown = new CountDownTimer(countdownTime, 10)
				{
					public void onTick(long millisUntilFinished)
					{
						mPbRecording.setProgress((int) (countdownTime - millisUntilFinished));

					}

					public void onFinish()
					{
						// stopRecording runs only if recording is still marked as active when time
						// runs out, and it shows the send dialog.
						if (startRecording)
						{
							stopRecording(true);
						}

					}
				}.start();
			}
		});
	}

	public void setListners()
	{
		mIvBack.setOnClickListener(this);
		mVvPlayVideo.setOnClickListener(this);
		findViewById(R.id.rl_root).setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mPlayerProgressBar.setOnSeekBarChangeListener(this);
		mVvPlayVideo.setOnCompletionListener(this);
		mVvPlayVideo.setOnPreparedListener(this);
	}

	public void getData()
	{

		if (getIntent() != null)
		{
			// The intent must carry the reply bundle with the message; its media name completes
			// path, and IS_NEW_MSG later chooses how moveToChat leaves the screen.
			bundle = getIntent().getBundleExtra(AppParams.BUNDLE_REPLY.getKey());
			mData = (Messages) bundle.getSerializable(AppParams.MESSAGE.getKey());
			isNewMsg = bundle.getBoolean(AppParams.IS_NEW_MSG.getKey());
			path += mData.getMedia();
		}
	}

	public void initPlayer()
	{
		// Image media hides the video player and its control bar and is loaded into mIvImage;
		// onPrepared then never fires, so recording starts only through the UPDATE_REACTION event.
		if (path.contains(".jpg"))
		{
			mVvPlayVideo.setVisibility(View.GONE);
			findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
			UtilityImage.fetchThumbnail(mIvImage, null, path, mCenterProgressVideoInvisible, mContext, null,
					mCenterProgressVideo, true, true, false);
		}
		else
		{
			mIvImage.setVisibility(View.GONE);
			// Remote URLs are streamed through a URI, while a local cache path from downloadFile
			// is set as a file path.
			if (path.contains("http"))
			{
				mVvPlayVideo.setVideoURI(Uri.parse(path));
			}
			else
			{
				mVvPlayVideo.setVideoPath(path);
			}
			onPlay();
		}
	}

	void downloadFile(Context context, String url)
	{
		AQuery aQuery = null;
		aQuery = UtilityImage.getAqueryInstance(mContext);
		// The cache file is derived from the URL in the app's AQuery cache directory, so media
		// downloaded before is played without downloading it again.
		videoFile = AQUtility.getCacheFile(CalreVioApplication.getAQCacheDir(), url);
		if (videoFile.exists())
		{
			mCenterProgressVideo.setVisibility(View.GONE);
			mCenterProgressVideoInvisible.setVisibility(View.GONE);
			path = videoFile.getAbsolutePath();
			// A cached file is played after a one-second one-shot delay.
			new CountDownTimer(1000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
				}

				@Override
				public void onFinish()
				{
					initPlayer();

				}

			}.start();
		}
		else
		{
			mCenterProgressVideoInvisible.setAqProgressListener(mCenterProgressVideo);
			aQuery.progress(mCenterProgressVideoInvisible).download(url, videoFile, new AjaxCallback<File>()
			{
				public void callback(String url, File file, AjaxStatus status)
				{
					// A null file means the download failed: the spinners are hidden and nothing
					// is played, so onPrepared never triggers a recording.
					if (file != null)
					{
						mCenterProgressVideo.setVisibility(View.GONE);
						mCenterProgressVideoInvisible.setVisibility(View.GONE);
						path = file.getAbsolutePath();
						initPlayer();
					}
					else
					{
						mCenterProgressVideo.setVisibility(View.GONE);
						mCenterProgressVideoInvisible.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void onPlay()
	{
		if (mVvPlayVideo != null)
		{
			// Toggles playback. Pausing leaves the time-update task running, so the labels keep
			// showing the paused position.
			if (mVvPlayVideo.isPlaying())
			{
				mVvPlayVideo.pause();
				// Changing button image to play button
				mBtnPlay.setImageResource(R.drawable.ic_play_new);

			}
			else
			{
				// Resume playback
				mVvPlayVideo.start();
				mVvPlayVideo.requestFocus();
				// Changing button image to pause button
				mBtnPlay.setImageResource(R.drawable.ic_pause_new);
				// Updating progress bar
				updateProgressBar();
			}

		}
		else
		{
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
			// Changing button image to pause button
			mBtnPlay.setImageResource(R.drawable.ic_pause_new);
			// Updating progress bar
			updateProgressBar();
		}
	}

	public void updateProgressBar()
	{
		// The first update comes after 100 ms, and mUpdateTimeTask then reschedules itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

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
		// super.onBackPressed runs first, and then the update task, the countdown and any active
		// recording are stopped, without the send dialog.
		super.onBackPressed();
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mCountDown != null)
			mCountDown.cancel();
		if (startRecording)
			stopRecording(false);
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
		// Stops the update loop so it does not touch views after the activity is destroyed.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
		{
			onBackPressed();
			break;
		}

		// Tapping either the play icon or the video itself toggles playback.
		case R.id.iv_play:
		case R.id.vv_video:
		{
			onPlay();
			break;
		}

		default:
		{
			break;
		}

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// The seek bar's position is turned into a time within the video, using the total
		// duration, before seeking and restarting the update loop.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mVvPlayVideo.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mVvPlayVideo.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * When playback ends, reloads the video source and shows the play button
	 * */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Setting the source again resets the player to the start for a replay. The prepare that
		// follows reaches onPrepared, where the recorded and startRecording checks stop a second
		// recording.
		mp.pause();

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

	/**
	 * Starts recording the reaction for the video length plus four seconds
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mCenterProgressVideo.setVisibility(View.GONE);
		mCenterProgressVideoInvisible.setVisibility(View.GONE);
		// The recording starts only the first time the video is prepared, and only if nothing is
		// being recorded.
		if (!recorded && !startRecording)
		{
			// The integer division drops part-seconds: a 9,800 ms video gives 9 + 4 = 13 seconds.
			mRecordingDuration = (mp.getDuration() / 1000) + 4;
			recordVideo();
		}
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event, Bundle data)
	{
		// Only the UPDATE_REACTION event in the UPDATE_REACTION category is handled, and it starts
		// a recording after a 500 ms one-shot delay.
		if (tabType == ListinerCategory.UPDATE_REACTION && event == ChangeEvents.UPDATE_REACTION)
		{
			new CountDownTimer(500, 500)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
				}

				@Override
				public void onFinish()
				{
					recordVideo();
				}

			}.start();
		}

	}
}
