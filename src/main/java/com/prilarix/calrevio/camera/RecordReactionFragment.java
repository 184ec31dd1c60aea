package com.prilarix.calrevio.camera;

import android.app.Fragment;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.DebugHelper;

import java.io.File;
import java.io.IOException;

/**
 * Shows the live picture of one camera and records it, with sound, to an .mp4 file in the app's
 * video folder. RecordReactionActivity uses it to film the viewer while a message plays.
 *
 * The camera is held only while the fragment is resumed: it is opened in onResume and released
 * in onPause, ending a recording that is still running. The preview keeps the camera's aspect
 * ratio inside the container and is drawn above other video surfaces of the screen (such as the
 * message being played), though still under the screen's ordinary views.
 */
public class RecordReactionFragment extends Fragment {
	private static final String TAG = "RecordReactionFragment";
	private static final String ARG_USE_FRONT_CAMERA = "use_front_camera";

	protected Camera mCamera;
	/**
	 * How much a picture or clip taken by the camera must be turned, clockwise in degrees, to
	 * appear upright on the screen as it is held.
	 */
	protected int mCaptureRotation;
	/**
	 * The file of the last capture, null until there is one.
	 */
	protected String mPath;
	private int mCameraId;
	private SurfaceHolder mHolder;
	// The camera's preview size as shown on the screen, 0 until the camera is open.
	private int mPreviewWidth;
	private int mPreviewHeight;
	private MediaRecorder mRecorder;

	/**
	 * A fragment for the front camera, or for the back one when useFrontCamera is false. A device
	 * without a camera facing that way gets its first camera.
	 */
	public static RecordReactionFragment newInstance(boolean useFrontCamera) {
		RecordReactionFragment fragment = new RecordReactionFragment();
		fragment.setArguments(createArguments(useFrontCamera));
		return fragment;
	}

	static Bundle createArguments(boolean useFrontCamera) {
		Bundle args = new Bundle();
		args.putBoolean(ARG_USE_FRONT_CAMERA, useFrontCamera);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int facing = getArguments().getBoolean(ARG_USE_FRONT_CAMERA) ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				mCameraId = id;
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		SurfaceView preview = new SurfaceView(getActivity()) {
			/**
			 * Fits the camera's aspect ratio inside the offered space, shrinking the width or the
			 * height.
			 */
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = MeasureSpec.getSize(heightMeasureSpec);
				if (mPreviewWidth > 0 && mPreviewHeight > 0) {
					if (mPreviewWidth * height > width * mPreviewHeight) {
						height = width * mPreviewHeight / mPreviewWidth;
					} else {
						width = height * mPreviewWidth / mPreviewHeight;
					}
				}
				setMeasuredDimension(width, height);
			}
		};
		preview.setZOrderMediaOverlay(true);
		preview.getHolder().addCallback(mSurfaceCallback);
		root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		return root;
	}

	/**
	 * Opens the camera, turned to match the screen, and starts the preview if the surface is
	 * already there (otherwise surfaceCreated starts it).
	 */
	@Override
	public void onResume() {
		super.onResume();
		mCamera = Camera.open(mCameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int screenDegrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
		int displayOrientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mCaptureRotation = (info.orientation + screenDegrees) % 360;
			// The front preview is mirrored, so it turns the other way.
			displayOrientation = (360 - mCaptureRotation) % 360;
		} else {
			mCaptureRotation = (info.orientation - screenDegrees + 360) % 360;
			displayOrientation = mCaptureRotation;
		}
		mCamera.setDisplayOrientation(displayOrientation);
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		boolean turned = displayOrientation % 180 != 0;
		mPreviewWidth = turned ? size.height : size.width;
		mPreviewHeight = turned ? size.width : size.height;
		getView().requestLayout();
		if (mHolder != null) {
			startPreview();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isRecording()) {
			try {
				stopRecording();
			} catch (IOException e) {
				DebugHelper.printException(TAG, e);
			}
		}
		mCamera.release();
		mCamera = null;
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			DebugHelper.printException(TAG, e);
		}
	}

	/**
	 * Starts recording the camera and the microphone to a new file in the app's video folder,
	 * which getPath returns from now on. The clip is turned upright through the file's rotation
	 * hint. On failure the camera is left as it was and the exception is passed on.
	 */
	public void record() throws IOException {
		File file = new File(AppFolders.getVideoFilePath(), System.currentTimeMillis() + ".mp4");
		file.getParentFile().mkdirs();
		MediaRecorder recorder = new MediaRecorder();
		mCamera.unlock();
		try {
			recorder.setCamera(mCamera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.setPreviewDisplay(mHolder.getSurface());
			recorder.setOrientationHint(mCaptureRotation);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			mCamera.lock();
			throw e;
		}
		mRecorder = recorder;
		mPath = file.getAbsolutePath();
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * Ends the running recording and takes the camera back from the recorder. A recording stopped
	 * before any frame was written leaves no usable file: it is deleted and getPath returns null.
	 *
	 * @throws IOException if the camera cannot be taken back
	 */
	public void stopRecording() throws IOException {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			new File(mPath).delete();
			mPath = null;
		}
		mRecorder.release();
		mRecorder = null;
		mCamera.reconnect();
	}

	/**
	 * The file of the last capture, or null if there is none yet.
	 */
	public String getPath() {
		return mPath;
	}

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mHolder = holder;
			if (mCamera != null) {
				startPreview();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mHolder = null;
			if (mCamera != null) {
				mCamera.stopPreview();
			}
		}
	};
}
