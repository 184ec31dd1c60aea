/*
 * Tests that a push handed to the app through AppStart.deliverPush behaves according to what the
 * app shows at that moment. Each test signs up two fresh people through PushWorld, makes a real
 * message on the back end, and logs in through the log-in screen. It then delivers a push JSON
 * built by PushWorld.push and waits on the app's views, cache and preferences. With the inbox on
 * screen, the new message appears and a sound player starts. With the home screen destroyed, a
 * notification is posted, the badge counts are set, and opening the notification leads through the
 * inbox into the chat.
 */
package com.prilarix.calrevio.reciever;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrevio.giggle.R;
import com.parse.ParseInstallation;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.superlistview.SuperListview;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;

import static com.prilarix.calrevio.reciever.PushWorld.app;
import static com.prilarix.calrevio.reciever.PushWorld.push;
import static com.prilarix.calrevio.reciever.PushWorld.shows;
import static com.prilarix.calrevio.reciever.PushWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push reaches the receiver the manifest registers, as Parse's push service delivers it;
 * with the inbox shown it refreshes it, with the app left it posts a notification that counts the
 * badge and opens the inbox, whence the message's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void aPushedMessageAppearsInTheShownInboxWithTheSound() throws Exception {
        // Called before any player exists, so players the push creates report the durations that
        // the assertion below requires to be at least 1 ms.
        AppStart.knowMediaDurations(app());
        PushWorld.Person ann = PushWorld.signUp("Ann"), bob = PushWorld.signUp("Bob");
        PushWorld.follow(ann, bob);
        // An earlier message makes the inbox non-empty, so the first wait shows the list has
        // loaded before the push arrives.
        PushWorld.send(bob, ann, "an older one");
        Activity home = PushWorld.logIn(ann).get();
        waitFor(() -> shows(home, "an older one"));

        String id = PushWorld.send(bob, ann, "just sent");
        AppStart.deliverPush(app(), push("Bob sent you a message", id, "new_message", 1));
        waitFor(() -> shows(home, "just sent"));
        // A null title asks for whatever notification is posted; the shown inbox must refresh in
        // place instead.
        assertNull(AppStart.notification(app(), null));
        long sound;
        // The asset's start offset identifies which descriptor a media player was given, so the
        // regex below can tie a STARTED player to this sound file.
        try (AssetFileDescriptor fd = app().getAssets().openFd("new_message.mp3")) {
            sound = fd.getStartOffset();
        }
        assertTrue(AppStart.mediaPlayers().toString(), AppStart.mediaPlayers().stream()
                .anyMatch(p -> p.matches("descriptor \\d+ at " + sound + " \\([1-9]\\d* ms\\): STARTED")));
    }

    @Test
    public void aPushAfterLeavingPostsANotificationThatCountsTheBadgeAndOpensTheInbox() throws Exception {
        PushWorld.Person ann = PushWorld.signUp("Ann"), bob = PushWorld.signUp("Bob");
        PushWorld.follow(ann, bob);
        String id = PushWorld.send(bob, ann, "are you there?");
        ActivityController<SlidingHomeActivity> home = PushWorld.logIn(ann);
        // Sound is turned off before leaving, so this test only checks the notification and the
        // badges.
        AppPreference.saveData(app(), false, "sound");
        home.pause().stop().destroy();

        AppStart.deliverPush(app(), push("Bob sent you a message", id, "new_message", 1));
        // Both pushes name the same thread; with badges 1 and then 2, the expected map holds {id:
        // 2}, not 3, so each thread's count is replaced rather than added.
        AppStart.deliverPush(app(), push("Bob sent you a message", id, "new_message", 2));
        waitFor(() -> AppStart.notification(app(), "Bob sent you a message") != null);
        assertEquals(Collections.singletonMap(id, 2), ACache.get(app()).getAsObject("badger_count"));
        assertEquals(2, AppPreference.getInt(app(), "badge_count"));
        assertEquals(2, ParseInstallation.getCurrentInstallation().getInt("badge"));
        assertEquals(2, AppStart.launcherBadge(app()));

        AppStart.openNotification(app(), null);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SlidingHomeActivity.class.getName(), started.getComponent().getClassName());
        Activity inbox = Robolectric.buildActivity(SlidingHomeActivity.class, started).setup().get();
        waitFor(() -> shows(inbox, "are you there?"));
        // The list is the last child of the SuperListview's swipe-to-refresh layout; row 0 is the
        // only conversation, so tapping it starts the chat.
        ViewGroup swipe = ((SuperListview) inbox.findViewById(R.id.lv_messages)).getSwipeToRefresh();
        ((ListView) swipe.getChildAt(swipe.getChildCount() - 1)).performItemClick(null, 0, 0);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(chat, "are you there?"));
        // Opening the chat must leave the per-thread badge map empty.
        assertEquals(new HashMap<String, Integer>(), ACache.get(app()).getAsObject("badger_count"));
    }
}
