/*
 * Stateless helpers behind one shared instance: a connectivity check, typefaces loaded from font
 * assets, uniquely named PNG paths, bitmaps of bounded size decoded from content URIs, PNG and
 * Base64 encoding, and rotation by EXIF orientation. The URI decoders open their own streams
 * through the context's ContentResolver, and getBase64FromUri builds on getByteArrayFromUri.
 * adjustOrientation is static and needs no instance.
 */
package com.prilarix.calrevio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utility.DebugHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class Utility {
	
	private static Utility _instance;
	
	private Utility() {
	}
	
	public static Utility getInstance() {
		
		if (_instance == null) {
			
			_instance = new Utility();
			
		}
		
		return _instance;
		
	}
	
	/**
	 * Returns false whenever airplane mode is on, even when a connection is reported. This assumes
	 * Wi-Fi NetworkInfo is never null; mobile is null on a device with no mobile radio.
	 */
	public boolean isNetworkAvailable(Context appContext) {
		boolean isNetworkAvailable = false;
		
		ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileData = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wiMax = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		// A nonzero value means airplane mode is on; an absent setting reads as 0.
		int value = Settings.System.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		
		boolean isAirplanMode = false;
		
		if (value != 0) {
			isAirplanMode = true;
		}
		
		// Any one of Wi-Fi, mobile or WiMAX being connected is enough; the null checks allow for
		// devices without the mobile or WiMAX radio.
		if (wifi.isConnected() || (mobileData != null && mobileData.isConnected()) || (wiMax != null && wiMax.isConnected())) {
			isNetworkAvailable = true;
		}
		
		if (!isNetworkAvailable || isAirplanMode) {
			isNetworkAvailable = false;
		}
		
		if (!isNetworkAvailable && appContext instanceof Activity) {
			
			((Activity) appContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
			
		}
		
		return isNetworkAvailable;
		
	}
	
	public void setHVFont(Context context, TextView textView) {
		
		// The font file is loaded from the assets root anew on each call; the HV and Roboto
		// methods differ only in file name and view type.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "hv.ttf"));
		
	}
	
	public void setHVFont(Context context, Button btn) {
		
		btn.setTypeface(Typeface.createFromAsset(context.getAssets(), "hv.ttf"));
		
	}
	
	public void setRobotoRegularFont(Context context, TextView textView) {
		
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
		
	}
	
	public void setRobotoCondensedFont(Context context, Button btn) {
		
		btn.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf"));
		
	}
	
	public void setRobotoCondensedFont(Context context, TextView tv) {
		tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf"));
		
	}
	
	public File getImageFile() {
		// The name uses System.nanoTime(), so each call gets its own path. Any existing file with
		// that name is replaced by an empty one.
		String file_path = AppFolders.getBasePath() + System.nanoTime() + ".png";
		
		File file = new File(file_path);
		
		if (file.exists()) {
			file.delete();
			file = new File(file_path);
		}
		
		try {
			
			// Creates the empty file on disk; a failure is only logged, and the File is returned
			// anyway.
			file.createNewFile();
			
		} catch (IOException e) {
			
			DebugHelper.printException(e);
		}
		
		return file;
		
	}
	
	/**
	 * Builds the same kind of path as getImageFile but creates no file.
	 */
	public String getImageFilePath() {
		return AppFolders.getBasePath() + System.nanoTime() + ".png";
	}
	
	public Bitmap getBitmapFromURI(Context mContext, Uri selectedImage) {
		Bitmap bitmap = null;
		
		try {
			InputStream inputStream = mContext.getContentResolver().openInputStream(selectedImage);
			
			// Decode a downsampled image, then scale it to a fixed size
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at reduced resolution to save memory before the fixed resize below.
			options.inSampleSize = 3;
			Bitmap sampledBitmap = BitmapFactory.decodeStream(inputStream, null, options);
			
			// Stretches to exactly 400x265 and ignores aspect ratio, so a 3000x4000 portrait
			// becomes a 400x265 landscape.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, 400, 265, false);
			
			if (scaledBitmap.getWidth() > 800) {
				scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 800, scaledBitmap.getHeight(), false);
			}
			
			if (scaledBitmap.getHeight() > 600) {
				scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.getWidth(), 600, false);
			}
			
			bitmap = scaledBitmap;
			
			inputStream.close();
			
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
		}
		
		// Null when the URI can't be opened or read.
		return bitmap;
		
	}
	
	public Bitmap getHDBitmapFromURI(Context mContext, Uri selectedImage) {
		Bitmap bitmap = null;
		
		try {
			InputStream inputStream = mContext.getContentResolver().openInputStream(selectedImage);
			
			BitmapFactory.Options bitmapTempOption = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth and outHeight and allocates
			// no pixels.
			bitmapTempOption.inJustDecodeBounds = true;
			
			BitmapFactory.decodeStream(inputStream, null, bitmapTempOption);
			int width_tmp = bitmapTempOption.outWidth, height_tmp = bitmapTempOption.outHeight;
			int scale = 1;
			// Halves until another halving would drop either side below 300. For 4000x3000 the
			// steps give 2000x1500, 1000x750 and 500x375, so scale is 8 and the image decodes near
			// 500x375; for 500x400, scale stays 1.
			while (true) {
				if ((width_tmp / 2 < 300) || (height_tmp / 2 < 300))
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			
			// decode image with the computed sample size
			BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
			bitmapOption.inSampleSize = scale;
			
			inputStream.close();
			
			// An OutOfMemoryError or any other Error during the second decode is logged and leaves
			// the result null.
			try {
				// The first pass consumed the stream, so it is reopened for the real decode.
				inputStream = mContext.getContentResolver().openInputStream(selectedImage);
				bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOption);
				inputStream.close();
				
			} catch (OutOfMemoryError e) {
				
				DebugHelper.printError(e);
			}
			
			catch (Error e) {
				DebugHelper.printError(e);
				
			}
			
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
		}
		
		return bitmap;
		
	}
	
	public Bitmap getGalleryBitmapFromURI(Context mContext, Uri selectedImage) {
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 3;
		
		try {
			// Decodes at full resolution, then stretches the result to a fixed 400x265; the result
			// is null if the URI can't be opened.
			bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage));
			bitmap = Bitmap.createScaledBitmap(bitmap, 400, 265, false);
			
		} catch (FileNotFoundException e) {
			
		}
		
		return bitmap;
	}
	
	public byte[] getByteArrayFromUri(Context mContext, Uri selectedImage) {
		Bitmap bitmap = null;
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 3;
		
		try {
			bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage));
			// The same fixed 400x265 resize as the gallery decoder, applied before PNG
			// compression.
			bitmap = Bitmap.createScaledBitmap(bitmap, 400, 265, false);
			
		} catch (FileNotFoundException e) {
			// The URI could not be opened: there is nothing to compress.
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	public String getBase64FromUri(Context mContext, Uri selectedImage) {
		// Base64.DEFAULT inserts line breaks into the output. Null when the URI
		// could not be opened.
		byte[] bytes = getByteArrayFromUri(mContext, selectedImage);
		return bytes != null ? Base64.encodeToString(bytes, Base64.DEFAULT) : null;
		
	}
	
	public String getBase64FromBitmap(Context mContext, Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Encodes the bitmap at its current size, unlike getBase64FromUri, which resizes to
		// 400x265 first.
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
		
	}
	
	// Rotates the bitmap by 90 degrees when the EXIF orientation of the file
	// says so, and returns the resulting bitmap
	public static Bitmap adjustOrientation(Bitmap bmp, URI _uri) {
		
		Bitmap bitmap = null;
		
		try {
			// The EXIF data is read from the URI's path as a file path, so the URI must point at a
			// local file.
			ExifInterface exif = new ExifInterface(_uri.getPath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			Matrix matrix = new Matrix();
			// Only ORIENTATION_ROTATE_90 is handled. Other values copy the bitmap unrotated, and an
			// I/O failure returns null.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			}
			
			bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		
		return bitmap;
		
	}
	
}
