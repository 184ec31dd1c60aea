/*
 * Runs the compose screen end to end against the back end through Flow. The setup signs up Ann and
 * two contacts she follows, then puts Ann's logged-in state on the device. Each test reaches
 * compose by taking a photo on a fresh camera screen (composeAPhoto), which waits until the
 * suggested-user list shows exactly contacts.size() rows. Contacts are chosen by clicking those
 * rows in pick, and the results are checked on the server by reading each contact's first inbox
 * page with Flow.api.
 */
package com.prilarix.calrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.utility.AppParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo taken on the camera screen is composed, captioned and sent to contacts the
 * back end lists; and the checks that keep it from going out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStart.DeviceCamera.class, AppStart.DeviceRecorder.class, AppStart.DeviceVideo.class,
        AppStart.ClipRetriever.class })
public class ComposeActivityTest {

    // The sender in every test; her id is compared with each received message's user_id.
    private Flow.Person ann;
    // The tests take row i of the suggested list to be contacts.get(i), as the per-contact inbox
    // checks pair them that way.
    private final List<Flow.Person> contacts = new ArrayList<>();
    // Set by composeAPhoto, so a test can later hand compose's result back to it with Flow.back.
    private CameraActivity camera;
    // Kept because Flow.back needs the controller to take compose through pause, stop and destroy.
    private ActivityController<ComposeActivity> composing;

    @Before
    public void annFollowsTwo() throws Exception {
        AppStart.deviceCameras();
        ann = Flow.signUp("ann");
        // Flow.signUp appends System.nanoTime to each name, so contacts never clash with accounts
        // that earlier tests left on the same back end.
        for (int i = 0; i < 2; i++) {
            contacts.add(Flow.signUp("c" + i));
            Flow.follow(ann, contacts.get(i));
        }
        // Saves Ann's id, token, logged-in flag and her users/info record on the device, so the
        // camera and compose screens act as her without the login screen.
        Flow.logIn(ann);
    }

    @Test
    public void aPhotoGoesWithItsCaptionToTheChosenContacts() throws Exception {
        ComposeActivity compose = composeAPhoto();
        pick(compose, 0, 1);
        ((EditText) compose.findViewById(R.id.et_caption)).setText("Hello");
        compose.findViewById(R.id.iv_send).performClick();
        // Flow.until gives up after 400 rounds (10 s of sleep, 40 s of looper time) without
        // failing, so the inbox checks below are what catch a send that never happened.
        Flow.until(compose::isFinishing);

        for (Flow.Person contact : contacts) {
            JSONObject message = Flow.api("GET", "messages/inbox/1", contact).getJSONArray("data").getJSONObject(0);
            assertEquals(ann.id, message.getString("user_id"));
            assertEquals("Hello", message.getString("caption"));
            // The media name is also the failure message, so a wrong extension shows what the
            // server stored.
            assertTrue(message.getString("media"), message.getString("media").endsWith(".jpg"));
        }
        // Flow.back hands compose's result code and intent to the camera screen, which is expected
        // to finish on receiving it.
        Flow.back(composing, camera);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void noContactMoreThanFiveOrNoCaptionSendsNothing() throws Exception {
        // Adds c2 to c5, making six contacts, so picking every row breaks the five-contact limit.
        for (int i = 2; i < 6; i++) {
            contacts.add(Flow.signUp("c" + i));
            Flow.follow(ann, contacts.get(i));
        }
        ComposeActivity compose = composeAPhoto();
        EditText caption = (EditText) compose.findViewById(R.id.et_caption);
        caption.setText("Hello");
        compose.findViewById(R.id.iv_send).performClick();
        assertEquals("Please select a contact", ShadowToast.getTextOfLatestToast());

        // Six rows picked: the send is refused with the five-contact toast.
        pick(compose, 0, 1, 2, 3, 4, 5);
        compose.findViewById(R.id.iv_send).performClick();
        assertEquals("Select 5 contacts only", ShadowToast.getTextOfLatestToast());

        // Tapping row 5 again unchooses it, leaving five, so the next refusal can come only from
        // the empty caption, shown as a field error rather than a toast.
        pick(compose, 5);
        caption.setText("");
        compose.findViewById(R.id.iv_send).performClick();
        assertEquals("Enter caption", String.valueOf(caption.getError()));

        // After a second of settling, contact 0's empty inbox shows that none of the three refused
        // sends reached the server.
        Flow.settle();
        assertEquals(0, Flow.api("GET", "messages/inbox/1", contacts.get(0)).getJSONArray("data").length());
    }

    @Test
    public void thePhotoOpensFullSizeInThePreview() throws Exception {
        ComposeActivity compose = composeAPhoto();
        compose.findViewById(R.id.iv_image).performClick();
        ShowImageActivity preview = Flow.next(compose, ShowImageActivity.class).get();
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) preview.findViewById(R.id.iv_photo))
                .getDrawable();
        // Checked right after setup with no wait: the preview must already show a bitmap with its
        // progress bar hidden.
        assertTrue(shown instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(android.view.View.GONE, preview.findViewById(R.id.ll_progress_bar).getVisibility());
    }

    @Test
    public void aContactChosenBeforeTheFollowScreenIsUnchosenByATapAfterIt() throws Exception {
        ComposeActivity compose = composeAPhoto();
        pick(compose, 0);
        // The invite button must start FollowActivity; Flow.back closes it at once and returns its
        // result to compose.
        compose.findViewById(R.id.btn_invite).performClick();
        Flow.back(Flow.next(compose, FollowActivity.class), compose);
        // Waits for compose to hide its progress bar again, so the rows are in place before they
        // are tapped.
        Flow.until(() -> compose.findViewById(R.id.ll_progress_bar).getVisibility() == View.GONE);
        // Row 0 was chosen before the follow screen; this second tap unchooses it and row 1 is
        // chosen, so only contact 1 should receive the message.
        pick(compose, 0, 1);
        ((EditText) compose.findViewById(R.id.et_caption)).setText("Hello");
        compose.findViewById(R.id.iv_send).performClick();
        Flow.until(compose::isFinishing);

        assertEquals(0, Flow.api("GET", "messages/inbox/1", contacts.get(0)).getJSONArray("data").length());
        assertEquals(1, Flow.api("GET", "messages/inbox/1", contacts.get(1)).getJSONArray("data").length());
    }

    @Test
    public void aVideoPreviewClosedOtherwiseThanByBackStopsUpdating() throws Exception {
        AppStart.knowMediaDurations(RuntimeEnvironment.getApplication());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview.mp4");
        // A 3000 ms clip written to the cache dir; the player gets it as the first path and an
        // empty second path.
        AppStart.writeClip(clip, 3000, AppStart.sceneJpeg(640, 480, "preview"));
        ActivityController<FbPlayerActivity> player = Robolectric.buildActivity(FbPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FbPlayerActivity.class)
                        .putExtra(AppParams.ACTIVITY_NAME.getKey(), "").putExtra(AppParams.VIDEO_PATH_1.getKey(),
                                clip.getPath()).putExtra(AppParams.VIDEO_PATH_2.getKey(), "")).setup();
        // Waits until one of AppStart's recorded media players reports STARTED, so the label is
        // being updated before the screen closes.
        Flow.until(() -> AppStart.mediaPlayers().toString().contains("STARTED"));
        // Closed through the lifecycle rather than with back; the label is then blanked, and after
        // a second of settling it must still be empty, meaning no update ran after destroy.
        player.pause().stop().destroy();
        TextView played = (TextView) player.get().findViewById(R.id.currentDurationLabel);
        played.setText("");
        Flow.settle();
        assertEquals("", played.getText().toString());
    }

    /** From the inbox's add button: the camera screen, a tap on the shutter, then forward. */
    private ComposeActivity composeAPhoto() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppParams.REPLY.getKey(), false);
        camera = Robolectric.buildActivity(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CameraActivity.class).putExtra(AppParams.BUNDLE_CAMERA.getKey(), bundle)).setup().get();
        Flow.settle();
        // A touch of 0 takes a photo, and forward opens compose with it.
        AppStart.touch(camera.findViewById(R.id.iv_shutter), 0);
        camera.findViewById(R.id.action_forward).performClick();
        composing = Flow.next(camera, ComposeActivity.class);
        ComposeActivity compose = composing.get();
        ListView list = (ListView) compose.findViewById(R.id.lv_suggested_user);
        // Until exits quietly on timeout, so a list that is short or missing shows up later as a
        // failed pick.
        Flow.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == contacts.size());
        return compose;
    }

    /** Taps the contacts' rows, counted from the top of the list. */
    private static void pick(ComposeActivity compose, int... rows) {
        ListView list = (ListView) compose.findViewById(R.id.lv_suggested_user);
        for (int row : rows) {
            // Each click passes a new row view from the adapter, with both position and id set to
            // the row index.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // Runs the work the click posted before the next row is tapped or send is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
