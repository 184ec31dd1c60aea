/*
 * Replaces the Parse receiver's onReceive entirely, and super is never called, so this class does
 * its own handling for every intent it receives, whatever the action. It parses the push JSON into
 * the message_id and push_type fields. For pushes with an alert, it bumps per-message counts, sets
 * the launcher badge to their sum and posts its own notification with an activity pending intent.
 * An inbox update event follows for each push parsed without error. Any exception is logged and
 * ends handling.
 */
package com.prilarix.calrevio.reciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.activity.LoginActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.gc.materialdesign.R;
import com.parse.ParsePushBroadcastReceiver;

import java.util.HashMap;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyParseBroadcastReceiver extends ParsePushBroadcastReceiver {

	private static final int INTENT_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
	public String message_id, push_type;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// A missing extras bundle or malformed JSON throws here and is logged by the catch
			// below, skipping the notification and the event.
			String jsonData = intent.getExtras().getString("com.parse.Data");
			JSONObject json = new JSONObject(jsonData);
			String alert = null;

			if (json.has("alert"))
				alert = json.getString("alert");
			if (json.has("message_id"))
				message_id = json.getString("message_id");
			if (json.has("push_type"))
				push_type = json.getString("push_type");

			// Only pushes with an alert are counted and shown; the title is always the fixed
			// literal.
			if (alert != null) {
				notificationCount(context);
				generateNotification(context, "CalreVio", alert);
			}
			EventsListeners.getInstance().broadCastEvent(
					ListinerCategory.UPDATE_INBOX, ChangeEvents.UPDATE_INBOX,
					null);

		} catch (Exception e) {
			Log.e("NOTIF ERROR", e.toString());
		}

	}
	
	/**
	 * Unlike the other receiver, the launcher badge is the sum of all per-message counts in the
	 * map. Example: {a:2, b:1} with message b arriving becomes {a:2, b:2}, so the badge is 4.
	 * Entries are never removed here.
	 */
	public void notificationCount(Context context) {
		
		HashMap<String, Integer> temp = (HashMap<String, Integer>) ACache.get(
				context).getAsObject(AppParams.BADGER_COUNT.getKey());

		if(temp == null)
			temp = new HashMap<String, Integer>();
		
		if(temp.containsKey(message_id)) {
			int count = temp.get(message_id);
			temp.put(message_id, count+1);
		} else
			temp.put(message_id, 1);
		 int count = 0;
		 for (Integer value : temp.values()) {
		        count += value;
		    }
		ShortcutBadger.with(CalreVioApplication.getAppContext()).count(count);
		ACache.get(context).put(AppParams.BADGER_COUNT.getKey(), temp);
	}
	

	private void generateNotification(Context context, String title,
			String message) {
		
		Bundle bundle = new Bundle();
		Intent i = null;
		// A logged-out user is sent to login before push_type is read; a logged-in user's push
		// without push_type opens the chat.
		if (!AppPreference.getSavedData(context, "logedin")) {
			i = new Intent(context, LoginActivity.class);
		}

		else if ("new_message".equalsIgnoreCase(push_type)) {
			i = new Intent(context, SlidingHomeActivity.class);

		} else {
			// The chat arguments travel as a nested bundle under the BUNDLE_REPLY key.
			bundle.putString(AppParams.VIDEO_PATH.getKey(), null);
			bundle.putString(AppParams.MESSAGE_ID.getKey(), message_id);
			bundle.putSerializable(AppParams.MESSAGE.getKey(), null);
			bundle.putBoolean(AppParams.IS_RECORD.getKey(), false);
			bundle.putBoolean(AppParams.IS_HIDE_REACTION.getKey(), true);

			i = new Intent(context, ChatActivity.class);
			i.putExtra(AppParams.BUNDLE_REPLY.getKey(), bundle);
			// NO_HISTORY keeps the chat screen out of the back stack once the user leaves it.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		// The random nine-digit value serves as both request code and notification id, so separate
		// pushes give separate notifications whose pending intents do not overwrite each other.
		int notId = randInt(100000000, 999999999);
		PendingIntent contentIntent = PendingIntent.getActivity(CalreVioApplication.getAppContext(), notId, 
				i, INTENT_FLAG);

		NotificationManager mNotifM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// From onReceive the title is never null, so this fallback applies only when null is
		// passed.
		if (title == null)
			title = context.getResources().getString(R.string.app_name);

		NotificationCompat.Builder mBuilder;
		// The two branches differ only in the custom sound URI. The pending intent is attached
		// both as the "View" action and, below, as the tap target.
		if (AppPreference.getSavedData(context,
				AppParams.SOUND.getKey())) {

			mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(title)
					.setContentText(message)
					.setSound(
							Uri.parse("android.resource://com.calrevio.giggle/2131099648"))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.addAction(0, "View", contentIntent).setAutoCancel(true);
			new NotificationCompat();
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

		} else {
			mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(title)
						.setContentText(message)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.addAction(0, "View", contentIntent).setAutoCancel(true);
			new NotificationCompat();
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

		}
		
		mBuilder.setContentIntent(contentIntent);
		mNotifM.notify(notId, mBuilder.build());
	}

	/**
	 * Both bounds are inclusive. Example: min 1 and max 3 give nextInt(3), which returns 0 to 2,
	 * plus 1 for 1 to 3. For the range used above, max - min + 1 is 900000000, which fits in an
	 * int.
	 */
	public static int randInt(int min, int max) {

		Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}
	
	

}
