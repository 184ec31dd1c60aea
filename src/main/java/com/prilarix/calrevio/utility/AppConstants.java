/*
 * Holds app-wide constants: key strings, form question type names, date patterns, drawable
 * defaults, timeouts, fragment IDs and tags, and message texts, grouped partly in nested classes
 * and the MESSAGE_KEYS enum. Nearly everything is static final and read by name. The plain static
 * fields beside the footer-tab values are mutable and act as process-wide shared state, so what a
 * reader sees depends on which code last assigned them.
 */
package com.prilarix.calrevio.utility;

import com.calrevio.giggle.R;

public class AppConstants {
    public static final String ADMOBS_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String TWITTER_APP_ID = "YOUR_TWITTER_APP_ID";
    public static final String TWITTER_APP_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_APP_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public static final String PREF_KEY = "user_prefrances";
    public static final String TIME_FOR_CACHE = "timeforcache";
    public static final String KEY_USER = "user";
    public static final String KEY_IS_LOGDIN = "logedin";
    public static final String KEY_UNREAD_NOTIFICATION = "unreadnotification";

    public static final String KEY_USER_ID = "userid";
    public static final String KEY_USER_NAME = "name";
    public static final String KEY_USER_THUMBNAIL = "thumbnail";
    public static final String KEY_USER_EMAIL = "email";
    public static final String KEY_USER_AUTH_KEY = "authkey";
    public static final String KEY_USER_AUTOPLAY = "auto_play";
    public static final String KEY_USER_FB_ID = "fbuserid";
    public static final String KEY_USER_UNAME = "uname";
    public static final String KEY_USER_FNAME = "userfname";
    public static final String KEY_USER_LNAME = "userlname";
    public static final String KEY_USER_AVATAR_URL = "avatar_url";
    public static final String KEY_USER_AURL = "avatar";
    public static final String KEY_USER_PASSWORD = "password";
    public static final String KEY_IS_USER_PRIVATE = "isuserprivate";
    public static final String KEY_POST_AUTO_PLAY = "postautoplay";

    public static final String KEY_PUSH_ENABLED = "pushEnabled";
    public static final String KEY_X_API_AUTHKEY = "X-API-AUTHKEY";
    public static final String KEY_X_API_AUTHID = "X-API-AUTHID";
    public static final String KEY_FB_ID = "facebookId";
    public static final String KEY_FB_DETAILS = "facebook_details";
    public static final String KEY_FITER_OPTION = "filter_option";
    public static final String FILE_PREFIX = "temp-";



    //INFLATE FORM
    public static final String KEY_QUESTION_TEXTFIELD = "text";
    public static final String KEY_QUESTION_TEXTAREA = "textarea";
    public static final String KEY_QUESTION_RADIO = "radio";
    public static final String KEY_QUESTION_CHECKBOX = "checkbox";
    public static final String KEY_QUESTION_SELECT = "select";


    /**
     * Resource IDs from the generated R class; of the five default-image constants here, only
     * DEFULT_USER_IMG_BACKGOUND points at transparent_backgound, and the other four use
     * grey_backgound.
     */
    public static final int DEFULT_IMAGE_USER_PROFILE = R.drawable.grey_backgound;
    public static final int TIME_TO_REMOVE_CACHE = 86400;//one day sec


    public static final String BACK_SLASH= "/";
    /**
     * In Java date pattern letters, HH is the hour 0-23 and a adds the AM/PM marker, with the date
     * following as day-month-year.
     */
    public static final String DATE_FORMAT_SYCN="HH:mm:ss a dd-MM-yyyy";
    /**
     * Same field layout as java.util.Date.toString() (day name, month name, day, time, zone,
     * year), so text produced that way can be parsed back with this pattern.
     */
    public static final String DATE_DB_FORMAT="EEE MMM d HH:mm:ss zzz yyyy";
    /**
     * Day/month/year first, then hour 0-23, minutes and the AM/PM marker.
     */
    public static final String DATE_FOR_PULL="dd/MM/yyyy HH:mm a";
    /**
     * The quoted T is a literal separator and SSS adds milliseconds; no zone field is present, so
     * parsing and formatting fall back on the formatter's own time zone.
     */
    public static final String DATE_FORMAT="yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String ALLOW_SENDING="allow_sending";

    public static final int FIRST_NEGATIVE_INTEGER = -1;
    public static final int LIST_HEADING_VARIABLE = -5;
    public static final int SMALL_IMG_HEIGHT  = 250;
    public static final int SMALL_IMG_WIDTH  = 190;
    public static final int IMAGE_CORNER_ROUND_AMOUNT  = 4;
    public static final int DEFAULT_DOWNLOAD_LIMIT = 2;
    public static final int DEFAULT_DOWNLOAD_LIMIT_FOR_WAITING = 8;

    public static final String USER_IMGE_TYPE_PNG= ".png";
    public static final String USER_IMGE_TYPE_JPG= ".jpg";
    /**
     * Differs from FILE_PREFIX only by an underscore instead of a hyphen, so a name built with one
     * prefix does not match a check for the other.
     */
    public static final String TEMP_FILE_NAME_PREFIX= "temp_";
    public static final String SMALL_ICON_PREFIX= "small_";
    public static final String VIDEO_FORMAT= ".mp4";
    public final static int DEFULT_USER_IMG_FORGROND = R.drawable.grey_backgound;
    public final static int DEFULT_VIDEO_FORGOUND = R.drawable.grey_backgound;
    public final static int DEFULT_USER_IMG_BACKGOUND = R.drawable.transparent_backgound;
    public final static int DEFULT_VIDEO_BACKGROUND = R.drawable.grey_backgound;

    /**
     * These fields are not final, so any code can reassign them and every reader gets the last
     * value written; FOOTER_TAB_SELECTED starts at -1, outside the 0-2 range of the three tab
     * indexes below.
     */
    public static int FOOTER_TAB_SELECTED = -1;
    public static int FOOTER_TAB_POSTS = 0;
    public static int FOOTER_TAB_SEARCH = 1;
    public static int FOOTER_TAB_NOTIFY = 2;
    public static int NUMBER_TO_CALL_LOAD_MORE = 2;
    public static boolean IS_POSTS_REFRESH = false;
    public static String CURRENT_USER_ID = "";

    public static final int CONNECTION_TIMEOUT2 = 10000;
    /**
     * SOCKET_TIMEOUT is the largest of the four timeouts, CONNECTION_TIMEOUT next, both far above
     * NETWORK_TIME_OUT and CONNECTION_TIMEOUT2.
     */
    public static final int CONNECTION_TIMEOUT = 400000;
    public static final int SOCKET_TIMEOUT = 450000;
    public static final int NETWORK_TIME_OUT = 30000;
    public static final String FONT_PATH =  "fonts/Franchise-Bold.ttf";

    /**
     * Each constant carries its key string, read with getKey; for example DIALOG_HEADER.getKey()
     * returns "title".
     */
    public enum MESSAGE_KEYS{
        DIALOG_BODY("body"),
        DIALOG_HEADER("title"),
        MESSAGE_BUNDLE("budle")
        ;

        private MESSAGE_KEYS(String action) {
            _message_key = action;
        }

        public String getKey() {
            return this._message_key;
        }

        /**
         * The empty-string initializer runs before the constructor body, which then assigns the
         * passed key, so every constant ends up with the string given in its declaration.
         */
        private String _message_key = "";
    }

    public static final long SPLASH_DISPLAY_TIME  = 500;

    public static class Prefs {
        public static final String SESSION_NAME = "WhyAppSession";
    }

    /**
     * Unique int IDs 1 to 17, one per fragment name; nothing ties a number to a fragment except
     * callers comparing these values.
     */
    public static class FragmentsIdConstants {
        public static final int DETAILS_FRAGMENT_ID = 1;
        public static final int EDIT_ACCOUNT_FRAGMENT_ID = 2;
        public static final int FEEDS_FRAGMENT_ID = 3;
        public static final int HASH_DETAILS_FRAGMENT_ID = 4;
        public static final int LISTING_DETAILS_FRAGMENT_ID = 5;
        public static final int ME_FRAGMENT_ID = 6;
        public static final int MUSIC_FRAGMENT_ID = 7;
        public static final int NOTIFICATION_FRAGMENT_ID = 8;
        public static final int NOTIFICATION_SETTING_FRAGMENT_ID = 9;
        public static final int NOTIFICATIONS_FRAGMENT_ID = 10;
        public static final int POST_DETAIL_FRAGMENT_ID = 11;
        public static final int POSTS_FRAGMENT_ID = 12;
        public static final int SEARCH_FRAGMENT_ID = 13;
        public static final int SETTINGS_NOTIFICATION_FRAGMENT_ID = 14;
        public static final int TEST_FRAGMENT_ID = 15;
        public static final int PROFILE_SETTING_FRAGMENT_ID = 16;
        public static final int PROFILE_EDIT_ACCOUNT_FRAGMENT_ID = 17;

    }

    /**
     * Each tag string equals its own field name. The fifteen tags match the names of IDs 1 to 15
     * in FragmentsIdConstants; PROFILE_SETTING and PROFILE_EDIT_ACCOUNT have IDs but no tag here.
     */
    public static class NavigationConstants {
        public static final String DETAILS_FRAGMENT_TAG = "DETAILS_FRAGMENT_TAG";
        public static final String EDIT_ACCOUNT_FRAGMENT_TAG = "EDIT_ACCOUNT_FRAGMENT_TAG";
        public static final String FEEDS_FRAGMENT_TAG = "FEEDS_FRAGMENT_TAG";
        public static final String HASH_DETAILS_FRAGMENT_TAG = "HASH_DETAILS_FRAGMENT_TAG";
        public static final String LISTING_DETAILS_FRAGMENT_TAG = "LISTING_DETAILS_FRAGMENT_TAG";
        public static final String ME_FRAGMENT_TAG = "ME_FRAGMENT_TAG";
        public static final String MUSIC_FRAGMENT_TAG = "MUSIC_FRAGMENT_TAG";
        public static final String NOTIFICATION_FRAGMENT_TAG = "NOTIFICATION_FRAGMENT_TAG";
        public static final String NOTIFICATION_SETTING_FRAGMENT_TAG = "NOTIFICATION_SETTING_FRAGMENT_TAG";
        public static final String NOTIFICATIONS_FRAGMENT_TAG = "NOTIFICATIONS_FRAGMENT_TAG";
        public static final String POST_DETAIL_FRAGMENT_TAG = "POST_DETAIL_FRAGMENT_TAG";
        public static final String POSTS_FRAGMENT_TAG = "POSTS_FRAGMENT_TAG";
        public static final String SEARCH_FRAGMENT_TAG = "SEARCH_FRAGMENT_TAG";
        public static final String SETTINGS_NOTIFICATION_FRAGMENT_TAG = "SETTINGS_NOTIFICATION_FRAGMENT_TAG";
        public static final String TEST_FRAGMENT_TAG = "TEST_FRAGMENT_TAG";

    }


    /**
     * Inside AppConstants the simple name Error refers to this nested class rather than
     * java.lang.Error. ERR_TIME_OUT_EXCEPTION keeps a trailing space, so text appended to it
     * starts one space after.
     */
    public static class Error {
        public static final String ERR_TIME_OUT_EXCEPTION = "Oops, Please try again ";
        public static final String ERR_NOT_FOUND = "Oops, Not found response.";

    }


}
