/*
 * Stand-in for Fabric's SDK entry point (the crash-reporting and analytics service can't be had
 * here). It only logs which kits the app starts; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "stand-in: started " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
