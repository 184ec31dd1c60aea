/*
 * Callbacks BaseAyncTask invokes in order: before, during, after.
 */
package com.prilarix.calrevio.appinterface;

public interface IAysncTask {
	public void onPreExecute();

	public void doInBackground();

	public void onPostExecute();
}
