/*
 * Plays a message's media: a primary video or image, plus an optional second video drawn on top of
 * it, after caching remote files locally. onCreate reads the intent extras, and downloadFile then
 * fetches each file or reuses its cached copy. The isDownloadedFirst and isDownloadedSecond flags
 * gate initPlayer, which runs once both sides are resolved. When the first player prepares, or an
 * UPDATE_PLAYER event arrives through EventsListeners, a CountDownTimer defers initSecondVideo.
 * When the second video finishes, the owner of a message with responses may be asked to share it
 * through a Retrofit call, and errors appear in a SnackBar.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.player.UniversalMediaController;
import com.prilarix.calrevio.player.UniversalVideoView;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.PlayerUtilities;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utils.AQProgressBar;
import com.prilarix.calrevio.utils.AQProgressWheel;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.io.File;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayerActivity extends CalreVioActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, UniversalVideoView.VideoViewCallback, EventObserver {
	private UniversalVideoView mVvPlayVideo,  mVvPlayVideo2;
	private UniversalMediaController mMediaController;
	private ImageView mIvImage;
	public AQProgressBar mCenterProgressVideoInvisible, mCenterProgressVideoInvisible2;
	public AQProgressWheel mCenterProgressVideo, mCenterProgressVideo2;
	private ProgressDialog mProgressDialog;
	/**
	 * path and path2 start as the remote URLs from the intent and are replaced by absolute cache
	 * paths once each file is on disk. initPlayer tells the two states apart by whether path still
	 * contains "http".
	 */
	private String path = ""; 
	private String path2 = ""; 
	private String name = ""; 
	/**
	 * Captured in onPrepared; it is the only player that onMute changes and onDestroy releases.
	 */
	private MediaPlayer mMediaPlayer;
	private MediaPlayer mMediaPlayer2;
	private ImageView  mIvMute;
	private File videoFile1, videoFile2;
	/**
	 * Set by initPlayer when the first side is shown as an image rather than a video.
	 */
	private boolean isImage = false;
	/**
	 * Readiness flags, one per side. A side with no second URL counts as ready, and whichever step
	 * sets the last flag calls initPlayer.
	 */
	public boolean isDownloadedFirst, isDownloadedSecond;
	private boolean isMute = false;
	/**
	 * True after a network download completes and false after a cache hit, so the last file
	 * resolved decides whether the share prompt may appear.
	 */
	private boolean showDialog = false;
	private boolean sharePublicly = false;
	private Messages mInfo;
 
	private PlayerUtilities utils;
	/**
	 * Playback position recorded by onPause when the first video was playing.
	 */
	private int mSeekPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getPath must run before super.onCreate because the activity name it reads is passed to
		// the base class.
		getPath();
		super.onCreate(savedInstanceState, this, name);
		setContentView(R.layout.activity_player);
		initComponents();
		initListner();
		setSecondView();
		// Only a first URL containing ".mp4" is downloaded here. Anything else is treated as an
		// image that is loaded later by initPlayer.
		if (path.contains(".mp4")) {
			showDownloadVideo();
		} else {
			showImage();
		}
	}
	 
	public void initComponents() {
		mContext = this;
		mCenterProgressVideo = (AQProgressWheel) findViewById(R.id.rpost_center_progress_video);
		mCenterProgressVideoInvisible = (AQProgressBar) findViewById(R.id.rpost_center_progress_video_invisible);
		mCenterProgressVideo2 = (AQProgressWheel) findViewById(R.id.rpost_center_progress_video2);
		mCenterProgressVideoInvisible2 = (AQProgressBar) findViewById(R.id.rpost_center_progress_video_invisible2);
		mVvPlayVideo = (UniversalVideoView) findViewById(R.id.vv_video);
		mVvPlayVideo2 = (UniversalVideoView) findViewById(R.id.iv_second_video);
		mIvImage = (ImageView) findViewById(R.id.iv_image);
		mIvMute = (ImageView) findViewById(R.id.iv_mute);
		mMediaController = (UniversalMediaController) findViewById(R.id.media_controller_1);
		mVvPlayVideo.setMediaController(mMediaController);
		mVvPlayVideo.setOnClickListener(this);
		mVvPlayVideo.setOnCompletionListener(this);
		mVvPlayVideo.setOnPreparedListener(this);
		mVvPlayVideo.setVideoViewCallback(this);
		// Places the second video's surface above the first so it shows as an overlay.
		mVvPlayVideo2.setZOrderMediaOverlay(true);
		mIvMute.setOnClickListener(this);
		utils = new PlayerUtilities();
	}
	
	public void initListner() {
		// Subscribes to UPDATE_PLAYER events, which broadCastEvent handles.
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.UPDATE_PLAYER);
	}

	public void setSecondView() {
		// An empty second URL means a single-media message, so the second progress views and video
		// view are hidden.
		if(path2 != null && path2.equalsIgnoreCase("")) {
			mCenterProgressVideo2.setVisibility(View.GONE);
			mCenterProgressVideoInvisible2.setVisibility(View.GONE);
			mVvPlayVideo2.setVisibility(View.GONE);
		}
	}

	public void showDownloadVideo() {
		downloadFile(mContext, path, mCenterProgressVideoInvisible, mCenterProgressVideo, true);
		// Example: path "…/a.mp4" is already cached and path2 is "". downloadFile sets
		// isDownloadedFirst but cannot start the player yet because isDownloadedSecond is still
		// false. This block then sets that flag and calls initPlayer.
		if(path2 != null && path2.equalsIgnoreCase("")) {
			mCenterProgressVideo2.setVisibility(View.GONE);
			mCenterProgressVideoInvisible2.setVisibility(View.GONE);
			mVvPlayVideo2.setVisibility(View.GONE);
			isDownloadedSecond = true;
			if(isDownloadedFirst && isDownloadedSecond) {
				initPlayer();
			} 
		} else {
			downloadFile(mContext, path2, mCenterProgressVideoInvisible2, mCenterProgressVideo2, false);
		}
	}
	
	
	public void showImage() {
		// Images are not cached by downloadFile, so the first side counts as ready immediately.
		isDownloadedFirst = true;
		if(path2 != null && path2.equalsIgnoreCase("")) {
			mCenterProgressVideo2.setVisibility(View.GONE);
			mCenterProgressVideoInvisible2.setVisibility(View.GONE);
			mVvPlayVideo2.setVisibility(View.GONE);
			isDownloadedSecond = true;
			initPlayer();
		} else {
			downloadFile(mContext, path2, mCenterProgressVideoInvisible2, mCenterProgressVideo2, false);
		}
	}

	public void shareMsg(String msg) {
		// The prompt is offered only when the message has at least one response and its user_id
		// matches the stored X-API-AUTHID value, ignoring case.
		if(mInfo != null && mInfo.getResponses() != null && (mInfo.getResponses().size() > 0) && (mInfo.getUser_id().equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))) ) {
			showShareDialog(msg);
		}
	}

	public void showShareDialog(String msg) {
		new MaterialDialog.Builder(mContext)
		.content(msg)
		.positiveText("Yes")
		.negativeText("No")
		.cancelable(false)
		.positiveColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
		.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		})
		.negativeColor(CalreVioApplication.getAppResources().getColor(R.color.app_header_bg))
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				shareMessage(mInfo.getId());
			}
			@Override
			public void onNegative(MaterialDialog dialog) {
			}

		}).show();
	}

	void downloadFile(Context ctx, String url, final AQProgressBar mCenterProgressVideoInvisible, final AQProgressWheel mCenterProgressVideo, final boolean isFirst) {
		// The same method serves both sides. The progress views passed in, together with isFirst,
		// decide which field and flag it updates.
		mCenterProgressVideo.setVisibility(View.VISIBLE);
		mCenterProgressVideoInvisible.setVisibility(View.VISIBLE);
		AQuery aq = null;
		if (null == aq) {
			aq = UtilityImage.getAqueryInstance(mContext);
		}
		File temp;
		if(isFirst) {
			// AQUtility derives the cache file from the URL. It is kept in a field so later calls
			// can check both sides' files.
			videoFile1 = AQUtility.getCacheFile(CalreVioApplication.getAQCacheDir(), url);
			temp = videoFile1;
		} else {
			videoFile2 = AQUtility.getCacheFile(CalreVioApplication.getAQCacheDir(), url);
			temp = videoFile2;
		}
		if (temp.exists()) {
			showDialog = false;
			mCenterProgressVideoInvisible.setVisibility(View.GONE);
			mCenterProgressVideo.setVisibility(View.GONE);
			// a leftover ".tmp" file means the cached download was incomplete
			String tempPath = temp.getAbsolutePath()+".tmp";
			File tempFile = new File(tempPath);
			if(tempFile.exists()) {
				tempFile.delete();
				temp.delete();
				aq.invalidate(url);
				downloadFile(ctx, url, mCenterProgressVideoInvisible, mCenterProgressVideo, isFirst);

			} else { 
				// Both cache files are checked because the other side may already be on disk when
				// this side is resolved.
				if(videoFile1 != null && videoFile1.exists()) {
					isDownloadedFirst = true;
					path = videoFile1.getAbsolutePath();
				}
				if(videoFile2 != null && videoFile2.exists()) {
					isDownloadedSecond = true;
					path2 = videoFile2.getAbsolutePath();
				}
				if(isDownloadedFirst && isDownloadedSecond) {
					initPlayer();
				} 
			}	

		} else {
			mCenterProgressVideoInvisible.setVisibility(View.VISIBLE);
			mCenterProgressVideo.setVisibility(View.VISIBLE);
			// Feeds download progress from the hidden bar into the visible wheel.
			mCenterProgressVideoInvisible.setAqProgressListener(mCenterProgressVideo);
			if(isFirst) { 
				aq.progress(mCenterProgressVideoInvisible).download(url, videoFile1, new AjaxCallback<File>() {
					@Override
					public void callback(String url, File file, AjaxStatus status) {
						// A non-null file means the download finished into videoFile1, so path
						// switches to the local copy.
						if (file != null) {
							showDialog = true;
							mCenterProgressVideoInvisible.setVisibility(View.GONE);
							mCenterProgressVideo.setVisibility(View.GONE);
							isDownloadedFirst = true;
							path = videoFile1.getAbsolutePath();
							if(isDownloadedFirst && isDownloadedSecond) {
								initPlayer();
							}
						} else {
							mCenterProgressVideoInvisible.setVisibility(View.GONE);
							mCenterProgressVideo.setVisibility(View.GONE);
							// On failure the flag stays false but initPlayer still runs, so path
							// keeps its remote URL and the first view streams it or shows it as an
							// image.
							initPlayer();
						}
					}
				});
			} else {
				aq.progress(mCenterProgressVideoInvisible).download(url, videoFile2, new AjaxCallback<File>() {
					@Override
					public void callback(String url, File file, AjaxStatus status) {
						if (file != null) {
							showDialog = true;
							mCenterProgressVideoInvisible.setVisibility(View.GONE);
							mCenterProgressVideo.setVisibility(View.GONE);
							isDownloadedSecond = true;
							path2 = videoFile2.getAbsolutePath();
							if(isDownloadedFirst && isDownloadedSecond) {
								initPlayer();
							}
						} else {
							mCenterProgressVideoInvisible.setVisibility(View.GONE);
							mCenterProgressVideo.setVisibility(View.GONE);
							// On failure path2 keeps its remote URL, and initPlayer is called even
							// if the first side is not yet ready.
							initPlayer();
						}
					}
				});
			}
		}
	}


	public void getPath() {  
		// Missing string extras come back as null. The null checks on path and path2 elsewhere
		// account for that.
		if (getIntent() != null) {
			path = getIntent().getStringExtra(AppParams.VIDEO_PATH_1.getKey()); 
			path2 = getIntent().getStringExtra(AppParams.VIDEO_PATH_2.getKey()); 
			name = getIntent().getStringExtra(AppParams.ACTIVITY_NAME.getKey());
			mInfo = (Messages) getIntent().getSerializableExtra(AppParams.MESSAGE.getKey());
			sharePublicly = getIntent().getBooleanExtra(AppParams.SHARE_PUBLICLY.getKey(), false);
		}
	}
 
	public void initPlayer() {
		 if(path != null) {
			 // A path still containing "http" was never replaced by a cached file. ".mp4" URLs are
			 // streamed, and any other URL is fetched as an image through fetchThumbnail.
			 if(path.contains("http")) {
				 if(path.contains(".mp4")) {
					 mVvPlayVideo.setVideoURI(Uri.parse(path)); 
					 mIvImage.setVisibility(View.GONE);
					 isImage = false;
				 } else {
					 mVvPlayVideo.setVisibility(View.GONE);
					 findViewById(R.id.video_layout_1).setVisibility(View.GONE);
					 mIvImage.setVisibility(View.VISIBLE);
					 UtilityImage.fetchThumbnail(mIvImage, null, path, mCenterProgressVideoInvisible, mContext, null, mCenterProgressVideo, true, false, false);
					 isImage = true;
				 }
			 }else {
				 // A local cached file is set and started at once. The streaming branch above does
				 // not call start.
				 mVvPlayVideo.setVideoPath(path);  
				 mVvPlayVideo.start();
				 mIvImage.setVisibility(View.GONE);
				 isImage = false;
			 }
		 } else {
			 // With no first path, the first video view is hidden.
			 mVvPlayVideo.setVisibility(View.GONE); 
		 }
	}
	
	public void initSecondVideo() {
		mVvPlayVideo2.setVideoPath(path2);
		mVvPlayVideo2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The prompt needs both a fresh download (showDialog) and the SHARE_PUBLICLY
				// extra, and shareMsg then checks ownership.
				if(showDialog && sharePublicly) {
					shareMsg(CalreVioApplication.getAppResources().getString(R.string.sahre_feed));
				}
			}
		});
		mVvPlayVideo2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				
				mMediaPlayer2 = mediaPlayer;
				// Every branch sets full volume, so the mute toggle does not change the second
				// video.
				if(isImage) {
					mMediaPlayer2.setVolume(1.0f, 1.0f);
				} else {
					if(!isMute) {
						mMediaPlayer2.setVolume(1.0f, 1.0f);
					} else {
						mMediaPlayer2.setVolume(1.0f, 1.0f);
					} 
				}
				 
				mCenterProgressVideoInvisible2.setVisibility(View.GONE);
				mCenterProgressVideo2.setVisibility(View.GONE);
			}
		});
		// Starts playback of the second video after its listeners are attached.
		mVvPlayVideo2.start();
	}

	private void showProgressDialog(String msg, int max) {
		// A new dialog is built on each call, and the reference is kept so the share callbacks can
		// hide it.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(max);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void shareMessage(String messageId) {
		showProgressDialog("Sharing message", 100);
		RetrofitApiModel.executeRequestHeaders("https://www.app.example/api").shareMessage(messageId, new Callback<RequestResponse>() {
			@Override
			public void success(RequestResponse requestResponse, Response response) {
				try {
					// The server's answer is handled by onSuccesShare. A JSONException is only
					// printed, and the progress dialog is hidden before that method can throw.
					onSuccesShare(requestResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void failure(RetrofitError retrofitError) {
				onFailure(retrofitError);
			}
		});
	}
	
	public void onSuccesShare(final RequestResponse requestResponse) throws JSONException {
		if(mProgressDialog != null) {
			mProgressDialog.hide();
		}
		// A non-"success" status (ignoring case) shows the server message. A successful share
		// shows nothing beyond hiding the dialog.
		if(!requestResponse.getStatus().equalsIgnoreCase("success")) {
			new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	}

	public void onFailure(final RetrofitError retrofitError) {
		if(mProgressDialog != null) {
			mProgressDialog.hide();
		}
		// Network errors get a fixed text. Other Retrofit errors show their own message.
		if (retrofitError.isNetworkError()) {
			new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
		} else {
			new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
		}
	} 

	@Override
	public void onResume() {
		super.onResume();
		setVisible(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses only a video that is playing and records its position first.
		if (mVvPlayVideo != null && mVvPlayVideo.isPlaying()) {
			mSeekPosition = mVvPlayVideo.getCurrentPosition();
			Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
			mVvPlayVideo.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases only the first player captured in onPrepared and clears the reference.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void onMute() {
		// Flips the flag and icon. If the first player is not prepared yet, onPrepared applies the
		// new volume when it is.
		if (isMute) {
			isMute = false;
			mIvMute.setImageResource(R.drawable.icon_sound);
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(1.0f, 1.0f);
			}
		} else {
			isMute = true;
			mIvMute.setImageResource(R.drawable.icon_muted);
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(0.0f, 0.0f);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_mute:
			onMute();
			break;
		default:
			break;
		} 
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { 
	} 

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// PlayerUtilities maps the seek bar progress against the total duration to a position to
		// seek to.
		int totalDuration = mVvPlayVideo.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
		mVvPlayVideo.seekTo(currentPosition);

	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Pauses and resets the same source that initPlayer used ("http" URI or local path), so
		// the view is ready to play it again.
		mediaPlayer.pause();
		if(path.contains("http")) {
			mVvPlayVideo.setVideoURI(Uri.parse(path));
		} else {
			mVvPlayVideo.setVideoPath(path);  
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Applies the current mute state, because onMute may have run before the player existed.
		mMediaPlayer = mediaPlayer;
		if(!isMute) {  
			mMediaPlayer.setVolume(1.0f, 1.0f);
		} else {
			mMediaPlayer.setVolume(0.0f, 0.0f);
		} 
		mCenterProgressVideoInvisible.setVisibility(View.GONE);
		mCenterProgressVideo.setVisibility(View.GONE);
		
		// mMediaPlayer2 is set once the second video prepares, so later prepares of the first
		// video, such as after onCompletion resets it, do not start the second one again.
		if(mMediaPlayer2 == null) {
			// A 1 ms timer defers starting the second video until after this callback returns.
			new CountDownTimer(1, 1) {

				@Override
				public void onTick(long millisUntilFinished) {

				}
				@Override
				public void onFinish() {
					if(path2 != null && !path2.equalsIgnoreCase("")) {
						initSecondVideo();
					} else {
						mCenterProgressVideoInvisible2.setVisibility(View.GONE);
						mCenterProgressVideo2.setVisibility(View.GONE);
						mVvPlayVideo2.setVisibility(View.GONE);
					}
				}
			}.start();
		} 
	}

	@Override
	public void onScaleChange(boolean isFullscreen) {
	}

	@Override
	public void onPause(MediaPlayer mediaPlayer) {
	} 

	@Override
	public void onStart(MediaPlayer mediaPlayer) {
		// Each start of the first video also starts the second, keeping the overlay playing
		// alongside.
		mVvPlayVideo2.start();
	}

	@Override
	public void onBufferingStart(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onBufferingEnd(MediaPlayer mediaPlayer) {
		
	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event, Bundle bundle) {
		// Reacts only when both the category and the event are UPDATE_PLAYER. It hides the first
		// video's layout and starts the second video after 250 ms.
		if ((tabType == ListinerCategory.UPDATE_PLAYER) && (event == ChangeEvents.UPDATE_PLAYER)) {
			findViewById(R.id.video_layout_1).setVisibility(View.GONE);
			new CountDownTimer(250, 250) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					if(path2 != null && !path2.equalsIgnoreCase("")) {
						initSecondVideo();
					} else {
						mCenterProgressVideoInvisible2.setVisibility(View.GONE);
						mCenterProgressVideo2.setVisibility(View.GONE);
						mVvPlayVideo2.setVisibility(View.GONE);
					}
				}
			}.start();
		}
	}

}
