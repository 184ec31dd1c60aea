/*
 * Checks two base activities and several Utility and AppFolders helpers under Robolectric. Two
 * minimal subclasses only call the base onCreate overloads with a title, so their headers are
 * built the same way as on any screen. The second test removes the mobile network info, asks
 * Utility to read a file URI that does not exist, creates two image files one after the other, and
 * compares two forms of the video folder path.
 */
package com.prilarix.calrevio.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.utility.AppFolders;
import com.prilarix.calrevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base screens' headers and the helpers that many screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

    /**
     * Passes itself and a title to the base onCreate, which builds the header views the test looks
     * up.
     */
    public static class Screen extends CalreVioActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, this, "Screen");
        }
    }

    public static class BackScreen extends CalreVioFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, this, "Back");
        }
    }

    @Test
    public void headerButtonsShowTheirImagesAndTheTitleGoesBack() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View left = screen.findViewById(R.id.ui_header_btn_left);
        View right = screen.findViewById(R.id.ui_header_btn_right);
        // Setting only the left image shows the left button and leaves the right one gone. The
        // right button appears only once its own image is set.
        screen.updateLeftBtnImg(R.drawable.ic_launcher);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        screen.updateRightBtnImg(R.drawable.ic_launcher);
        assertEquals(View.VISIBLE, right.getVisibility());

        BackScreen back = Robolectric.buildActivity(BackScreen.class).setup().get();
        // Tapping the back label must finish the activity.
        back.getmTvBack().performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void helpersSurviveNoMobileRadioAnUnopenableUriAndTwoImageFiles() throws Exception {
        Context app = CalreVioApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info registered, isNetworkAvailable must report false.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(Utility.getInstance().isNetworkAvailable(app));

        Uri missing = Uri.fromFile(new File(app.getFilesDir(), "missing.png"));
        // For a missing file, both the byte helper and the Base64 helper return null instead of
        // throwing.
        assertNull(Utility.getInstance().getByteArrayFromUri(app, missing));
        assertNull(Utility.getInstance().getBase64FromUri(app, missing));

        // One byte is written to the first file before the second is requested. The checks show
        // that the second call returns a different file and leaves the first one intact.
        File first = Utility.getInstance().getImageFile();
        FileOutputStream out = new FileOutputStream(first);
        out.write(1);
        out.close();
        File second = Utility.getInstance().getImageFile();
        assertNotEquals(first, second);
        assertEquals(1, first.length());

        // The video file path and the library path string must name the same folder.
        assertEquals(AppFolders.getVideoFilePath(), new File(AppFolders.getVideoStoreLibraryPath()));
    }
}
