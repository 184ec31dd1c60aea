package com.prilarix.calrevio.utils;

/**
 * The Interface AQProgressListner, is the interface which helps us in setting
 * the progress of ProgressWheel to ProgressBar. The Interface is implemented by
 * AQProgressWheel, so that AQProgressBar can communicate with AQProgressWheel.
 */
public interface AQProgressListner {

	/**
	 * Progress is given in degrees, from 0 to 360.
	 */
	public void setProgress(int progress);

	public void setVisibility(int visibility);

	public void incrementProgress(int curProgress);

}
