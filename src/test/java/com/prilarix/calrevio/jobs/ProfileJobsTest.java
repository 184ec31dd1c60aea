/*
 * Drives the signed-in user's own profile through Robolectric against the Backend test server.
 * Setup registers two accounts, has Bob follow Ann and gives Ann a message thread with Bob, logs
 * Ann in and opens the profile from the home drawer. Each test then taps rows, tabs and follow
 * buttons on that one decor view. It waits, through Backend.waitFor, until both the screen and the
 * server's following list agree. Two tests break requests: one points the shared
 * BuildConfiguration at another address, the other overwrites the saved auth key; both put the old
 * value back.
 */
package com.prilarix.calrevio.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.Backend;
import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.activity.ProfileViewActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the own profile (drawer "Profile"): the alerts with their count, a message opened
 * from one, a follow back (undone when the network is down); the followers and following tabs kept
 * in step.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Ann is the logged-in user whose profile is shown; Bob is the follower whose follow and
     * response make up her alerts.
     */
    private Backend.Account me, bob;
    private SlidingHomeActivity home;
    private View page;

    @Before
    public void aFollowerWhoAnsweredMyMessage() throws Exception {
        me = Backend.register("Ann");
        bob = Backend.register("Bob");
        Backend.follow(bob, me);
        Backend.post(me, bob, "hello " + bob.username);
        Backend.logIn(me);
        // Setup runs the full create, start and resume lifecycle and then taps the drawer's
        // profile entry; the profile content appears later, hence the wait for the alert list
        // before any test reads it.
        home = Robolectric.buildActivity(SlidingHomeActivity.class).setup().get();
        home.findViewById(R.id.tv_profile).performClick();
        // Tests search the whole decor view rather than one fragment, so any view id on the
        // profile is reachable from page.
        page = home.getWindow().getDecorView();
        Backend.waitFor(() -> page.findViewById(R.id.lv_alerts) != null);
    }

    @Test
    public void alertsShowTheirCountOpenTheMessageAndFollowBack() throws Exception {
        // The alerts view may wrap its ListView, so Screens.list digs the actual list out of it.
        final ListView alerts = Screens.list(page.findViewById(R.id.lv_alerts));
        // Two rows are expected, one for the follow and one for the response, and the header count
        // must read the same 2.
        Backend.waitFor(() -> alerts.getChildCount() == 2 && "2".equals(Screens.text(page, R.id.tv_alert_count)));
        View answered = Screens.row(alerts, bob.username + " responded to your message");
        // Clicking through the list rather than the row fires the item click listener, which is
        // what asks for the chat.
        alerts.performItemClick(answered, alerts.getPositionForView(answered), 0);
        // getNextStartedActivity takes the intent the home asked for off the queue; the chat
        // itself is never built.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Bundle reply = chat.getBundleExtra("bundle_reply");
        // The thread id is read from the server, as the first entry of Ann's inbox page 1, so the
        // intent must carry that exact message id.
        String thread = ((JSONArray) Backend.call(me, "messages/inbox/1")).getJSONObject(0).getString("id");
        assertEquals(thread, reply.getString("message_id"));

        View follower = Screens.row(alerts, bob.username + " started following you");
        // Ann does not follow Bob yet, so his row offers Follow; after the tap, success is judged
        // on the server, where Ann's following list must hold exactly 1 entry.
        assertEquals("Follow", Screens.text(follower, R.id.row_follow_unfollow));
        follower.findViewById(R.id.row_follow_unfollow).performClick();
        Backend.waitFor(() -> ((JSONArray) Backend.call(me, "users/following/" + me.id)).length() == 1);
    }

    @Test
    public void offlineAFollowBackIsUndoneAndTheAlertsStopLoading() throws Exception {
        final ListView alerts = Screens.list(page.findViewById(R.id.lv_alerts));
        Backend.waitFor(() -> alerts.getChildCount() == 2);
        View follower = Screens.row(alerts, bob.username + " started following you");
        // BuildConfiguration is shared across the app, so the real address is saved first and
        // restored in finally, even when an assertion fails, keeping later tests on the working
        // server.
        String server = ReflectionHelpers.getField(BuildConfiguration.getInstance(), "serverUrl");
        // A loopback address on port 1 is used so that the follow request fails; the button must
        // then read Follow again.
        ReflectionHelpers.setField(BuildConfiguration.getInstance(), "serverUrl", "http://127.0.0.1:1");
        try {
            follower.findViewById(R.id.row_follow_unfollow).performClick();
            Backend.waitFor(() -> "Follow".equals(Screens.text(follower, R.id.row_follow_unfollow)));

            // A second, fresh home screen loads the profile while requests fail: loading must end
            // with the progress bar gone and the alert list visible.
            SlidingHomeActivity again = Robolectric.buildActivity(SlidingHomeActivity.class).setup().get();
            again.findViewById(R.id.tv_profile).performClick();
            View profile = again.getWindow().getDecorView();
            Backend.waitFor(() -> profile.findViewById(R.id.ll_progress_bar_alert).getVisibility() == View.GONE
                    && profile.findViewById(R.id.lv_alerts).getVisibility() == View.VISIBLE);
        } finally {
            ReflectionHelpers.setField(BuildConfiguration.getInstance(), "serverUrl", server);
        }
    }

    /** The profile screen of its own (nothing starts it yet): each tab header shows its tab. */
    @Test
    public void theProfileViewShowsTheTabTapped() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        // Each row of the table holds a tab's header to tap, the label that must become selected
        // and the content view that must become visible; the loop walks following, followers, then
        // posts.
        int[][] tabs = {{R.id.ll_following, R.id.tv_following, R.id.ll_following_view},
                {R.id.ll_followers, R.id.tv_followers, R.id.ll_followers_view}, {R.id.ll_post, R.id.tv_post, R.id.ll_post_view}};
        for (int[] tab : tabs) {
            profile.findViewById(tab[0]).performClick();
            assertTrue(profile.findViewById(tab[1]).isSelected());
            assertEquals(View.VISIBLE, profile.findViewById(tab[2]).getVisibility());
        }
    }

    @Test
    public void followingBackFromTheFollowersTabShowsInTheFollowingTab() throws Exception {
        page.findViewById(R.id.ll_followers).performClick();
        // The followers tab shows Bob as its single row, since setup made him follow Ann.
        final ListView followers = (ListView) page.findViewById(R.id.lv_followers);
        Backend.waitFor(() -> followers.getChildCount() == 1);
        followers.getChildAt(0).findViewById(R.id.row_follow).performClick();
        // The follow back flips the row button to Unfollow; the following tab must then show Bob
        // with the same label, so both lists are checked to update together.
        Backend.waitFor(() -> "Unfollow".equals(Screens.text(followers.getChildAt(0), R.id.row_follow)));
        page.findViewById(R.id.ll_following).performClick();
        final ListView following = (ListView) page.findViewById(R.id.lv_following);
        Backend.waitFor(() -> following.getChildCount() == 1
                && "Unfollow".equals(Screens.text(following.getChildAt(0), R.id.row_follow)));
        following.getChildAt(0).findViewById(R.id.row_follow).performClick();
        // Unfollowing from the following tab is checked on the server first (0 followed accounts),
        // then the followers tab row must have switched back to Follow.
        Backend.waitFor(() -> ((JSONArray) Backend.call(me, "users/following/" + me.id)).length() == 0);
        page.findViewById(R.id.ll_followers).performClick();
        Backend.waitFor(() -> "Follow".equals(Screens.text(followers.getChildAt(0), R.id.row_follow)));
    }

    @Test
    public void followsTheServerRefusesAreTurnedBackInBothTabs() throws Exception {
        page.findViewById(R.id.ll_followers).performClick();
        final ListView followers = (ListView) page.findViewById(R.id.lv_followers);
        Backend.waitFor(() -> followers.getChildCount() == 1);
        // First refusal: a follow from the followers tab while Ann follows nobody, so the row must
        // fall back to Follow.
        refused(followers, "Follow");
        // Backend.follow makes Ann follow Bob on the server directly, so the following tab gets
        // one row whose button reads Unfollow for the second refusal.
        Backend.follow(me, bob);
        page.findViewById(R.id.ll_following).performClick();
        final ListView following = (ListView) page.findViewById(R.id.lv_following);
        Backend.waitFor(() -> following.getChildCount() == 1);
        refused(following, "Unfollow");
    }

    /** Taps the first row's follow button after the session has ended; the row shows {@code shown} again. */
    private void refused(ListView list, String shown) throws Exception {
        // Overwrites the saved auth key (value first, key name second) so the server rejects the
        // next request with its invalid-authentication error.
        AppPreference.saveValue(home, "ended", "X-API-AUTHKEY");
        list.getChildAt(0).findViewById(R.id.row_follow).performClick();
        // The error text on the page and the restored button label are awaited together, so the
        // check passes only after the failed request has been handled.
        Backend.waitFor(() -> Screens.hasText(page, "Invalid authentication")
                && shown.equals(Screens.text(list.getChildAt(0), R.id.row_follow)));
        // Putting Ann's real key back lets later steps authenticate again.
        AppPreference.saveValue(home, me.key, "X-API-AUTHKEY");
    }
}
