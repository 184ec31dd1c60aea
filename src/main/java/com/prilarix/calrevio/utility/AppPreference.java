package com.prilarix.calrevio.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilarix.calrevio.base.CalreVioApplication;

/**
 * Static helpers over the app's shared preferences file (AppConstants.PREF_KEY). Save methods take
 * (context, value, key) and getters (context, key). A null context falls back to the application
 * context, since some screens call these before their own context is set.
 */
public class AppPreference {

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            context = CalreVioApplication.getAppContext();
        }
        return context.getSharedPreferences(AppConstants.PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void saveValue(Context context, String value, String key) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * @return the stored text, or "" when nothing is stored under the key
     */
    public static String getValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveData(Context context, boolean value, String key) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * @return the stored flag, or false when nothing is stored under the key
     */
    public static boolean getSavedData(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveInt(Context context, int value, String key) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }
}
