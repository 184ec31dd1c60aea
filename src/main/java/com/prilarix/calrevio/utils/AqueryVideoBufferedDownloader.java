/*
 * Downloads video files by URL into the app's video library folder through AQuery, tracking
 * in-flight requests in a map keyed by URL. addToQueue caps that map at BUFFER by aborting one
 * entry when it is full. Each download writes to "temp-<name>"; on success the callback renames
 * the file to "<name>", frees the map entry and broadcasts PLAY_VIDEO with the URL in a bundle. A
 * failed or aborted callback only drops its own entry.
 */
package com.prilarix.calrevio.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.AppParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AqueryVideoBufferedDownloader {
	
	protected AQuery aQuery;
	private Context mContext;
	// Key will be the download url
	// Value will be the ajaxcallbackobject
	protected HashMap<String, AjaxCallback<File>> requests;
	private static AqueryVideoBufferedDownloader instanceBufferedDownloader;
	/**
	 * The cap on tracked requests: addToQueue evicts one entry when the map holds exactly this
	 * many, so it never grows past 5.
	 */
	private final int BUFFER = 5;
	
	protected AqueryVideoBufferedDownloader(Context context) {
		this.mContext = context;
		aQuery = new AQuery(mContext);
		requests = new HashMap<String, AjaxCallback<File>>();
	}
	
	public void cancelPreviousDownload(String path) {
		if (requests == null) {
			return;
		}
		if (requests.containsKey(path)) {
			// Aborts the request and frees its map entry, so the URL can be fetched again.
			cancelDownload(path);
		}
	}
	
	/**
	 * The context from the first call is kept for every later call; this singleton is separate
	 * from AqueryVideoDownloader's.
	 */
	public static AqueryVideoBufferedDownloader getInstance(Context context) {
		if (instanceBufferedDownloader == null) {
			instanceBufferedDownloader = new AqueryVideoBufferedDownloader(context);
		}
		
		return instanceBufferedDownloader;
	}
	
	public void downloadInBackground(String path) {
		initiateDownload(path);
	}
	
	protected void autoPlayVideo(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(AppParams.VIDEO_URL.getKey(), url);
		(EventsListeners.getInstance()).broadCastEvent(ListinerCategory.ALL, ChangeEvents.PLAY_VIDEO, bundle);
	}
	
	protected void initiateDownload(final String path) {
		
		String destPath = AppFolders.getVideoStoreLibraryPath();
		// The file name is the text after the last slash, so ".../clips/a.mp4" downloads to
		// "temp-a.mp4" and is then renamed to "a.mp4".
		final File target = new File(destPath, "/" + path.substring(path.lastIndexOf("/") + 1, path.length()));
		File temp = new File(destPath, "/temp-" + path.substring(path.lastIndexOf("/") + 1, path.length()));
		
		// An existing target, or a URL already in the map, starts nothing, so the same video is
		// not fetched twice.
		if (!target.exists() && !isDownloading(path)) {
			AjaxCallback<File> cb = new AjaxCallback<File>() {
				
				@Override
				public void callback(String url, File object, AjaxStatus status) {
					
					if (object != null) {
						// download complete, rename to the actual file name
						object.renameTo(target);
						// Frees the map entry before announcing playback, so the URL can be
						// requested again.
						cancelDownload(url);
						autoPlayVideo(url);
					} else {
						// failed or aborted: the entry is freed, unless the URL was asked for again
						if (requests.get(url) == this) {
							requests.remove(url);
						}
					}
					
				}
				
			};
			
			addToQueue(path, cb);
			aQuery.download(path, temp, cb);
		}
	}
	
	public boolean isDownloading(String path) {
		return requests.containsKey(path);
	}
	
	public void cancelDownload(String path) {
		// Precondition: path is a key in the map; otherwise remove returns null and abort throws
		// NullPointerException. cancelPreviousDownload and removeFirst only pass keys that are
		// present.
		requests.remove(path).abort();
	}
	
	public void addToQueue(String key, AjaxCallback<File> value) {
		if (isFull()) {
			removeFirst();
		}
		requests.put(key, value);
		Log.v("count", requests.size() + "");
	}
	
	public boolean isFull() {
		if (requests != null) {
			return requests.size() == BUFFER;
		} else
			return false;
	}
	
	public void removeFirst() {
		if (requests != null) {
			Set<Map.Entry<String, AjaxCallback<File>>> list = requests.entrySet();
			Iterator<Map.Entry<String, AjaxCallback<File>>> iterator = list.iterator();
			// HashMap keeps no insertion order, so the evicted request is whichever entry the
			// iterator yields first, not necessarily the oldest. The map is full here, so next()
			// has an entry to return.
			Map.Entry<String, AjaxCallback<File>> firstEntry = iterator.next();
			if (firstEntry != null) {
				cancelDownload(firstEntry.getKey());
			}
		}
	}
	
}
