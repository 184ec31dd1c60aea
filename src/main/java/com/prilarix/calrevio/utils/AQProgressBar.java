package com.prilarix.calrevio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * AQuery Custom ProgressBar which Extends Progress Bar
 */
public class AQProgressBar extends ProgressBar {

	/**
	 * Receives the progress as degrees and the visibility changes mirrored from this bar.
	 */
	private AQProgressListner aqProgressListener;

	public AQProgressBar(Context context) {
		super(context);
	}

	public AQProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public synchronized void setMax(int max) {
		super.setMax(max);
	}

	/**
	 * VISIBLE is never applied to the bar itself, only passed on to the listener. This keeps the
	 * wheel as the visible indicator.
	 */
	public void setVisibility(int v) {
		if (v != View.VISIBLE) {
			super.setVisibility(v);
		}
		if (aqProgressListener != null) {
			aqProgressListener.setVisibility(v);
		}
	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);

		// calculate actual progress
		if (aqProgressListener != null) {
			calculateActualProgress(progress);
		}
	}

	/**
	 * Method which calculates the actual progress to be displayed from the
	 * current progress of ProgressBar. This is required because ProgressWheel
	 * requires progress to be displayed from 1 - 360 degree
	 * 
	 * @param progress
	 *            Represent the progress of ProgressBar
	 */
	private void calculateActualProgress(int progress) {
		int max = getMax();
		// Guards against division by zero when no max has been set.
		if (max > 0) {
			// Integer percent first, then degrees. For example, 50 of 200 gives 25%, which becomes
			// 90 degrees, and the maximum is 360.
			int actualProgress = ((progress * 100) / max);
			actualProgress = (int) (actualProgress * 3.6); // convert progress
															// to degree
			aqProgressListener.setProgress(actualProgress);
		}
	}

	public AQProgressListner getAqProgressListener() {
		return aqProgressListener;
	}

	public void setAqProgressListener(AQProgressListner aqProgressListener) {
		this.aqProgressListener = aqProgressListener;
	}

}
