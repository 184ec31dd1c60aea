/*
 * Runs its parent's temp-then-rename download without a cap: addToQueue stores every request and
 * removeFirst does nothing. It keeps its own singleton and request map. A single isAutoPlay flag
 * decides whether a finished download broadcasts PLAY_VIDEO.
 */
package com.prilarix.calrevio.utils;

import android.content.Context;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppParams;

import java.io.File;

public class AqueryVideoDownloader extends AqueryVideoBufferedDownloader {
	
	private static AqueryVideoDownloader instanceDownloader;
	private boolean isAutoPlay = true;
	
	private AqueryVideoDownloader(Context context) {
		super(context);
	}
	
	public static AqueryVideoDownloader getInstance(Context context) {
		if (instanceDownloader == null) {
			instanceDownloader = new AqueryVideoDownloader(context);
		}
		
		return instanceDownloader;
	}
	
	public void downloadInBackground(String path) {
		initiateDownload(path);
	}
	
	public void downloadInBackground(String path, boolean autoPlay) {
		initiateDownload(path);
		// Set after the request starts and read whenever a callback fires, so the value last set
		// applies to every download that finishes while it holds that value.
		isAutoPlay = autoPlay;
	}
	
	/**
	 * Broadcasts the play event only when autoplay is enabled
	 */
	protected void autoPlayVideo(String url) {
		if (isAutoPlay) {
			Bundle bundle = new Bundle();
			bundle.putString(AppParams.VIDEO_URL.getKey(), url);
			(EventsListeners.getInstance()).broadCastEvent(ListinerCategory.ALL, ChangeEvents.PLAY_VIDEO, bundle);
		}
	}
	
	@Override
	public void addToQueue(String key, AjaxCallback<File> value) {
		requests.put(key, value);
	}
	
	@Override
	public void removeFirst() {
	}
}
