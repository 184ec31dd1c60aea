package com.prilarix.calrevio.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers shared by the screens: keyboard, input checks, time labels, local images and
 * profile picture addresses.
 */
public class AppUtil {

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A null email is not valid.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Age label for a server time in epoch seconds, e.g. "Just now", "5m ago" or a date after a
     * week.
     */
    public static String getTimeEstimations(long epochSeconds) {
        return DateTimeUtil.getTimeAgotimeStamp(epochSeconds * DateTimeUtil.SECOND);
    }

    /**
     * Writes the bitmap as a JPEG named fileName into folder, creating the folder if needed.
     *
     * @param bitmap  the image; null when a caller could not take a video frame
     * @param context not needed to write the file
     * @return the path of the written file, or null if there was no bitmap or it could not be
     *         written
     */
    public static String saveImage(Bitmap bitmap, String folder, String fileName, Context context) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            DebugHelper.printException(e);
            return null;
        }
    }

    /**
     * Decodes a local image no smaller than the screen needs, subsampled by a power of two, and
     * turned upright when its EXIF orientation says it was taken rotated (gallery and camera
     * photos). Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeAdjustedFileHD(String path) {
        int degrees = getExifRotation(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Compare the picture as it will stand with the screen.
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        boolean sideways = degrees == 90 || degrees == 270;
        int width = sideways ? options.outHeight : options.outWidth;
        int height = sideways ? options.outWidth : options.outHeight;
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= screen.widthPixels
                && height / (sampleSize * 2) >= screen.heightPixels) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Clockwise turn in degrees that the file's EXIF orientation asks for; 0 when it has none or
     * cannot be read.
     */
    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            DebugHelper.printException(e);
            return 0;
        }
    }

    /**
     * Facebook's public profile picture of the user with this Facebook id.
     */
    public static String createUserFBImagUrl(String fbuid) {
        return "https://graph.facebook.com/" + fbuid + "/picture?type=large";
    }
}
