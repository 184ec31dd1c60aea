/*
 * Wraps one ProgressDialog, built from the given context, which showProgressDialog configures and
 * shows as a non-cancelable spinner and hideProgressDialog hides.
 */
package com.prilarix.calrevio.utility;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDailog {
	
	private ProgressDialog mProgressDialog; // Progress dialog
	
	public ProgressDailog(Context context) {
		mProgressDialog = new ProgressDialog(context);
	}
	
	public void showProgressDialog(String message, int totalVal) {
		mProgressDialog.setMessage(message); // Setting Message
		mProgressDialog.setIndeterminate(false); // Determinate progress
		mProgressDialog.setMax(totalVal);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key can't close it, so the caller must call hideProgressDialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	public void hideProgressDialog() {
		// hide keeps the dialog object, so showProgressDialog can show it again.
		mProgressDialog.hide();
	}
	
	public ProgressDialog getmProgressDialog() {
		return mProgressDialog;
	}
	
	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

}
