/*
 * Handles Parse push intents. onPushReceive parses the push JSON into the message_id, badge and
 * push_type fields and broadcasts chat and inbox update events. If the app is not visible, it then
 * lets the Parse base class post a notification, which calls getNotification; otherwise it only
 * plays a sound. getNotification and notificationCount read the fields that onPushReceive set, so
 * the parsing must happen before the super call. onPushOpen routes a tapped notification to an
 * activity by login state and push type.
 */
package com.prilarix.calrevio.reciever;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.activity.LoginActivity;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.parse.ParseInstallations;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.gc.materialdesign.R;
import com.parse.ParsePushBroadcastReceiver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastReceiver extends ParsePushBroadcastReceiver {

	/**
	 * Set from the push's badge value; if a push has none, it keeps whatever an earlier call on
	 * this instance set, otherwise 0.
	 */
	public int badge;

	public static final int MILLISECS_PER_SEC = 1000;
	public static final int SECS_PER_MIN = 60;
	public static final String BADGE = "badge";
	/**
	 * Extra key under which Parse delivers the push payload as a JSON string.
	 */
	public static final String DATA = "com.parse.Data";
	public static final int INTENT_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
	public static final String IS_SILENT_PUSH = "isSilentPush";
	public static final String ALERT = "alert";
	public static final String TITLE = "title";
	public String message_id, push_type;

	public Handler pushSchedular = new Handler();
	public Random randomDelayGenerator = new Random();

	@Override
	protected void onPushReceive(final Context context, final Intent intent) {

		// Malformed JSON is caught below and the push is dropped silently: no events, no
		// notification and no sound.
		try {
			JSONObject pushJson = new JSONObject(intent.getStringExtra(DATA));
			if (pushJson.has("message_id"))
				message_id = pushJson.getString("message_id");
			if (pushJson.has(BADGE))
				badge = pushJson.getInt(BADGE);
			if (pushJson.has("push_type"))
				push_type = pushJson.getString("push_type");

			// Both update events go out with a null payload for every parsed push, before deciding
			// how to alert the user.
			EventsListeners.getInstance().broadCastEvent(
					ListinerCategory.UPDATE_CHAT, ChangeEvents.UPDATE_CHAT,
					null);
			EventsListeners.getInstance().broadCastEvent(
					ListinerCategory.UPDATE_INBOX, ChangeEvents.UPDATE_INBOX,
					null);

			// When an app screen is visible, no system notification is posted and only the in-app
			// sound plays.
			if (!CalreVioActivity.isVisible())
				super.onPushReceive(context, intent);
			else
				try {
					playSound(context);
				} catch (IOException e) {
					e.printStackTrace();
				}

		} catch (JSONException e) {

		}
	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		try {
			Intent in = null;
			JSONObject pushJson = new JSONObject(intent.getStringExtra(DATA));
			// This local shadows the message_id field, so a tap uses the opened push's own id.
			// push_type, however, is written to the field: if the opened push lacks it, the field
			// keeps any earlier value on this instance, otherwise null.
			String message_id = null;
			if (pushJson.has("message_id"))
				message_id = pushJson.getString("message_id");
			if (pushJson.has("push_type"))
				push_type = pushJson.getString("push_type");
			// The login check comes first, so a logged-out user always lands on login whatever the
			// push type.
			if (!AppPreference.getSavedData(context, "logedin")) {
				in = new Intent(context, LoginActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			else if ("new_message".equalsIgnoreCase(push_type)
					|| "response_uploaded".equalsIgnoreCase(push_type)) {
				in = new Intent(context, SlidingHomeActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if ("new_follower".equalsIgnoreCase(push_type)) {
				// A follower push opens the cached user's profile. With no cached user, in stays
				// null and nothing is launched.
				User user = (User) ACache.get(context).getAsObject(
						AppParams.USER.getKey());
				if (user != null) {
					in = new Intent(context, ProfileActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putSerializable(AppParams.USER.getKey(), user);
					in.putExtras(bundle);

				}

			} else {
				in = new Intent(context, ChatActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Bundle bundle = new Bundle();
				bundle.putString(AppParams.MESSAGE_ID.getKey(), message_id);
				bundle.putSerializable(AppParams.MESSAGE.getKey(), null);
				bundle.putBoolean(AppParams.IS_RECORD.getKey(), false);
				bundle.putBoolean(AppParams.IS_HIDE_REACTION.getKey(), true);
				in.putExtra(AppParams.BUNDLE_REPLY.getKey(), bundle);
			}
			// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which
			// is why each branch sets it.
			if (in != null)
				CalreVioApplication.getAppContext().startActivity(in);

		} catch (JSONException e) {

		}
	}

	@Override
	protected Notification getNotification(final Context context,
			final Intent intent) {

		// Counting runs before the payload is checked. It uses the push_type field set by
		// onPushReceive, skips new_like and null types, and still counts a push for which no
		// notification ends up being built.
		if (push_type != null && !push_type.equalsIgnoreCase("new_like"))
			notificationCount(context);

		final JSONObject pushData;
		try {
			pushData = new JSONObject(intent.getStringExtra(DATA));
		} catch (JSONException e) {
			return null;
		}
		// A push with neither alert nor title produces no notification.
		if (pushData == null
				|| (!pushData.has(ALERT) && !pushData.has(TITLE))) {
			return null;
		}

		final String alert = pushData.optString(ALERT);
		// The title falls back to the app_name string when the push has none.
		final String title = pushData.optString(TITLE,
				context.getString(R.string.app_name));
		Notification notification = null;

		if (pushData.has("push_type"))
			push_type = pushData.optString("push_type");

		final Bundle extras = intent.getExtras();
		// Random request codes keep each pending intent distinct. With FLAG_UPDATE_CURRENT, a
		// shared code would overwrite the extras of an earlier notification's pending intent.
		Random random = new Random();
		int contentIntentRequestCode = random.nextInt();
		int deleteIntentRequestCode = random.nextInt();

		String packageName = context.getPackageName();
		// Both intents are broadcasts back to this package carrying the original extras, so
		// onPushOpen gets the same com.parse.Data on a tap.
		Intent contentIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);
		contentIntent.putExtras(extras);
		contentIntent.setPackage(packageName);

		Intent deleteIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_DELETE);
		deleteIntent.putExtras(extras);
		deleteIntent.setPackage(packageName);

		// Create pending intents, wrapping the intents
		PendingIntent pContentIntent = PendingIntent.getBroadcast(context,
				contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pDeleteIntent = PendingIntent.getBroadcast(context,
				deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder parseBuilder;

		parseBuilder = new NotificationCompat.Builder(context);

		// The two branches differ only in the custom sound URI; both set vibration and
		// auto-cancel.
		if (AppPreference.getSavedData(context,
				AppParams.SOUND.getKey())) {
			// unescapeJava turns escape sequences sent in the alert text, such as a backslash
			// followed by n, into real characters.
			parseBuilder.setContentTitle(title)
					.setContentText(
							StringEscapeUtils.unescapeJava(alert))
					.setSmallIcon(getSmallIconId(context, intent))
					.setLargeIcon(getLargeIcon(context, intent))
					.setContentIntent(pContentIntent)
					.setSound(
							Uri.parse("android.resource://com.calrevio.giggle/2131099648"))
					.setDeleteIntent(pDeleteIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_VIBRATE);
		} else {
			new NotificationCompat();
			parseBuilder.setContentTitle(title)
					.setContentText(
							StringEscapeUtils.unescapeJava(alert))
					.setSmallIcon(getSmallIconId(context, intent))
					.setLargeIcon(getLargeIcon(context, intent))
					.setContentIntent(pContentIntent)
					.setDeleteIntent(pDeleteIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		notification = parseBuilder.build();

		return notification;
	}

	@Override
	protected int getSmallIconId(final Context context, final Intent intent) {
		return com.calrevio.giggle.R.drawable.ic_push_notification;
	}

	/**
	 * Increments the per-message counter map kept in ACache; a null message_id is stored as its
	 * own key. The badge that is saved and shown, however, is the server-sent badge field, not a
	 * total of the map. Example: the map holds {a:1}, message a arrives with badge 5, so the map
	 * becomes {a:2} and the badge becomes 5.
	 */
	public void notificationCount(Context context) {

		HashMap<String, Integer> temp = (HashMap<String, Integer>) ACache.get(
				context).getAsObject(AppParams.BADGER_COUNT.getKey());

		if (temp == null)
			temp = new HashMap<String, Integer>();

		if (temp.containsKey(message_id)) {
			int count = temp.get(message_id);
			temp.put(message_id, count + 1);
		} else
			temp.put(message_id, 1);

		// The badge is saved to preferences, then ParseInstallations updates the launcher badge
		// and the installation.
		AppPreference.saveInt(context, badge,
				AppParams.BADGE_COUNT.getKey());
		ParseInstallations.setBadgeCount(badge);
		ACache.get(context).put(AppParams.BADGER_COUNT.getKey(), temp);
	}

	/**
	 * Plays the bundled asset only when sound is enabled, and releases the player once it has
	 * played. prepare is synchronous, so the listener is set after preparation has already
	 * finished.
	 */
	public void playSound(Context mContext) throws IOException {
		// Nothing is played or opened when the sound preference is off.
		if (AppPreference.getSavedData(mContext,
				AppParams.SOUND.getKey())) {
			MediaPlayer m = new MediaPlayer();
			AssetFileDescriptor descriptor = mContext.getAssets().openFd(
					"new_message.mp3");
			try {
				m.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				// The player keeps its own file descriptor, so the asset descriptor can be closed
				// once the data source is set, or setting it failed.
				descriptor.close();
			}
			// prepare runs synchronously, and its IOException propagates to onPushReceive.
			m.prepare();
			m.setVolume(1f, 1f);
			m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					player.seekTo(0);
					player.start();

				}
			});
			m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
		}
	}

}
