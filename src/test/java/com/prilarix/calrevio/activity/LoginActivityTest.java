/*
 * Robolectric tests of LoginActivity, driven through the Accounts helpers that create accounts and
 * start a log-in with a given address and password. A successful log-in is checked by the screen
 * started once the log-in screen finishes, the saved "logedin" flag and the user cached in ACache.
 * Refused or malformed log-ins are checked by the error text put on an input field.
 */
package com.prilarix.calrevio.activity;

import android.widget.EditText;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in against the back end; the user goes home, or to "Follow & Invite People" while they
 * follow nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void aUserWhoFollowsSomeoneLogsInAndGoesHome() throws Exception {
        // The returned array holds the user's id at index 0, compared with the cached user below,
        // and the log-in address at index 2.
        String[] ann = Accounts.newUserWhoFollowsSomeone();
        LoginActivity login = Accounts.logIn(ann[2], Accounts.PASSWORD);
        assertEquals(SlidingHomeActivity.class.getName(),
                Accounts.startedWhenFinished(login).getComponent().getClassName());
        assertTrue(AppPreference.getSavedData(login, "logedin"));
        // The signed-in user is kept in ACache under "user", and its id must match the new
        // account's.
        assertEquals(ann[0], ((User) ACache.get(login).getAsObject("user")).getId());
        assertEquals("", AppPreference.getValue(login, "password"));   // no password kept on the device
    }

    @Test
    public void aUserWhoFollowsNobodyIsSentToFindPeople() throws Exception {
        LoginActivity login = Accounts.logIn(Accounts.newUser()[2], Accounts.PASSWORD);
        assertEquals(FollowActivity.class.getName(),
                Accounts.startedWhenFinished(login).getComponent().getClassName());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() throws Exception {
        LoginActivity login = Accounts.logIn(Accounts.newUser()[2], "not-" + Accounts.PASSWORD);
        EditText email = (EditText) login.findViewById(R.id.et_email);
        // The refusal text comes back from the server, so the test waits for the error to appear
        // instead of reading it at once.
        Accounts.await(() -> email.getError() != null);
        assertEquals("Wrong password", email.getError().toString());
        // The flag is read through the application context, and a refused log-in must leave it
        // unset.
        assertFalse(AppPreference.getSavedData(RuntimeEnvironment.getApplication(), "logedin"));
    }

    @Test
    public void fieldChecksStopALoginBeforeItIsSent() {
        // "ann@example" fails the email check on the screen itself, and an empty password fails
        // the password check; the null checks below show that neither screen went on to another.
        LoginActivity badEmail = Accounts.logIn("ann@example", Accounts.PASSWORD);
        assertEquals("Enter valid email address",
                ((EditText) badEmail.findViewById(R.id.et_email)).getError().toString());
        LoginActivity noPassword = Accounts.logIn("ann@example.com", "");
        assertEquals("Enter password",
                ((EditText) noPassword.findViewById(R.id.et_password)).getError().toString());
        assertNull(shadowOf(badEmail).getNextStartedActivity());
        assertNull(shadowOf(noPassword).getNextStartedActivity());
    }
}
