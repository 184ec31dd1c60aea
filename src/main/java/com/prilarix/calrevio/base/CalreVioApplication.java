package com.prilarix.calrevio.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.crashlytics.android.Crashlytics;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.BuildConfiguration;
import com.prilarix.calrevio.utility.DebugHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.splunk.mint.Mint;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Locale;

/**
 * Holds static app-wide handles. getAppContext() and getAppResources() are valid only after
 * onCreate has run.
 */
public class CalreVioApplication extends Application {

    public static String TAG = "CalreVio Application";

    public static Context context;

    private static File cacheDir;

    private static CalreVioApplication instance;

    private static Geocoder gc;

    private static final String[] SCAN_TYPES = {"image/jpeg", "video/mp4"};
    @Override
    public void onCreate() {
        super.onCreate();


        // Set first, because the Parse init and AppSession calls below rely on getAppContext().
        instance = this;
        context = getApplicationContext();

        cacheDir = AppFolders.getImageFilePath();


        initParse();

        Fabric.with(this, new Crashlytics());

        Mint.initAndStartSession(context, "YOUR_MINT_API_KEY");


        try {

            // Memory and disc caches are each capped at 50 * 1024 * 1024 = 52,428,800 bytes.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).memoryCache(new WeakMemoryCache())
                    .memoryCacheSize(50 * 1024 * 1024)
                    .discCache(new UnlimitedDiscCache(cacheDir))
                    .discCacheSize(50 * 1024 * 1024).build();

            ImageLoader.getInstance().init(config);

            // Image Loader
            File cacheDir = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/Android/data/com.calrevio.giggle/.files/.images/");

            // This local cacheDir shadows the static field and points at the external .images
            // folder.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // Sets the AQuery cache to AppFolders' path, the same external .images folder that the
            // next line sets again.
            initAqueryCacheLocation();
            AQUtility.setCacheDir(cacheDir);

            /* Create app files directory */
            File dir = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/Android/data/com.calrevio.giggle/.files/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
                /* Create Thumb Directory */
            File dirThumbs = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/Android/data/com.calrevio.giggle/.files/thumbs");
            if (!dirThumbs.exists()) {
                dirThumbs.mkdirs();
            }
                /* Create album folder inside DCIM */
            File dirCamera = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "CalreVio");
            // The scan runs only when the DCIM folder is first created, so it shows up in the
            // gallery.
            if (!dirCamera.exists()) {
                dirCamera.mkdirs();
                MediaScannerConnection.scanFile(this, new String[]{
                                Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM).getAbsolutePath()
                                        + "/CalreVio"}, SCAN_TYPES,
                        null);
            }
        } catch (Exception e) {
            // Any storage or cache failure above is only logged, so startup continues with
            // whatever was set up.
            DebugHelper.printException(TAG, e);
        }

    }

    private void initAqueryCacheLocation() {

        // Set the cache
        cacheDir = AppFolders.getImageFilePath();
        AQUtility.setCacheDir(cacheDir);

        // This configures the maximum simultaneous http connections
        // while running in this JVM. The actual connections are managed
        // by the underlying default thread pool.
        AjaxCallback.setNetworkLimit(8);
        // This configures the maximum number of cached items to keep in memory
        // cache. (not the memory cache itself)
        BitmapAjaxCallback.setIconCacheLimit(20);
        // This configures the maximum number of bitmaps to keep in memory cache.
        // The actual memory used depends on image size and config.
        BitmapAjaxCallback.setCacheLimit(160);
        // This configures the maximum number of pixels that can be cached. The actual
        // memory size depends on image config.
        BitmapAjaxCallback.setPixelLimit(400 * 400);
        // This configures the absolute maximum size limit for a single image.
        BitmapAjaxCallback.setMaxPixelLimit(8000000);
    }

    public void initParse() {
        try {

            // The device's ANDROID_ID is stored on the Parse installation as "androidId".
            String android_id = Settings.Secure.getString(CalreVioApplication.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Parse.initialize(this, BuildConfiguration.getInstance()
                    .getParseAppId(), BuildConfiguration.getInstance()
                    .getParseClientKey());
            ParseInstallation.getCurrentInstallation().put(
                    "androidId", android_id);
            ParseInstallation.getCurrentInstallation().saveInBackground();

        } catch (Exception ex) {
            // A Parse failure is only logged and does not stop app startup.
            DebugHelper.printException(ex);
        }
    }

    /**
     * This method returns the AQuery cache folder
     *
     * @return cache directory
     */
    public static File getAQCacheDir() {
        // Returns the path set by onCreate and initAqueryCacheLocation: AppFolders' external
        // .images folder, where AQuery caches.
        return cacheDir;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    /**
     * Created lazily on first use with the default locale of that moment. Later locale changes are
     * not picked up.
     */
    public static Geocoder getGeoCoder() {
        if (gc == null)
            gc = new Geocoder(instance, Locale.getDefault());
        return gc;
    }

}
