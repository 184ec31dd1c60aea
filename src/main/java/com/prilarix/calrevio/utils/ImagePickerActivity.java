package com.prilarix.calrevio.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Gets a photo for a screen, either taken with the camera app or chosen from the gallery, and
 * hands it to the screen's ImagePickerListiner. Despite its name it is a helper, not an Activity:
 * it starts the camera or gallery with startActivityForResult on the given fragment, or on the
 * activity when the fragment is null, and the screen must pass its onActivityResult calls on to
 * onActivityResult here.
 */
public class ImagePickerActivity {
	private static final int CAPTURE_IMAGE_REQUEST_CODE = 1001;
	private static final int CHOOSE_IMAGE_REQUEST_CODE = 1002;

	private final Activity mActivity;
	private final Fragment mFragment;
	private final ImagePickerListiner mListener;
	// The gallery entry the camera app writes the photo into, while a capture is under way.
	private Uri mCaptureUri;

	/**
	 * What the user asked for.
	 */
	public enum CameraRequest {
		/** Take a new photo with the camera app. */
		CAPTURE_IMAGE_REQUEST,
		/** Choose an existing photo from the gallery. */
		CHOOSE_IMAGE_REQUEST
	}

	public interface ImagePickerListiner {
		/**
		 * A photo was taken or chosen. fileUri is its content Uri, which can be read through the
		 * ContentResolver; filePath is its file on the device, or null when the gallery app does
		 * not tell it.
		 */
		void onImageReqeustCompleted(String filePath, Uri fileUri);
	}

	/**
	 * @param activity the screen that gets the results
	 * @param fragment the fragment that starts the camera or gallery and gets the results instead
	 *                 of the activity, or null
	 * @param listener told about each photo taken or chosen
	 */
	public ImagePickerActivity(Activity activity, Fragment fragment, ImagePickerListiner listener) {
		mActivity = activity;
		mFragment = fragment;
		mListener = listener;
	}

	/**
	 * For a capture, creates an empty gallery entry for the photo and opens the camera app to fill
	 * it; for a choice, opens the gallery's image picker.
	 */
	public void userActionRequest(CameraRequest request) {
		if (request == CameraRequest.CAPTURE_IMAGE_REQUEST) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			mCaptureUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
			startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);
		}
	}

	private void startActivityForResult(Intent intent, int requestCode) {
		if (mFragment != null) {
			mFragment.startActivityForResult(intent, requestCode);
		} else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Hands a taken or chosen photo to the listener. A cancelled capture removes its empty gallery
	 * entry; other results (cancelled choices, other requests) are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				mListener.onImageReqeustCompleted(getFilePath(mCaptureUri), mCaptureUri);
			} else {
				mActivity.getContentResolver().delete(mCaptureUri, null, null);
			}
			mCaptureUri = null;
		} else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			mListener.onImageReqeustCompleted(getFilePath(uri), uri);
		}
	}

	/**
	 * The file behind a content Uri, from its DATA column; null if the provider has no such
	 * column or no such row.
	 */
	private String getFilePath(Uri uri) {
		String path = null;
		Cursor cursor = mActivity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor.moveToFirst()) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column >= 0) {
				path = cursor.getString(column);
			}
		}
		cursor.close();
		return path;
	}
}
