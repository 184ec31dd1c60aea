package com.prilarix.calrevio.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarix.calrevio.utility.DebugHelper;
import com.calrevio.giggle.R;

/**
 * Looks up the progress, empty and error views under rootView. Any of them may stay null if the
 * layout lacks it.
 */
public class BaseUIController {
	public enum LOADING_POSITION {
		CENTER, BOTTOM
	}

	// Final fields go here (can not be changed)
	protected final String TAG = getClass().getName();

	// View
	protected LinearLayout mProgressBar;
	protected LinearLayout mNoResult;
	protected LinearLayout mNoInternetConnection;
	protected TextView mTxtErrorMsg;
	private View rootView;
	protected Context mContext;

	/**
	 * This is constructor
	 * 
	 * @param context
	 *            Pass the instance of Activity or Fragment to load the view.
	 */
	public BaseUIController(Context context, View baseView) {

		rootView = baseView;
		mContext = context;
		initHeader();
	}

	/**
	 * This method will be responsible for initialize header
	 */
	public void initHeader() {
		// A null rootView or a view of the wrong type is logged, leaving the fields null rather
		// than failing construction.
		try {
			View header = rootView;

			mProgressBar = (LinearLayout) header
					.findViewById(R.id.ui_ll_progress_bar);
			mNoResult = (LinearLayout) header.findViewById(R.id.ui_ll_noresults);
			mNoInternetConnection = (LinearLayout) header
					.findViewById(R.id.ui_ll_network_error);
			mTxtErrorMsg = (TextView) header
					.findViewById(R.id.ui_error_msg);

		} catch (NullPointerException e) {
			DebugHelper.printException(TAG, e);
		} catch (ClassCastException e) {
			DebugHelper.printException(TAG, e);
		}
	}

	/**
	 * This methode is used to start and/or stop the progressbar
	 * 
	 * @param showOrHide
	 *            pass true to show progressbar at center of the screen otherwise
	 *            false.
	 */
	public void showProgress(boolean showOrHide) {
		showProgress(showOrHide, LOADING_POSITION.CENTER);
	}

	/**
	 * This methode is used to start and/or stop the progressbar
	 * 
	 * @param showOrHide
	 *            pass true to show progressbar otherwise false.
	 * 
	 * @param position
	 *            pass the position of the progressbar, i.e LOADING_POSITION.BOTTOM
	 *            or LOADING_POSITION.CENTER
	 */
	public void showProgress(boolean showOrHide, LOADING_POSITION position) {
		LinearLayout currentProgressView = null;
		// Both positions resolve to the same mProgressBar view. BOTTOM only sets its visibility
		// early.
		if (position == LOADING_POSITION.BOTTOM) {
			// When we neet to the loading on bottom, force handle loading to
			// bottom component
			if (mProgressBar != null) {
				mProgressBar.setVisibility(showOrHide ? View.VISIBLE : View.GONE);
				currentProgressView = mProgressBar;
			}
		} else {
			currentProgressView = mProgressBar;
		}

		if (currentProgressView != null) {
			if (showOrHide) {

				currentProgressView.setVisibility(View.VISIBLE);

				// Assumes the progress layout's background is an AnimationDrawable. Any other
				// background throws ClassCastException here.
				AnimationDrawable temp = (AnimationDrawable) currentProgressView
						.getBackground();
				if (!temp.isRunning()) {
					temp.start();
				}

			} else {
				AnimationDrawable temp = (AnimationDrawable) currentProgressView
						.getBackground();
				if (temp.isRunning()) {
					temp.stop();
				}
				currentProgressView.setVisibility(View.GONE);
			}

		}

		// Hide error message
		if (showOrHide) {
			// Showing progress always clears a previous error. Hiding progress leaves it as it is.
			hideErrorMessage();
		}
	}

	public void showInternetConnectionError(boolean showOrHide) {
		if (mNoInternetConnection != null) {
			mNoInternetConnection.setVisibility(showOrHide ? View.VISIBLE
					: View.GONE);
		}
	}

	public void showErrorMessage(int strId) {
		// -1 acts as the "no message" id and hides the error text instead.
		if (strId != -1) {
			showErrorMessage(mContext.getString(strId));
		} else {
			hideErrorMessage();
		}
	}

	public void showErrorMessage(String mErrMsg) {
		if (mTxtErrorMsg != null) {
			mTxtErrorMsg.setText(mErrMsg);
			mTxtErrorMsg.setVisibility(View.VISIBLE);
		}
	}

	public void hideErrorMessage() {
		if (mTxtErrorMsg != null) {
			mTxtErrorMsg.setVisibility(View.GONE);
		}

	}

}
