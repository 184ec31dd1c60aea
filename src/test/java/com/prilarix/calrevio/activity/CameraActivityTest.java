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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: the camera screen records a clip while the shutter is held and forwards it to compose.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStart.DeviceCamera.class, AppStart.DeviceRecorder.class, AppStart.DeviceVideo.class,
        AppStart.ClipRetriever.class })
public class CameraActivityTest {

    private CameraActivity camera;

    @Before
    public void openTheCamera() throws Exception {
        AppStart.deviceCameras();
        AppStart.knowMediaDurations(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppParams.REPLY.getKey(), false);
        camera = Robolectric.buildActivity(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CameraActivity.class).putExtra(AppParams.BUNDLE_CAMERA.getKey(), bundle)).setup().get();
        Flow.settle();
    }

    @Test
    public void aClipRecordedWhileTheShutterIsHeldGoesToCompose() throws Exception {
        camera.findViewById(R.id.iv_record_camera).performClick();
        AppStart.touch(camera.findViewById(R.id.iv_shutter), 5);
        camera.findViewById(R.id.action_forward).performClick();

        Bundle compose = Flow.next(camera, ComposeActivity.class).get().getIntent()
                .getBundleExtra(AppParams.BUNDLE_COMPOSE.getKey());
        assertEquals(1, compose.getInt(AppParams.TYPE.getKey()));
        File clip = new File(compose.getString(AppParams.IMAGE_PATH.getKey()));
        assertTrue(clip.isFile());
        assertEquals(5000, AppStart.clipDurationMs(clip), 100);
    }

    @Test
    public void forwardBeforeACaptureAsksForOne() {
        camera.findViewById(R.id.action_forward).performClick();
        assertEquals("Please capture first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
