package com.prilarix.calrevio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utils.AQProgressBar;
import com.prilarix.calrevio.utils.AQProgressWheel;

/**
 * Image helpers built on AQuery: message thumbnails with the progress wheel, and local photos.
 */
public class UtilityImage {

    /**
     * A blurred thumbnail is drawn from a copy this many times smaller on each side.
     */
    private static final int BLUR_FACTOR = 16;

    public static AQuery getAqueryInstance(Context context) {
        return new AQuery(context);
    }

    /**
     * Loads a message thumbnail from url into imageView through AQuery's memory and file caches.
     * The invisible progress bar takes AQuery's progress and drives the visible wheel; both are
     * hidden when the load ends. The play icon, if given, is hidden until the image is shown.
     *
     * @param imageView     view that shows the thumbnail
     * @param playIcon      play overlay of a video thumbnail, or null for a still image
     * @param url           address of the thumbnail
     * @param progressBar   bar that AQuery reports progress to
     * @param context       context for AQuery
     * @param preset        bitmap shown while loading, or null
     * @param progressWheel visible wheel mirroring the bar
     * @param notifyLoaded  once the image is shown, tell the screen that waits for it: the reaction
     *                      recorder (UPDATE_REACTION) or else the player (UPDATE_PLAYER)
     * @param isReaction    whether that screen is the reaction recorder
     * @param blur          show the image blurred, for a message the viewer has not answered yet
     */
    public static void fetchThumbnail(ImageView imageView, final ImageView playIcon, String url,
                                      final AQProgressBar progressBar, Context context, Bitmap preset,
                                      AQProgressWheel progressWheel, final boolean notifyLoaded,
                                      final boolean isReaction, final boolean blur) {
        if (playIcon != null) {
            playIcon.setVisibility(View.GONE);
        }
        progressBar.setAqProgressListener(progressWheel);
        // The bar stays invisible itself and passes VISIBLE on to the wheel.
        progressBar.setVisibility(View.VISIBLE);

        BitmapAjaxCallback callback = new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                progressBar.setVisibility(View.GONE);
                // A failed load leaves the view as it was and tells nobody.
                if (bm == null) {
                    return;
                }
                iv.setImageBitmap(blur ? blur(bm) : bm);
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                if (notifyLoaded) {
                    if (isReaction) {
                        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_REACTION,
                                ChangeEvents.UPDATE_REACTION, null);
                    } else {
                        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_PLAYER,
                                ChangeEvents.UPDATE_PLAYER, null);
                    }
                }
            }
        };
        callback.preset(preset);
        new AQuery(context).id(imageView).progress(progressBar).image(url, true, true, 0, 0, callback);
    }

    /**
     * Shrinks the bitmap and scales it back up with filtering, which smooths away its detail. The
     * given bitmap is left untouched, since AQuery's memory cache may hold it.
     */
    private static Bitmap blur(Bitmap bm) {
        int width = Math.max(1, bm.getWidth() / BLUR_FACTOR);
        int height = Math.max(1, bm.getHeight() / BLUR_FACTOR);
        Bitmap small = Bitmap.createScaledBitmap(bm, width, height, true);
        return Bitmap.createScaledBitmap(small, bm.getWidth(), bm.getHeight(), true);
    }

    /**
     * Decodes a local image file at full size, or returns null if it cannot be decoded.
     */
    public static Bitmap getOriginalPhoto(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
