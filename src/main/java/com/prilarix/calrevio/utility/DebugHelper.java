package com.prilarix.calrevio.utility;

import android.util.Log;

/**
 * Logs caught exceptions and errors, so a failure that the code swallows still leaves a trace.
 */
public class DebugHelper {

    private static final String TAG = "CalreVio";

    public static void printException(Exception e) {
        Log.e(TAG, "Exception", e);
    }

    public static void printException(String tag, Exception e) {
        Log.e(tag, "Exception", e);
    }

    public static void printError(Error e) {
        Log.e(TAG, "Error", e);
    }

    public static void trackException(String tag, Exception e) {
        Log.e(tag, "Tracked exception", e);
    }
}
