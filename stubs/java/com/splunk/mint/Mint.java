/*
 * Stand-in for Splunk MINT (crash reporting can't be had here). It only logs that a session was
 * asked for; nothing is sent.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("Mint", "stand-in: session requested");
    }
}
