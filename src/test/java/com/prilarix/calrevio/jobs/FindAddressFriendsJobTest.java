/*
 * Drives the contact finder screen against a live back end, with the address book filled through
 * AppStart helpers and accounts created through Backend. The first test opens the screen from the
 * follow screen, checks how many contacts the server matched, follows all of them and invites the
 * one unmatched contact, then confirms each step on the server. The second test checks that a
 * contact's photo stream is closed while the rows are built, and that an invite the server refuses
 * leaves the button ready for another try. Results arrive asynchronously, so each check waits
 * through Backend.waitFor.
 */
package com.prilarix.calrevio.jobs;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.Backend;
import com.prilarix.calrevio.activity.FindAddressFriends;
import com.prilarix.calrevio.activity.FollowActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import java.io.ByteArrayInputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The address book's contacts, found from the follow screen; follow all, invite one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindAddressFriendsJobTest {

    @Test
    public void contactsOnTheServerAreFollowedAndTheOthersInvited() throws Exception {
        Backend.Account me = Backend.register("Ann"), bob = Backend.register("Bob");
        Backend.logIn(me);
        // A nanoTime email that no account uses, so Bob is the only contact the server can match.
        final String cy = "cy" + System.nanoTime() + "@example.org";
        // Entries take the form name:email:phone and are separated by commas. Bob appears twice,
        // once with an upper-case email and once without a phone, yet the labels expect one found
        // contact.
        AppStart.addressBook("Bob Ray:" + bob.email.toUpperCase() + ":555 0101,Bob:" + bob.email
                + ":,Cy Nobody:" + cy + ":555 0199");
        FollowActivity follow = Robolectric.buildActivity(FollowActivity.class).setup().get();
        follow.findViewById(R.id.rl_search_address).performClick();
        // The follow screen's address row starts an activity. The test builds that activity from
        // the started intent instead of naming its class.
        Intent next = shadowOf(follow).getNextStartedActivity();
        final Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        final ListView follows = (ListView) screen.findViewById(R.id.lv_list);
        // The adapter is set only after the server answers, so the count labels are read once it
        // exists.
        Backend.waitFor(() -> follows.getAdapter() != null);
        assertEquals("We found 1 of your contacts", text(screen, R.id.tv_friends_count));
        assertEquals("We found 1 of your contacts", text(screen, R.id.tv_friends_count_invite));

        screen.findViewById(R.id.tv_follow_all).performClick();
        // Follow all runs asynchronously. The following list is polled until it holds exactly one
        // user, and that user is then checked to be Bob.
        Backend.waitFor(() -> ((JSONArray) Backend.call(me, "users/following/" + me.id)).length() == 1);
        JSONArray following = (JSONArray) Backend.call(me, "users/following/" + me.id);
        assertEquals(bob.id, following.getJSONObject(0).getJSONObject("user").getString("id"));

        // Switches to the invite list, where Cy, the contact the server did not match, is expected
        // in the first row.
        screen.findViewById(R.id.ll_invite).performClick();
        final ListView invites = (ListView) screen.findViewById(R.id.lv_invite_list);
        Backend.waitFor(() -> invites.getChildCount() > 0);
        assertEquals("Cy Nobody", text(invites.getChildAt(0), R.id.row_name));
        invites.getChildAt(0).findViewById(R.id.row_invite).performClick();
        // The label changing to Invited is the screen's own result. The check_contacts call, which
        // must come back with Cy marked invited, confirms that the invite reached the server.
        Backend.waitFor(() -> "Invited".equals(text(invites.getChildAt(0), R.id.row_invite)));
        Backend.waitFor(() -> ((JSONArray) Backend.call(me, "users/check_contacts", "lists[0][name]", "Cy",
                "lists[0][email]", cy)).getJSONObject(0).getBoolean("invited"));
    }

    @Test
    public void anInviteTheServerRefusesCanBeSentAgainAndPhotosAreClosed() throws Exception {
        Backend.logIn(Backend.register("Ann"));
        // Empties the address book first, so Dee is the only contact and the invite list has
        // exactly one row.
        AppStart.addressBook("");
        long dee = AppStart.addContact("Dee", "dee@home", "");
        final boolean[] closed = {false};
        // An empty photo stream whose close sets a flag. Registering it under Dee's photo URI lets
        // the test see whether the list code closes the stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dee), "photo"),
                new ByteArrayInputStream(new byte[0]) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });
        final Activity screen = Robolectric.buildActivity(FindAddressFriends.class).setup().get();
        screen.findViewById(R.id.ll_invite).performClick();
        final ListView invites = (ListView) screen.findViewById(R.id.lv_invite_list);
        Backend.waitFor(() -> invites.getChildCount() == 1);
        assertTrue(closed[0]);
        // The server refuses this invite. The test waits for its error text and for the label to
        // return to Invite, then checks that the button is enabled again.
        invites.getChildAt(0).findViewById(R.id.row_invite).performClick();
        Backend.waitFor(() -> Screens.hasText(screen.getWindow().getDecorView(), "Email address is not valid")
                && "Invite".equals(text(invites.getChildAt(0), R.id.row_invite)));
        assertTrue(invites.getChildAt(0).findViewById(R.id.row_invite).isEnabled());
    }

    /**
     * Reads the text of a TextView by id, searching the activity's whole decor view.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }
}
