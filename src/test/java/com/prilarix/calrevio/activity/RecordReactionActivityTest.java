/*
 * Two end-to-end flows in which Ann sends Bob a 3000 ms clip and Bob's reaction reaches the server
 * as a response to it. The first opens the chat with no reaction and taps reply to start
 * RecordReactionActivity under the camera, recorder, video and clip shadows. It then replays the
 * message, confirms the send dialog and goes back to the chat. The second opens the chat with a
 * 2000 ms clip already recorded at a path. Both end only once Ann's view of the message lists a
 * response, counted by the responses helper.
 */
package com.prilarix.calrevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.utility.AppParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In a chat, the recipient records a reaction with the front camera while the message
 * plays; once they agree to send it, it is uploaded as a video and shows in the chat. The ended
 * message plays again on play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStart.DeviceCamera.class, AppStart.DeviceRecorder.class, AppStart.DeviceVideo.class,
        AppStart.ClipRetriever.class })
public class RecordReactionActivityTest {

    @Test
    public void aReactionRecordedWhileTheMessagePlaysIsSentAsAVideo() throws Exception {
        AppStart.deviceCameras();
        Flow.Person ann = Flow.signUp("ann");
        Flow.Person bob = Flow.signUp("bob");
        JSONObject row = annSendsBob(ann, bob);
        ChatActivity chat = openChat(row, null);
        Flow.settle();
        chat.findViewById(R.id.rl_view_reply).performClick();
        // Flow.next returns a controller for the screen the chat started, which Flow.back later
        // uses to return to the chat.
        ActivityController<RecordReactionActivity> reaction = Flow.next(chat, RecordReactionActivity.class);
        // Waits for a showing MaterialDialog, which here means the message has played out and the
        // send question is up.
        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("no dialog asked to send the reply", ask instanceof MaterialDialog && ask.isShowing());
        // The message has ended; play shows it again.
        reaction.get().findViewById(R.id.iv_play).performClick();
        // The last entry in AppStart's player list must be in the STARTED state, showing that
        // playback began again.
        Flow.until(() -> AppStart.mediaPlayers().toString().endsWith("STARTED]"));
        assertTrue(AppStart.mediaPlayers().toString(), AppStart.mediaPlayers().toString().endsWith("STARTED]"));
        ((MaterialDialog) ask).getActionButton(DialogAction.POSITIVE).performClick();
        Flow.back(reaction, chat);
        // The closed screen's time labels are no longer updated.
        TextView played = (TextView) reaction.get().findViewById(R.id.currentDurationLabel);
        played.setText("");
        Flow.settle();
        // If the closed screen still updated its label, the settle would write a time back over
        // the emptied text.
        assertEquals("", played.getText().toString());

        // The upload is not awaited by the screen, so the test polls Ann's view of the message
        // until a response is listed.
        Flow.until(() -> responses(ann) > 0);
        JSONObject response = Flow.api("GET", "messages/info/" + row.getString("id"), ann).getJSONObject("data")
                .getJSONArray("responses").getJSONObject(0);
        // The response must come from Bob and point at an uploaded .mp4.
        assertEquals(bob.id, response.getString("user_id"));
        assertTrue(response.getString("media"), response.getString("media").endsWith(".mp4"));
    }

    @Test
    public void aReactionRecordedBeforeTheChatOpensIsSentOnceItLoads() throws Exception {
        Flow.Person ann = Flow.signUp("ann");
        Flow.Person bob = Flow.signUp("bob");
        JSONObject row = annSendsBob(ann, bob);
        File reaction = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reaction.mp4");
        // The reaction is written before the chat exists, so the chat must take it from the bundle
        // path and upload it after loading.
        AppStart.writeClip(reaction, 2000, AppStart.sceneJpeg(640, 480, "reaction"));
        openChat(row, reaction.getPath());
        Flow.until(() -> responses(ann) > 0);
        assertTrue(Flow.api("GET", "messages/info/" + row.getString("id"), ann).getJSONObject("data")
                .getJSONArray("responses").getJSONObject(0).getString("media").endsWith(".mp4"));
    }

    /** Ann sends Bob a clip and Bob logs in; the message's row in Bob's inbox. */
    private static JSONObject annSendsBob(Flow.Person ann, Flow.Person bob) throws Exception {
        AppStart.knowMediaDurations(RuntimeEnvironment.getApplication());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "message.mp4");
        AppStart.writeClip(clip, 3000, AppStart.sceneJpeg(640, 480, "message"));
        Flow.sendMessage(ann, "Watch this", clip, bob);
        Flow.logIn(bob);
        // The first row of Bob's page-1 inbox is Ann's message, the only one sent in the test.
        return Flow.api("GET", "messages/inbox/1", bob).getJSONArray("data").getJSONObject(0);
    }

    /** The chat of that row, opened with a reaction recorded at that path (or none, from the inbox). */
    private static ChatActivity openChat(JSONObject row, String reaction) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppParams.MESSAGE.getKey(), new Messages(row));
        bundle.putString(AppParams.VIDEO_PATH.getKey(), reaction);
        // IS_RECORD is true only when a path is given, so the inbox case with a null path opens
        // the chat with no recorded reaction.
        bundle.putBoolean(AppParams.IS_RECORD.getKey(), reaction != null);
        bundle.putBoolean(AppParams.IS_HIDE_REACTION.getKey(), true);
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra(AppParams.BUNDLE_REPLY.getKey(), bundle)).setup().get();
    }

    // Reads the first row of the person's page-1 inbox, then counts the responses in that
    // message's info.
    private static int responses(Flow.Person p) {
        try {
            JSONObject row = Flow.api("GET", "messages/inbox/1", p).getJSONArray("data").getJSONObject(0);
            return Flow.api("GET", "messages/info/" + row.getString("id"), p).getJSONObject("data")
                    .getJSONArray("responses").length();
        } catch (Exception e) {
            // Any exception, such as a failed request, becomes an AssertionError, so the method
            // declares none and fails the test from inside the polling conditions that call it.
            throw new AssertionError(e);
        }
    }
}
