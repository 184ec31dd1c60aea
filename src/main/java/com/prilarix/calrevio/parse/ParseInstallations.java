/*
 * Starts the Parse SDK with the app id and client key from BuildConfiguration and saves the
 * device's current installation. It also keeps the badge count in a static field and mirrors it to
 * the launcher badge and to the installation's "badge" field. setBadgeCount uses the current
 * installation, so initParse is expected to run first.
 */
package com.prilarix.calrevio.parse;

import android.content.Context;

import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.utility.BuildConfiguration;
import com.parse.Parse;
import com.parse.ParseInstallation;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ParseInstallations {

	/**
	 * Holds only the last value passed to setBadgeCount in this process, and is 0 until then.
	 */
	public static int badgeCount;

	public static void initParse(final Context context) {
		Parse.initialize(context, BuildConfiguration.getInstance()
				.getParseAppId(), BuildConfiguration.getInstance()
				.getParseClientKey());
		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();
		installation.saveInBackground();

	}

	public static void setBadgeCount(int count) {
		badgeCount = count;
		ShortcutBadger.with(CalreVioApplication.getAppContext()).count(count);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The count is also stored on the installation and saved in the background.
        installation.put("badge", count);
        installation.saveInBackground();
	}

	public static int getBadgeCount() {
		return badgeCount;
	}
}
