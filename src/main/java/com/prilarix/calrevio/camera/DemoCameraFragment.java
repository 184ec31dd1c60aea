package com.prilarix.calrevio.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.DebugHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen's fragment: the recorder of RecordReactionFragment, plus photos, tap to focus
 * and a still of the last capture laid over the preview until the next capture begins.
 *
 * Photos are saved upright as JPEG files in the app's image folder (their paths contain "images",
 * which CameraActivity reads as type image); clips go to the video folder.
 */
public class DemoCameraFragment extends RecordReactionFragment {
	private static final String TAG = "DemoCameraFragment";
	// Photos larger than this on their longer side are decoded at a half, a quarter, ... of their
	// size.
	private static final int MAX_PICTURE_SIDE = 1600;

	private ImageView mIvCapture;

	/**
	 * A fragment for the front camera, or for the back one when useFrontCamera is false. A device
	 * without a camera facing that way gets its first camera.
	 */
	public static DemoCameraFragment newInstance(boolean useFrontCamera) {
		DemoCameraFragment fragment = new DemoCameraFragment();
		fragment.setArguments(createArguments(useFrontCamera));
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
		mIvCapture = new ImageView(getActivity());
		mIvCapture.setBackgroundColor(Color.BLACK);
		mIvCapture.setVisibility(View.GONE);
		root.addView(mIvCapture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	/**
	 * Takes a photo. When it arrives it is saved, getPath returns its file, it is shown over the
	 * preview, the preview (which the camera stops for the shot) runs again underneath, and the
	 * screen's shutter is enabled again.
	 */
	public void takePicture() {
		mCamera.takePicture(null, null, mPictureCallback);
	}

	/**
	 * Focuses the camera once on what it sees now.
	 */
	public void autoFocus() {
		mCamera.autoFocus(null);
	}

	/**
	 * Removes the still of the last capture, uncovering the live preview.
	 */
	public void hideImage() {
		mIvCapture.setVisibility(View.GONE);
		mIvCapture.setImageDrawable(null);
	}

	/**
	 * Shows a frame of the clip just recorded over the preview.
	 */
	public void showVideo() {
		mIvCapture.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mPath,
				MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
		mIvCapture.setVisibility(View.VISIBLE);
	}

	/**
	 * Decodes the JPEG (scaled down to at most MAX_PICTURE_SIDE), turns it upright and saves it.
	 * If saving fails, getPath keeps its previous value.
	 */
	private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			Matrix matrix = new Matrix();
			matrix.postRotate(mCaptureRotation);
			Bitmap picture = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			File file = new File(AppFolders.getRandomImageFilePath());
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				mPath = file.getAbsolutePath();
			} catch (IOException e) {
				DebugHelper.printException(TAG, e);
			}
			mIvCapture.setImageBitmap(picture);
			mIvCapture.setVisibility(View.VISIBLE);
			camera.startPreview();
			// The camera screen disables its shutter while a picture is taken; the next one may
			// be taken now.
			getActivity().findViewById(R.id.iv_shutter).setEnabled(true);
		}
	};
}
