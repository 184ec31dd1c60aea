/*
 * Checks the start-up work that Robolectric runs before the test, through the Application declared
 * in the manifest. That work exposes the app context, reads configuration, initialises Parse so
 * that an installation id exists, and creates the app's folders on external storage.
 */
package com.prilarix.calrevio.base;

import android.os.Environment;

import com.parse.ParseInstallation;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * App start-up. Robolectric creates the manifest's Application, as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public class CalreVioApplicationTest {

    @Test
    public void startUpReadsConfigInitialisesParseAndMakesTheAppFolders() {
        assertNotNull(CalreVioApplication.getAppContext());
        // Expects the Parse app id exactly as the configuration supplies it.
        assertEquals("YOUR_PARSE_APP_ID", BuildConfiguration.getInstance().getParseAppId());
        assertNotNull(ParseInstallation.getCurrentInstallation().getInstallationId());
        // The hidden .images folder and the thumbs folder sit under the package's external data
        // folder. .images is also the cache folder the application reports.
        File files = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.calrevio.giggle/.files");
        assertTrue(new File(files, ".images").isDirectory());
        assertTrue(new File(files, "thumbs").isDirectory());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "CalreVio").isDirectory());
        assertEquals(new File(files, ".images"), CalreVioApplication.getAQCacheDir());
    }
}
