/*
 * Feeds push payloads to the app through AppStart.deliverPush, or straight to
 * MyParseBroadcastReceiver, and checks the notifications posted, the badge counts saved and the
 * activity each notification opens. PushWorld supplies the people, follows, messages and the
 * shared waitFor. Tests that need no activity in front tear down its logIn controller. started
 * waits for the next activity the application asked for and takes it off the queue, so a test
 * calling it twice gets the first intent and then the second.
 */
package com.prilarix.calrevio.reciever;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.activity.LandingScreen;
import com.prilarix.calrevio.activity.LoginActivity;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.prilarix.calrevio.reciever.PushWorld.app;
import static com.prilarix.calrevio.reciever.PushWorld.shows;
import static com.prilarix.calrevio.reciever.PushWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receiver's branches: where opening a notification leads, what a push posts and counts, and
 * an open chat that a push refreshes in place.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadCastReceiverTest {

    @Test
    public void openingLeadsToTheProfileForAFollowerAndToLogInWhenLoggedOut() throws Exception {
        PushWorld.Person ann = PushWorld.signUp("Ann"), bob = PushWorld.signUp("Bob");
        PushWorld.follow(ann, bob);
        // Logging in and then destroying that home leaves Ann logged in with no activity showing,
        // the state the notification is opened from.
        PushWorld.logIn(ann).pause().stop().destroy();

        AppStart.deliverPush(app(), "{\"alert\":\"Bob follows you\",\"push_type\":\"new_follower\"}");
        waitFor(() -> AppStart.notification(app(), "Bob follows you") != null);
        AppStart.openNotification(app(), "Bob follows you");
        Intent profile = started();
        // The new_follower notification opens ProfileActivity, and the serialized user it carries
        // has Ann's id.
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.id, ((User) profile.getSerializableExtra("user")).getId());

        // With logedin saved as false, the new_message notification must lead to LoginActivity
        // instead.
        AppPreference.saveData(app(), false, "logedin");
        AppStart.deliverPush(app(), PushWorld.push("Bob sent you a message", "1", "new_message", 1));
        waitFor(() -> AppStart.notification(app(), "Bob sent you a message") != null);
        AppStart.openNotification(app(), "Bob sent you a message");
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aPushWithoutAlertOrTitlePostsNothingAndALikeIsNotCounted() throws Exception {
        // A landing screen is left paused and stopped, and the badger_count cache is emptied, so
        // the counts below come only from these two pushes.
        Robolectric.buildActivity(LandingScreen.class).setup().pause().stop();
        ACache.get(app()).remove("badger_count");

        AppStart.deliverPush(app(), "{\"message_id\":\"5\",\"push_type\":\"new_message\",\"badge\":4}");
        AppStart.deliverPush(app(), "{\"title\":\"Liked\",\"message_id\":\"6\",\"push_type\":\"new_like\",\"badge\":9}");
        waitFor(() -> AppStart.notification(app(), "Liked") != null);
        // Only the like, which has a title, is posted: 1 notification in all.
        assertEquals(1, shadowOf(app().getSystemService(android.app.NotificationManager.class)).size());
        Map<String, Integer> counted = new HashMap<>();
        // Message 5 is counted once and the like, message 6, not at all, so the map is just {5=1};
        // badge_count keeps the message's badge 4, not the like's 9.
        counted.put("5", 1);
        assertEquals(counted, ACache.get(app()).getAsObject("badger_count"));
        assertEquals(4, AppPreference.getInt(app(), "badge_count"));
    }

    @Test
    public void anOpenChatShowsAPushedCommentAndNoNotificationIsPosted() throws Exception {
        PushWorld.Person ann = PushWorld.signUp("Ann"), bob = PushWorld.signUp("Bob");
        PushWorld.follow(ann, bob);
        String id = PushWorld.send(bob, ann, "look at this");
        PushWorld.logIn(ann).pause().stop().destroy();
        // Sound is switched off, and the chat is opened with the message id in bundle_reply, the
        // same bundle the profile's alert puts in the intent.
        AppPreference.saveData(app(), false, "sound");
        Bundle reply = new Bundle();
        reply.putString("message_id", id);
        reply.putBoolean("is_hide_reaction", true);
        Activity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app(), ChatActivity.class).putExtra("bundle_reply", reply)).setup().get();
        waitFor(() -> shows(chat, "look at this"));

        PushWorld.comment(bob, id, "still there?");
        AppStart.deliverPush(app(), PushWorld.push("Bob commented", id, "new_message", 1));
        // The pushed comment must appear in the open chat, and a lookup with null text must find
        // no notification posted.
        waitFor(() -> shows(chat, "still there?"));
        assertNull(AppStart.notification(app(), null));
    }

    @Test
    public void theOtherReceiversNotificationOfAResponseOpensItsChat() throws Exception {
        AppPreference.saveData(app(), true, "logedin");
        // The receiver is called directly with the payload under com.parse.Data; the content
        // intent of the notification it posts must lead to the chat for message 7.
        new MyParseBroadcastReceiver().onReceive(app(),
                new Intent().putExtra("com.parse.Data", PushWorld.push("Ann answered", "7", "response_uploaded", 1)));
        Intent chat = shadowOf(AppStart.notification(app(), "Ann answered").contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7", chat.getBundleExtra("bundle_reply").getString("message_id"));
    }

    private static Intent started() {
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it so
        // the next call sees the following start.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
