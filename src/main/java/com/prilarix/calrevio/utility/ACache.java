package com.prilarix.calrevio.utility;

import android.content.Context;

import com.prilarix.calrevio.base.CalreVioApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object cache that keeps Serializable values (such as the logged-in User) under a key, one file
 * per key in the app's cache folder, so they outlive the process. A null context falls back to the
 * application context.
 */
public class ACache {

    private static final String CACHE_FOLDER = "ACache";

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        if (context == null) {
            context = CalreVioApplication.getAppContext();
        }
        return new ACache(new File(context.getCacheDir(), CACHE_FOLDER));
    }

    private File getFile(String key) {
        return new File(mCacheDir, key);
    }

    /**
     * Write failures are only logged, so the value is then simply not cached.
     */
    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            DebugHelper.printException(e);
        }
    }

    /**
     * @return the value stored under the key, or null if there is none or it can't be read
     */
    public Object getAsObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            DebugHelper.printException(e);
            return null;
        }
    }

    public boolean remove(String key) {
        return getFile(key).delete();
    }
}
