/*
 * Builds paths under the external storage root for the app's hidden .files tree. Every method
 * reads Environment.getExternalStorageDirectory() on each call and appends a fixed suffix. String
 * results are plain concatenations, and the File results wrap the same text without creating
 * anything on disk, so callers must create a directory before writing into it.
 */
package com.prilarix.calrevio.utility;

import android.os.Environment;

import java.io.File;

public class AppFolders {
	public static final String TAG = "AppFolders";
	/**
	 * The image, audio and video paths repeat FILE_PATH_BASE literally instead of building on it,
	 * so a change to the base must be copied into all four strings.
	 */
	public static final String FILE_PATH_BASE = "/Android/data/com.calrevio.giggle/.files/";
	public static final String IMAGE_FILE_PATH = "/Android/data/com.calrevio.giggle/.files/.images/";
    public static final String AUDIO_FILE_PATH = "/Android/data/com.calrevio.giggle/.files/.audio/";
    public static final String VIDEO_FILE_PATH = "/Android/data/com.calrevio.giggle/.files/.videos/";


    public static final String HIDDEN_FOLDER = ".temp/" ;
    public static final String TEMP_COMIC_FOLDER = "comic_files/" ;
    public static final String USER_IMAGE_FOLDER = ".users/" ;
    public static final String ALBUM_IMAGE_FOLDER = ".album/" ;
    public static final String POST_IMAGE_FOLDER = ".posts/" ;
    public static final String THUMBS = "thumbs";
    /**
     * Points at the same comic_files/ folder, so getFileFolder and getHiddenFileFolder both end in
     * comic_files/.
     */
    public static final String  BASE_PATH =  TEMP_COMIC_FOLDER;
    public static final String  TEMP_COMIC_IMG_NAME =  ".comic_images/";
    public static final String TEMP_IMAGE_FOLDER = ".temp_image/" ;


    public static String getHiddenFolderPath(){
        // Concatenating the File with a String uses File.toString(), giving the same text as the
        // explicit toString() calls in other methods.
        return Environment.getExternalStorageDirectory()+ FILE_PATH_BASE + HIDDEN_FOLDER;
    }

    public static String getUserImageFolder(){
        return  Environment.getExternalStorageDirectory() + FILE_PATH_BASE + USER_IMAGE_FOLDER;
    }

    public static String getAlbumImageFolder(){
        return  Environment.getExternalStorageDirectory() + FILE_PATH_BASE + ALBUM_IMAGE_FOLDER;
    }

    public static String getPostImageFolder(){
        return  Environment.getExternalStorageDirectory() + FILE_PATH_BASE + POST_IMAGE_FOLDER;
    }

	/**
	 * The name is the current time in whole seconds, e.g. 5999 ms becomes 5.jpg, so two calls
	 * within the same second return the same path.
	 */
	public static String getRandomImageFilePath(){

	 return  Environment.getExternalStorageDirectory() .toString()+ IMAGE_FILE_PATH+ System.currentTimeMillis() / 1000+".jpg";
	}

    /**
     * Same second-based naming as getRandomImageFilePath, placed in the .videos folder with a .mp4
     * ending.
     */
    public static String getRandomVideoFilePath(){
        return  Environment.getExternalStorageDirectory()
                .toString()+ VIDEO_FILE_PATH+ System.currentTimeMillis() / 1000+".mp4";
    }

		
	public static String getBasePath(){
	 return  Environment.getExternalStorageDirectory() .toString()+ FILE_PATH_BASE;
	}

    public static File getFileBasePath(){
        return new File( Environment.getExternalStorageDirectory().toString()+ FILE_PATH_BASE);
    }

    public static File getImageFilePath(){
        return new File( Environment.getExternalStorageDirectory().toString()+ IMAGE_FILE_PATH);
    }

    public static String getImagePath(){
        return  Environment.getExternalStorageDirectory() .toString()+ IMAGE_FILE_PATH;
    }

    public static File getAudioFilePath(){
    	return new File( Environment.getExternalStorageDirectory().toString()+ AUDIO_FILE_PATH);
    }

    public static File getVideoFilePath(){
        return new File( Environment.getExternalStorageDirectory().toString()+ VIDEO_FILE_PATH);
    }

    public static String getTempImageFolder(){
        return  Environment.getExternalStorageDirectory() + FILE_PATH_BASE + TEMP_IMAGE_FOLDER;
    }

    /**
     * THUMBS has no trailing slash, so unlike the other folder getters here this path does not end
     * in a separator.
     */
    public static String getUserThumbnailPath(){
        return  Environment.getExternalStorageDirectory() + FILE_PATH_BASE +THUMBS;
    }

    // Comic folder
    public static String getFileFolder(){
        return  Environment.getExternalStorageDirectory() + FILE_PATH_BASE+ BASE_PATH;
    }

    public static String getHiddenFileFolder(){
        return  Environment.getExternalStorageDirectory() + FILE_PATH_BASE + HIDDEN_FOLDER + BASE_PATH ;
    }

    /**
     * Gives the same text as getVideoFilePath, returned as a String instead of a File.
     */
    public static String getVideoStoreLibraryPath(){
        return Environment.getExternalStorageDirectory()
                + VIDEO_FILE_PATH;
    }

}
