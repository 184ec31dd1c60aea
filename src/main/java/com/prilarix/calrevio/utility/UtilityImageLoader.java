package com.prilarix.calrevio.utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.calrevio.giggle.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prilarix.calrevio.ui.CircleBitmapDisplayer;

/**
 * Image display through Universal Image Loader, which CalreVioApplication initialises. Images are
 * kept in its memory and disc caches.
 */
public class UtilityImageLoader {

    private static final DisplayImageOptions PLAIN_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private static final DisplayImageOptions ROUNDED_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.user_place_holder)
            .showImageForEmptyUri(R.drawable.user_place_holder)
            .showImageOnFail(R.drawable.user_place_holder)
            .displayer(new CircleBitmapDisplayer(Color.TRANSPARENT, 0))
            .build();

    /**
     * Shows the image as loaded, with the progress view shown while it loads and hidden once the
     * load completes, fails or is cancelled.
     *
     * @param progress view shown during the load, or null for none
     */
    public static void showImageWithProgressBar(ImageView imageView, String url, final View progress) {
        ImageLoader.getInstance().displayImage(url, imageView, PLAIN_OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(progress, true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgress(progress, false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(progress, false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(progress, false);
            }
        });
    }

    private static void showProgress(View progress, boolean show) {
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a user picture cropped to a circle, with no ring around it. The user placeholder shows
     * while loading, for a null or empty url and when the load fails.
     */
    public static void showRoundedImageWithNoBackground(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, ROUNDED_OPTIONS);
    }
}
