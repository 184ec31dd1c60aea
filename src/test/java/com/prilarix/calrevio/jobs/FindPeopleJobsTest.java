/*
 * Runs the follow screen that a freshly registered user sees, against a live back end. Setup
 * registers Bob and then Ann, logs in as Ann and builds FollowActivity. Each test then taps
 * through the screen and uses Backend.waitFor until the server or the list catches up. The tests
 * cover following a suggestion until Skip appears, a follow refused because of a bad key,
 * returning from a finder without leaving, searching by name, and the friends finder with no
 * session.
 */
package com.prilarix.calrevio.jobs;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.Backend;
import com.prilarix.calrevio.activity.FollowActivity;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.AppPreference;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The follow screen a new user gets (suggested users, Skip once they follow
 * someone), search by name from it, and the Facebook friends screen without a Facebook session.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleJobsTest {

    private Backend.Account me, bob;
    private FollowActivity follow;

    @Before
    public void aNewUserOnTheFollowScreen() throws Exception {
        bob = Backend.register("Bob");
        me = Backend.register("Ann");
        Backend.logIn(me);
        follow = Robolectric.buildActivity(FollowActivity.class).setup().get();
    }

    @Test
    public void suggestedUsersAreFollowedAndThenSkipped() throws Exception {
        final ListView suggested = (ListView) follow.findViewById(R.id.lv_suggested_user);
        Backend.waitFor(() -> suggested.getChildCount() > 0);
        // Skip stays hidden until the user follows someone, so it must not be showing before the
        // first follow.
        assertFalse(skipShown());
        View first = suggested.getChildAt(0);
        first.findViewById(R.id.row_follow).performClick();
        // Waits on the server's following list, not the row label, and then waits for the action
        // bar to show Skip.
        Backend.waitFor(() -> ((JSONArray) Backend.call(me, "users/following/" + me.id)).length() == 1);
        Backend.waitFor(this::skipShown);
        // Skip must finish the screen with RESULT_OK.
        follow.findViewById(R.id.menu_skip).performClick();
        assertTrue(follow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(follow).getResultCode());
    }

    @Test
    public void aFollowTheServerRefusesIsTurnedBack() throws Exception {
        final ListView suggested = (ListView) follow.findViewById(R.id.lv_suggested_user);
        Backend.waitFor(() -> suggested.getChildCount() > 0);
        // Overwrites the stored key so the next follow is refused. The row must then show the
        // refusal message and return to Follow.
        AppPreference.saveValue(follow, "ended", "X-API-AUTHKEY");
        suggested.getChildAt(0).findViewById(R.id.row_follow).performClick();
        Backend.waitFor(() -> Screens.hasText(follow.getWindow().getDecorView(), "Invalid authentication")
                && "Follow".equals(Screens.text(suggested.getChildAt(0), R.id.row_follow)));
    }

    @Test
    public void backFromAFinderStaysOnTheFollowScreen() throws Exception {
        follow.findViewById(R.id.rl_search_email).performClick();
        // Feeds a cancelled result from the started finder back to the follow screen, which must
        // stay open.
        shadowOf(follow).receiveResult(shadowOf(follow).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(follow.isFinishing());
    }

    /** Skip, as the action bar shows it. */
    private boolean skipShown() {
        // The menu item may have no view yet, so null counts as hidden. isShown also requires
        // every parent view to be visible.
        View skip = follow.findViewById(R.id.menu_skip);
        return skip != null && skip.isShown();
    }

    @Test
    public void searchFindsAUserByName() throws Exception {
        follow.findViewById(R.id.rl_search_email).performClick();
        Activity search = Screens.next(follow);
        ((EditText) search.findViewById(R.id.et_newpost_search)).setText(bob.username);
        // Idles the main looper for a second so the search field's delayed query runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ListView results = (ListView) search.findViewById(R.id.ui_candies_list);
        Backend.waitFor(() -> results.getChildCount() == 1);
        assertNotNull(Screens.row(results, "Bob Test"));
        final ListView suggested = (ListView) follow.findViewById(R.id.lv_suggested_user);
        Backend.waitFor(() -> suggested.getChildCount() > 0);
        // Records the first suggestion, so the test can check that following Bob from search
        // leaves the top of the suggestions list unchanged.
        String first = ((User) suggested.getItemAtPosition(0)).getId();
        Screens.row(results, "Bob Test").findViewById(R.id.row_follow).performClick();
        // The label turns to Unfollow once the server accepts the follow.
        Backend.waitFor(() -> "Unfollow".equals(Screens.text(Screens.row(results, "Bob Test"), R.id.row_follow)));
        assertEquals(first, ((User) suggested.getItemAtPosition(0)).getId());
    }

    @Test
    public void facebookFriendsSayThereAreNone() throws Exception {
        // No login session for that service exists here, so the finder must show its none-found
        // message.
        follow.findViewById(R.id.rl_search_fb).performClick();
        Activity facebook = Screens.next(follow);
        Backend.waitFor(() -> Screens.hasText(facebook.getWindow().getDecorView(), "No Facebook friends found"));
    }
}
