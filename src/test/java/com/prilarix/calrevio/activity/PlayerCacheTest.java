/*
 * Seeds the AQuery cache with a clip under the file that AQUtility maps a message's media URL to,
 * puts an empty ".tmp" file beside it, then opens PlayerActivity on that URL. The test passes only
 * if the cache file was replaced by the full download before playback. The first player reports
 * 3000 ms and STARTED, the file's bytes read as 3000 ms, and the ".tmp" file is gone.
 */
package com.prilarix.calrevio.activity;

import android.content.Intent;
import android.os.Looper;

import com.androidquery.util.AQUtility;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.utility.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The player's cache rule: a cached video with a leftover ".tmp" beside it is a partial download, fetched again. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCacheTest {

    @Test
    public void aPartialDownloadIsDiscardedAndFetchedAgain() throws Exception {
        AppStart.knowMediaDurations(RuntimeEnvironment.getApplication());
        TwoUsers data = new TwoUsers(1);
        String url = data.inbox(data.bob, 1).getJSONObject(1).getString("media_url");
        File cached = AQUtility.getCacheFile(CalreVioApplication.getAQCacheDir(), url);
        cached.getParentFile().mkdirs();
        // The seeded clip is built with 1000 rather than the 3000 ms asserted below, so those
        // checks pass only after a fresh download.
        Files.write(cached.toPath(), TwoUsers.mp4(1000));
        File partial = new File(cached.getPath() + ".tmp");
        // An empty file is enough, because only the presence of the ".tmp" file marks the download
        // as partial.
        Files.write(partial.toPath(), new byte[0]);
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(AppParams.VIDEO_PATH_1.getKey(), url).putExtra(AppParams.VIDEO_PATH_2.getKey(), "");
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        // Polls for at most 100 rounds: each sleeps 100 ms of real time for the download and idles
        // the main looper 100 ms so posted callbacks run, about 10 s in all.
        for (int i = 0; i < 100 && AppStart.mediaPlayers().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(cached.getPath() + " (3000 ms): STARTED", AppStart.mediaPlayers().get(0));
        assertEquals(3000, AppStart.durationMs(Files.readAllBytes(cached.toPath())));
        assertFalse(partial.exists());
    }
}
