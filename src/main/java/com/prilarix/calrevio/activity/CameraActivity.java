/*
 * Runs a camera screen that hosts a DemoCameraFragment in the preview frame, takes photos or short
 * video clips, or picks media from the gallery, then hands the file path and a type (0 image, 1
 * video) on to composing. onCreate wires views and listeners, onResume attaches the fragment for
 * camID, and the shutter's touch listener starts and stops capture. A countdown drives the
 * recording progress bar and enables the forward menu item. The shared flags showVideoRecoding,
 * startRecording and current_camera tie these steps together, and mItem exists only after
 * onCreateOptionsMenu has run. When reply is set, the result goes back to the caller instead of
 * starting ComposeActivity.
 */
package com.prilarix.calrevio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.camera.DemoCameraFragment;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventObserver;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.calrevio.giggle.R;

import java.io.File;
import java.io.IOException;

@SuppressLint({ "SdCardPath", "DefaultLocale", "NewApi" })
public class CameraActivity extends CalreVioActivity implements
		View.OnClickListener, EventObserver {

	// Request code for the gallery pick; onActivityResult matches on it, while ComposeActivity is
	// started with request code 0.
	private final int GALLERY_ACTIVITY = 1;
	private ImageView mIvSwitch;
	private ImageView mIvShutter;
	private ImageView mIvFlash;
	private ImageView mIvGallery;
	private ImageView mIvMode;
	private ImageView mIvGrid;
	private LinearLayout mLlBottomBar;

	private ProgressBar mPbRecording;
	private LinearLayout mLlMarker;

	// True while the screen is in video mode; only videoRecording flips it.
	private boolean showVideoRecoding = false;
	private boolean showGrid = false;
	// True from a successful record call in recordVideo until stopRecording runs, so release and
	// timer expiry know whether a clip is still running.
	private boolean startRecording = false;
	// Clip length limit in seconds; recordVideo turns 11 into an 11000 ms progress maximum and
	// countdown length.
	private int mRecordingDuration = 11;
	private String path = null;
	// Set on ACTION_DOWN and checked on ACTION_UP, so a release only acts after the press started
	// on the shutter.
	private boolean onClick = false;

	private float bottomBarHeight = 0;
	public Context mContext;
	// Action bar height in pixels, filled by actionBar(); it stays 0 if the theme attribute does
	// not resolve.
	int supportHeight = 0;
	// Index order matches flash_value as setFlashMode shows it with icons: 0 auto, 1 on, 2 off.
	public final String[] flashModes = { Camera.Parameters.FLASH_MODE_AUTO,
			Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF };
	public static final String STATE_SINGLE_SHOT = "single_shot";
	// Bundle key under which camID survives recreation.
	public static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	private int flash_value = 0;

	// One fragment per camera, created lazily in switchCamera; current_camera points at whichever
	// is shown.
	private DemoCameraFragment Back_camera = null;
	private DemoCameraFragment Front_camera = null;
	private DemoCameraFragment current_camera = null;

	// Evaluated once, when the activity object is constructed.
	private boolean hasTwoCameras = Camera.getNumberOfCameras() > 1;

	// Starts at 1, so the front camera is shown first unless a saved state restores another id.
	private int camID = 1; // 0 back cam 1 front cam
	// Kept so a running countdown can be cancelled before a new one starts or when recording
	// stops.
	private CountDownTimer mCountDown;
	private MenuItem mItem;
	// Read from the launching intent by getData; decides whether composeMessage returns a result
	// or opens ComposeActivity.
	private boolean reply = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, "");
		// getData runs first so reply is known, and initComponent must run before the listener,
		// layout and UI-state calls that use its views. The camera fragment is attached later, in
		// onResume.
		setContentView(R.layout.activity_camera);
		setActionBarColor();
		getData();
		initComponent();
		registerListner();
		setViewHeight();
		setDefaultProperties();
		setclickListner(this);
		setTouchListner();
		showVideoRecording(showVideoRecoding);
	}

	public void initComponent() {

		mContext = this;
		mIvSwitch = (ImageView) findViewById(R.id.iv_camera_switch);
		mIvShutter = (ImageView) findViewById(R.id.iv_shutter);
		mIvFlash = (ImageView) findViewById(R.id.iv_flash);
		mIvGallery = (ImageView) findViewById(R.id.iv_gallery);
		mIvGrid = (ImageView) findViewById(R.id.iv_grid);
		mIvMode = (ImageView) findViewById(R.id.iv_record_camera);
		mLlBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		mLlMarker = (LinearLayout) findViewById(R.id.ll_marker);
		mPbRecording = (ProgressBar) findViewById(R.id.pb_video_recording);
		mPbRecording.setProgressDrawable(getResources().getDrawable(
				R.drawable.custom_progressbar));
	}

	// The shutter is left out because its behaviour depends on press and release, which
	// setTouchListner handles.
	public void setclickListner(View.OnClickListener onClick) {
		mIvSwitch.setOnClickListener(onClick);
		mIvFlash.setOnClickListener(onClick);
		mIvGallery.setOnClickListener(onClick);
		mIvMode.setOnClickListener(onClick);
		mIvGrid.setOnClickListener(onClick);
		((FrameLayout) findViewById(R.id.camera_activity_fl_preview))
				.setOnClickListener(onClick);
	}

	public void registerListner() {
		// Subscribes to FINISH_ACTIVITY events, which arrive in broadCastEvent below.
		EventsListeners.getInstance().registerListeners(this,
				ListinerCategory.FINISH_ACTIVITY);
	}

	public void getData() {
		if (getIntent() != null) {
			// If the bundle or the intent is missing, reply keeps its default of false.
			Bundle bundle = getIntent().getBundleExtra(
					AppParams.BUNDLE_CAMERA.getKey());
			if (bundle != null) {
				reply = bundle.getBoolean(AppParams.REPLY.getKey());
			}

		}
	}

	public void setDefaultProperties() {
		// Switching is allowed only when the device reports more than one camera.
		if (hasTwoCameras) {
			mIvSwitch.setEnabled(true);
		} else {
			mIvSwitch.setEnabled(false);
		}
		// Clears any stored path and type, so data left from an earlier capture is not picked up.
		AppPreference.saveValue(mContext, null, AppParams.PATH.getKey());
		AppPreference.saveInt(mContext, 0, AppParams.TYPE.getKey());
	}

	public void actionBar() {
		TypedValue tv = new TypedValue();
		// Converts the theme's actionBarSize attribute into pixels for the current display.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			supportHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());

	}

	public void setActionBarColor() {
		Drawable d = getResources().getDrawable(
				R.drawable.abs_widgets_color_state_new);
		getSupportActionBar().setBackgroundDrawable(d);
	}

	public void setTouchListner() {
		mIvShutter.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					// Hides the image left over from the previous capture before a new one starts.
					current_camera.hideImage();
					onClick = true;
					// In video mode pressing starts recording, and forward stays disabled until
					// the clip is long enough.
					if (showVideoRecoding && !startRecording) {
						mItem.setEnabled(false);
						mItem.setIcon(R.drawable.ic_forward_disabled);
						recordVideo();
					}
					break;
				}

				case MotionEvent.ACTION_UP: {
					// In video mode releasing ends a running clip; in photo mode the picture is
					// taken on release and forward becomes available.
					if (onClick && showVideoRecoding) {
						if (startRecording) {
							stopRecording();
						}
						
					} else if (onClick) {

						mItem.setIcon(R.drawable.ic_forward_enabled);
						mItem.setEnabled(true);
						// A disabled view no longer passes touches to this listener, so one press
						// gives one picture; the camera fragment enables the shutter again once
						// the picture has arrived.
						mIvShutter.setEnabled(false);
						captureImage();
					}
				}
					break;

				}

				// Consuming every event makes sure ACTION_UP is delivered after ACTION_DOWN.
				return true;
			}
		});
	}

	public void setViewHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		@SuppressWarnings("deprecation")
		int width = size.x;
		int height = size.y;

		actionBar();
		// The bottom bar takes whatever height is left below a square preview as wide as the
		// screen. For example, 1920 high, 1080 wide and a 168 px action bar give 1920 - (168 +
		// 1080) = 672.
		bottomBarHeight = height - (supportHeight + width);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = (int) bottomBarHeight;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLlBottomBar.setLayoutParams(params);

	}

	// Swaps shutter, mode and switch icons between the photo and video looks. Flash and grid
	// controls are hidden in video mode, and the progress bar restarts from 0.
	public void showVideoRecording(boolean show) {
		if (show) {
			mLlMarker.setVisibility(View.GONE);
			mPbRecording.setVisibility(View.VISIBLE);
			mPbRecording.setProgress(0);
			mIvShutter.setImageResource(R.drawable.button_record);
			mIvMode.setBackgroundResource(R.drawable.icon_photo_mode);
			mIvSwitch.setImageResource(R.drawable.icon_swith_camera_video);

		} else {

			mLlMarker.setVisibility(View.GONE);
			mPbRecording.setVisibility(View.GONE);
			mIvShutter.setImageResource(R.drawable.button_shutter);
			mIvMode.setBackgroundResource(R.drawable.icon_video_mode);
			mIvSwitch.setImageResource(R.drawable.icon_switch_cam);
		}
		mIvFlash.setVisibility(show ? View.GONE : View.VISIBLE);
		mIvGrid.setVisibility(show ? View.GONE : View.VISIBLE);

	}

	/**
	 * @description this method launches new activity based on the context and
	 *              activity
	 * @param : Context c and Class cls.
	 */
	public void callIntent(Context c, Class<?> cls) {
		Intent intent = new Intent(c, cls);
		startActivity(intent);
	}

	/**
	 * @description this method launches new activity based on the context and
	 *              activity for result
	 * @param : Context c, Class cls, Bundle bundle, String name and requestcode.
	 */
	public void callIntentForResult(Context c, Class<?> cls, Bundle bundle,
			String name, int requestcode) {
		Intent intent = new Intent(c, cls);
		// The bundle is attached only when a key name is given.
		if (name != null)
			intent.putExtra(name, bundle);
		startActivityForResult(intent, requestcode);
	}

	/** Capturing image while taking picture */
	public void captureImage() {

		takePictureAndShowCalibration();

	}

	public void switchCamera() {
		// Toggles camID and reuses a cached fragment if one exists. Flash is shown only for the
		// back camera and only in photo mode.
		if (camID == 1) {
			camID = 0;
			if (Back_camera == null)
				Back_camera = DemoCameraFragment.newInstance(false);
			if (!showVideoRecoding) {
				mIvFlash.setVisibility(View.VISIBLE);
			}
			current_camera = Back_camera;
		} else {
			camID = 1;
			if (Front_camera == null) {
				Front_camera = DemoCameraFragment.newInstance(true);
			}
			mIvFlash.setVisibility(View.GONE);
			current_camera = Front_camera;
		}

		// Replacing the fragment in the preview container swaps the live camera.
		getFragmentManager().beginTransaction()
				.replace(R.id.camera_activity_fl_preview, current_camera)
				.commit();

	}

	/**
	 * Takes a picture with the current camera on the UI thread.
	 */

	public void takePictureAndShowCalibration() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				current_camera.takePicture();
			}
		});

	}

	/** Recording video using the current camera */
	public void recordVideo() {

		try {
			// If the fragment is already recording, it stops and starts again so a fresh clip
			// begins.
			if (!current_camera.isRecording()) {

				current_camera.record();

			} else {

				current_camera.stopRecording();
				current_camera.record();

			}

			startRecording = true;
			mPbRecording.setVisibility(View.VISIBLE);
			// The progress bar counts milliseconds, so 11 seconds gives a maximum of 11000.
			int msecondsToRun = mRecordingDuration * 1000;
			mPbRecording.setSecondaryProgress(0);
			mPbRecording.setMax(msecondsToRun);
			startCountdown(msecondsToRun);

			mIvShutter.setImageResource(R.drawable.button_recording);
			// Mode toggle and camera switch are locked while a clip runs, and the gallery icon
			// changes to the delete icon.
			mIvMode.setVisibility(View.GONE);
			mIvGallery.setImageResource(R.drawable.icon_delete_video);
			mIvSwitch.setEnabled(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stop recording current video */
	public void stopRecording() {

		try {

			// Checking first lets this run from both the shutter release and the timer's onFinish,
			// even when recording has already ended.
			if (current_camera.isRecording()) {
				current_camera.stopRecording();
			}
			if (mCountDown != null)
				mCountDown.cancel();
			mPbRecording.setVisibility(View.GONE);
			mLlMarker.setVisibility(View.GONE);
			startRecording = false;
			mIvShutter.setImageResource(R.drawable.button_record);
			mIvMode.setVisibility(View.VISIBLE);
			mIvSwitch.setEnabled(true);
			mIvGallery.setImageResource(R.drawable.button_gallery);
			current_camera.showVideo();
			path = current_camera.getPath();

			MediaPlayer mp = MediaPlayer.create(mContext, Uri.fromFile(new File(
					path)));
			// Whole seconds by integer division; for example, 2900 ms gives 2.
			int duration = mp.getDuration() / 1000;
			mp.release();

			// Forward is enabled only for clips of at least 3 whole seconds.
			if (duration >= 3) {
				mItem.setIcon(R.drawable.ic_forward_enabled);
				mItem.setEnabled(true);
			} else {
				mItem.setIcon(R.drawable.ic_forward_disabled);
				mItem.setEnabled(false);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFlashMode() {

		// Cycles 0 to 1 to 2 and back to 0, changing only the index and the icon.
		switch (flash_value) {
		case 0:
			flash_value = 1;
			mIvFlash.setImageResource(R.drawable.icon_flash);
			break;
		case 1:
			flash_value = 2;
			mIvFlash.setImageResource(R.drawable.icon_no_flash);
			break;
		case 2:
			flash_value = 0;
			mIvFlash.setImageResource(R.drawable.icon_auto_flash);
			break;

		default:
			break;
		}

	}

	public void setBrightness() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1f asks the window for full screen brightness.
		lp.screenBrightness = 1f;
		getWindow().setAttributes(lp);

	}

	/**
	 * @description Used to launch new activity with bundle
	 * @param : Context c, Class cls, Bundle info, String name.
	 */
	public void callIntent(Context c, Class<?> cls, Bundle info, String name) {
		Intent intent = new Intent(c, cls);
		if (info != null)
			intent.putExtra(name, info);
		// Request code 1 equals GALLERY_ACTIVITY, so this result is handled by the gallery branch
		// of onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * @description this method displays the camera view on the
	 *              FrameLayout,also this method setup camera on start up with
	 *              default camera
	 */
	public void displayDefaultCamera() {
		// Always creates a new fragment for camID and replaces the cached one; since onResume
		// calls this, every resume gets a fresh camera fragment.
		if (camID == 1) {
			Front_camera = DemoCameraFragment.newInstance(true);
			current_camera = Front_camera;
		} else {
			Back_camera = DemoCameraFragment.newInstance(false);
			current_camera = Back_camera;
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.camera_activity_fl_preview, current_camera)
				.commit();

	}

	/**
	 * @description This method retrieves the path of the media file you choose
	 *              from gallery
	 * @param : Uri contentUri
	 * @return : returns the path of the selected media file
	 */
	@SuppressLint("NewApi")
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// On API 11 and above the CursorLoader is loaded synchronously on the calling thread;
		// older versions use managedQuery.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			CursorLoader loader = new CursorLoader(this, contentUri, proj,
					null, null, null);
			cursor = loader.loadInBackground();

		} else {
			cursor = managedQuery(contentUri, proj, null, null, null);

		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads the DATA column of the first row as the file path.
		cursor.moveToFirst();
		String filePath = cursor.getString(column_index);
		cursor.close();
		return filePath;
	}

	public float getBottomBarHeight() {
		return bottomBarHeight;
	}

	public void onGallery() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The pick intent asks for both images and videos; the result is handled under
		// GALLERY_ACTIVITY.
		pickIntent.setType("image/* video/*");
		startActivityForResult(pickIntent, GALLERY_ACTIVITY);
	}

	public void showGrid(boolean show) {
		if (show) {
			mIvGrid.setImageResource(R.drawable.icon_grid_on);
		} else {

			mIvGrid.setImageResource(R.drawable.icon_grid_off);
		}

	}

	private void startCountdown(final long countdownTime) {
		if (mCountDown != null)
			mCountDown.cancel();

		// Ticks every 10 ms, and elapsed time is total minus remaining. With 11000 total and 7900
		// left, progress is 3100, which unlocks forward and shows the marker.
		mCountDown = new CountDownTimer(countdownTime, 10) {

			public void onTick(long millisUntilFinished) {
				mPbRecording.setProgress((int) (countdownTime - millisUntilFinished));

				if (mPbRecording.getProgress() >= 3100) {
					mItem.setIcon(R.drawable.ic_forward_enabled);
					mItem.setEnabled(true);
					mLlMarker.setVisibility(View.VISIBLE);
				}

			}

			// At the limit a clip still running is stopped, so clips are capped at
			// mRecordingDuration seconds.
			public void onFinish() {
				if (startRecording) {
					stopRecording();
				}

			}

		}.start();
	}

	@SuppressWarnings("deprecation")
	public void onShutter() {

		if (showVideoRecoding) {

			if (!startRecording) {

				recordVideo();
			} else {

				stopRecording();
			}
		} else {
			captureImage();
		}
	}

	public void composeMessage(String path, int type, boolean fromGallery) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(AppParams.FROM_GALLERY.getKey(), fromGallery);
		bundle.putString(AppParams.IMAGE_PATH.getKey(), path);
		bundle.putInt(AppParams.TYPE.getKey(), type);
		Intent intent = new Intent();
		// When replying, the bundle is returned to the caller and this screen closes. Otherwise
		// ComposeActivity is started with request code 0, whose result is handled in
		// onActivityResult.
		if (reply) {
			intent.putExtra(AppParams.BUNDLE_COMPOSE.getKey(), bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent composeIntent = new Intent(this, ComposeActivity.class);
			composeIntent.putExtra(AppParams.BUNDLE_COMPOSE.getKey(), bundle);
			startActivityForResult(composeIntent, 0);
		}

	}

	public void showGridLines() {
		if (!showGrid) {
			showGrid = true;
		} else
			showGrid = false;

		showGrid(showGrid);
	}

	public void videoRecording() {
		// Entering video mode disables forward because no clip exists yet; leaving it enables
		// forward again.
		if (!showVideoRecoding) {
			mItem.setEnabled(false);
			mItem.setIcon(R.drawable.ic_forward_disabled);
			showVideoRecoding = true;

		} else {
			mItem.setEnabled(true);
			mItem.setIcon(R.drawable.ic_forward_enabled);
			showVideoRecoding = false;

		}
		showVideoRecording(showVideoRecoding);
	}

	public void onForward() {

		path = current_camera.getPath();

		if (path != null) {
			int type;
			// The type comes from the path text: a path containing "images" is type 0 (image),
			// anything else is 1 (video).
			if (path.contains("images")) {

				type = 0;
			} else {
				type = 1;
			}

			composeMessage(path, type, false);
		} else {
			// A null path means the fragment has nothing captured yet.
			Toast.makeText(mContext, "Please capture first", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_camera, menu);
		// Cached for the touch listener, countdown and stopRecording, which change its icon and
		// enabled state.
		mItem = menu.findItem(R.id.action_forward);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {

		case R.id.action_forward:
			onForward();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the previously serialized navigation item.
		if (hasTwoCameras
				&& savedInstanceState
						.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			camID = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Serialize the current navigation item position.
		if (hasTwoCameras) {
			outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, camID);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setVisible(true);
		// Each resume rebuilds the preview fragment for the current camID.
		displayDefaultCamera();

	}

	@Override
	public void onPause() {
		super.onPause();
		setVisible(false);
	}

	@Override
	public void onBackPressed() {
		// Back simply closes this screen.
		finish();

	}

	/**
	 * this method is getting called when you return from an activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GALLERY_ACTIVITY:
			// selecting image from gallery
			if (resultCode != RESULT_CANCELED) {
				final Uri selectedMediaUri = data.getData();
				String filePath = getRealPathFromURI(selectedMediaUri);

				// The media kind is read from the URI text; for example, a content URI containing
				// "images" is sent as type 0.
				if (selectedMediaUri.toString().contains("images")) {
					if (filePath != null) {
						composeMessage(filePath, 0, true);
					}
				} else {
					if (selectedMediaUri.toString().contains("video")) {
						MediaPlayer mp = MediaPlayer.create(this,
								selectedMediaUri);
						int duration = mp.getDuration() / 1000;
						mp.release();
						// Whole seconds by integer division, so a clip of 10999 ms counts as 10
						// and is accepted.
						if (duration <= 10) {
							if (filePath != null) {
								composeMessage(filePath, 1, true);
							}
						} else {
							Toast.makeText(this,
									"Please select a video of max 10 seconds.",
									Toast.LENGTH_SHORT).show();
						}

					}
				}

			}
			break;
		case 0:
			// Coming back from ComposeActivity with data broadcasts an inbox update and closes the
			// camera.
			if (data != null) {
				EventsListeners.getInstance().broadCastEvent(
						ListinerCategory.UPDATE_INBOX,
						ChangeEvents.UPDATE_INBOX, null);

				finish();
			}

		}

	}

	@Override
	public void broadCastEvent(ListinerCategory tabType, ChangeEvents event,
			Bundle data) {
		// Closes only for the FINISH event in the FINISH_ACTIVITY category this screen registered
		// for.
		if (tabType == ListinerCategory.FINISH_ACTIVITY
				&& event == ChangeEvents.FINISH) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_activity_fl_preview:
			// Tapping the preview asks the current camera fragment to focus.
			current_camera.autoFocus();
			break;
		case R.id.iv_camera_switch:
			switchCamera();
			break;
		case R.id.iv_grid:
			showGridLines();
			break;
		case R.id.iv_flash:
			PackageManager pm = CalreVioApplication.getAppContext()
					.getPackageManager();
			// Flash cycling happens only on devices that report a camera flash.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				setFlashMode();
			}
			break;
		case R.id.iv_gallery:
			onGallery();
			break;
		case R.id.iv_record_camera:
			videoRecording();
			break;
		}

	}

}
