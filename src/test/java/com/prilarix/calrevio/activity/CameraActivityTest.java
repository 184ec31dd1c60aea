/*
 * Drives the camera screen under Robolectric with AppStart's camera, recorder, video and
 * clip-retriever shadows, and checks what it hands to the compose screen. Each test starts from
 * the screen that openTheCamera builds, then acts through view clicks and timed shutter touches.
 * Flow.next builds the compose activity from the intent the camera started, and the test reads the
 * nested BUNDLE_COMPOSE bundle by AppParams keys for the capture's type, file path and gallery
 * flag.
 */
package com.prilarix.calrevio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.utility.AppParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen records a clip while the shutter is held and forwards it to compose.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStart.DeviceCamera.class, AppStart.DeviceRecorder.class, AppStart.DeviceVideo.class,
        AppStart.ClipRetriever.class })
public class CameraActivityTest {

    // Kept so pickFromGallery can pass the gallery's answer back to this same activity instance.
    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;

    @Before
    public void openTheCamera() throws Exception {
        // Set up before the activity is built, because setup() runs onCreate through onResume at
        // once.
        AppStart.deviceCameras();
        AppStart.knowMediaDurations(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        // The camera reads its options from a bundle nested under BUNDLE_CAMERA; here only REPLY
        // is set, to false.
        bundle.putBoolean(AppParams.REPLY.getKey(), false);
        controller = Robolectric.buildActivity(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CameraActivity.class).putExtra(AppParams.BUNDLE_CAMERA.getKey(), bundle)).setup();
        camera = controller.get();
        // Flow.settle runs ten rounds of a 25 ms sleep plus 100 ms of looper time, so work the
        // camera posted while opening has run before a test taps anything.
        Flow.settle();
    }

    @Test
    public void aClipRecordedWhileTheShutterIsHeldGoesToCompose() throws Exception {
        // Switches to recording before the shutter is held; afterAPhotoTheShutterStillRecordsAClip
        // repeats this same step after a photo.
        camera.findViewById(R.id.iv_record_camera).performClick();
        AppStart.touch(camera.findViewById(R.id.iv_shutter), 5);
        camera.findViewById(R.id.action_forward).performClick();

        Bundle compose = Flow.next(camera, ComposeActivity.class).get().getIntent()
                .getBundleExtra(AppParams.BUNDLE_COMPOSE.getKey());
        assertEquals(1, compose.getInt(AppParams.TYPE.getKey()));
        File clip = new File(compose.getString(AppParams.IMAGE_PATH.getKey()));
        assertTrue(clip.isFile());
        // The touch above was given 5, so the clip must last 5000 ms, give or take 100.
        assertEquals(5000, AppStart.clipDurationMs(clip), 100);
    }

    @Test
    public void afterAPhotoTheShutterStillRecordsAClip() throws Exception {
        // A touch of 0 is the quick tap that composeAPhoto also uses for a photo; the clip test
        // then runs on this same screen.
        AppStart.touch(camera.findViewById(R.id.iv_shutter), 0);
        aClipRecordedWhileTheShutterIsHeldGoesToCompose();
    }

    @Test
    public void aGalleryVideoOverTenSecondsIsRefusedAndOneOfEightGoesToCompose() {
        // The choice string goes to AppStart.answerOtherApp as the gallery's reply: 12 s is over
        // the 10 s limit, so a toast appears and no screen starts, while 8 s passes.
        pickFromGallery("video:12");
        assertEquals("Please select a video of max 10 seconds.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());

        pickFromGallery("video:8");
        Bundle compose = Flow.next(camera, ComposeActivity.class).get().getIntent()
                .getBundleExtra(AppParams.BUNDLE_COMPOSE.getKey());
        assertEquals(1, compose.getInt(AppParams.TYPE.getKey()));
        assertTrue(compose.getBoolean(AppParams.FROM_GALLERY.getKey()));
        assertEquals(8000, AppStart.clipDurationMs(new File(compose.getString(AppParams.IMAGE_PATH.getKey()))), 100);
    }

    /** Taps the gallery button and answers the pick it starts as the device's gallery would. */
    private void pickFromGallery(String choice) {
        camera.findViewById(R.id.iv_gallery).performClick();
        // The for-result record supplies the request code to answer with, and the next line checks
        // that the started intent was a pick.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, shadowOf(camera).getNextStartedActivity().getAction());
        AppStart.answerOtherApp(controller, pick.intent, pick.requestCode, choice);
    }

    @Test
    public void forwardBeforeACaptureAsksForOne() {
        // With nothing captured yet, forward only shows a toast and starts nothing.
        camera.findViewById(R.id.action_forward).performClick();
        assertEquals("Please capture first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
