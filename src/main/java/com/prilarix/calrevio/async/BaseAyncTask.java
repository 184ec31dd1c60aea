/*
 * Adapts Android's AsyncTask to an IAysncTask listener: each lifecycle hook forwards to the
 * matching listener method, and does nothing when the listener is null.
 */
package com.prilarix.calrevio.async;

import android.os.AsyncTask;

import com.prilarix.calrevio.appinterface.IAysncTask;

public class BaseAyncTask extends AsyncTask<Void, Void, Void>{

	private IAysncTask listiner;
	
	public BaseAyncTask(IAysncTask listiner){
		this.listiner = listiner;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listiner != null) {
			listiner.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (listiner != null) {
			// Runs on the background thread, unlike the other two callbacks.
			listiner.doInBackground();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listiner != null) {
			listiner.onPostExecute();
		}
	}

}
