/*
 * Before each test, registers Ann and Bob on a live back end and logs in as Ann, then checks edge
 * cases of the feed, user search and alerts screens. Screens helpers find rows by their text, and
 * Backend.waitFor polls until a condition holds. type sets a search field, then idles the main
 * looper a second so the delayed search runs.
 */
package com.prilarix.calrevio.jobs;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.Backend;
import com.prilarix.calrevio.activity.SearchUserActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the feed, search and alert jobs rest on: the server's refusal is shown and the optimistic
 * count kept; one's own row is "Self" and follows nobody; no match and an emptied field; an alert
 * about a new follower opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class JobRulesTest {

    private Backend.Account me, bob;

    @Before
    public void people() throws Exception {
        me = Backend.register("Ann");
        bob = Backend.register("Bob");
        Backend.logIn(me);
    }

    @Test
    public void aLikeTheServerRefusesShowsItsMessageAndKeepsTheCount() throws Exception {
        // Bob posts to Ann. The post is deleted on the server after its row is on screen, so the
        // like below targets a post that no longer exists.
        String feedId = Backend.post(bob, me, "gone " + bob.username);
        final SlidingHomeActivity home = Screens.feed();
        View row = Screens.row(Screens.list(home.findViewById(R.id.lv_feeds)), "gone " + bob.username);
        Backend.call(bob, "messages/delete_feed", "feed_id", feedId);
        row.findViewById(R.id.rl_likes).performClick();
        Backend.waitFor(() -> Screens.hasText(home.getWindow().getDecorView(), "Post not found"));
        // After the refusal, the row still reads 1 LIKES: the count raised on tap is kept.
        assertEquals("1 LIKES", Screens.text(row, R.id.tv_likes));
    }

    @Test
    public void searchShowsOwnRowAsSelfNoMatchAndThePromptWhenEmptied() throws Exception {
        Activity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        EditText field = (EditText) search.findViewById(R.id.et_newpost_search);
        final ListView results = (ListView) search.findViewById(R.id.ui_candies_list);
        type(field, me.username);
        // Searching one's own username gives one row labelled Self. Tapping it must follow nobody,
        // which the last assertion checks.
        Backend.waitFor(() -> results.getChildCount() == 1);
        View self = results.getChildAt(0);
        assertEquals("Self", Screens.text(self, R.id.row_follow));
        self.findViewById(R.id.row_follow).performClick();
        // A nanoTime string matches no user. The wait also requires the loading view to be gone,
        // so the message is not read while a search is still running.
        type(field, "zz" + System.nanoTime());
        Backend.waitFor(() -> Screens.hasText(search.getWindow().getDecorView(), "No Results Found.")
                && search.findViewById(R.id.ui_center_loading).getVisibility() == View.GONE);
        // Clearing the field must restore the search prompt in the no-result label.
        type(field, "");
        assertEquals(search.getString(R.string.search_friends), Screens.text(search.getWindow().getDecorView(), R.id.tv_no_result_found));
        assertEquals(0, ((JSONArray) Backend.call(me, "users/following/" + me.id)).length());
    }

    @Test
    public void anAlertAboutANewFollowerOpensNothing() throws Exception {
        // Bob following Ann creates the alert that the profile tab lists.
        Backend.follow(bob, me);
        SlidingHomeActivity home = Robolectric.buildActivity(SlidingHomeActivity.class).setup().get();
        home.findViewById(R.id.tv_profile).performClick();
        final View page = home.getWindow().getDecorView();
        Backend.waitFor(() -> page.findViewById(R.id.lv_alerts) != null
                && Screens.list(page.findViewById(R.id.lv_alerts)).getChildCount() == 1);
        ListView alerts = Screens.list(page.findViewById(R.id.lv_alerts));
        // Drains every activity started so far, so the final null check sees only what the alert
        // click starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            continue; // the follow screen a user who follows nobody gets on top of home
        }
        // Clicking the new-follower alert must start no activity.
        alerts.performItemClick(alerts.getChildAt(0), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
