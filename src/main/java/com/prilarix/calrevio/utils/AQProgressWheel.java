package com.prilarix.calrevio.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.todddavies.components.progressbar.ProgressWheel;

/**
 * The AQProgressWheel class which implements the interface AQProgressListener.
 */
public class AQProgressWheel extends ProgressWheel implements
		AQProgressListner {

	public AQProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc) Method overridden from Interface AQProgressListener
	 */
	@Override
	public void incrementProgress(int curProgress) {
		// Stops spinning and adds the step to the arc. Passing 360 wraps it back to zero.
		super.incrementProgress();
		isSpinning = false;
		progress += curProgress;
		if (progress > 360) {
			progress = 0;
		}
		spinHandler.sendEmptyMessage(0);
	}

}
