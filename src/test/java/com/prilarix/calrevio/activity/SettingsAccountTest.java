/*
 * Robolectric tests of account jobs for a signed-in user, who starts on the home screen through
 * Accounts.home. Edits and password changes are checked on the server, through Accounts.info or a
 * new log-in, and on the device, through the cached user and the saved password preference. Each
 * of these waits for its screen to finish before checking. The local password checks run on a bare
 * screen with no account. The logout tests cover both dialog answers, the "logedin" flag and where
 * a fresh splash screen goes next.
 */
package com.prilarix.calrevio.activity;

import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrevio.giggle.R;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of a logged-in user's account, from the home screen: edit the profile and change the
 * password (settings), and log out (drawer).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Test
    public void editingTheProfileUpdatesTheServerAndTheCachedUser() throws Exception {
        String[] ann = Accounts.newUserWhoFollowsSomeone();
        SlidingHomeActivity home = Accounts.home(ann);
        // Accounts.tapInSettings is given the settings row id, and the screen it starts is then
        // taken from home by Accounts.startedScreen.
        Accounts.tapInSettings(home, R.id.rl_profile);
        EditProfileActivity edit = Accounts.startedScreen(home, EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Annie Leeds");
        edit.findViewById(R.id.btn_save).performClick();
        // The screen finishing marks the save as done, so the server and the cache are read only
        // after it.
        Accounts.await(edit::isFinishing);
        JSONObject onServer = Accounts.info(ann);
        assertEquals("Annie", onServer.getString("first_name"));
        assertEquals("Leeds", onServer.getString("last_name"));
        User cached = (User) ACache.get(edit).getAsObject("user");
        assertEquals("Annie", cached.getFirst_name());
        assertEquals("Leeds", cached.getLast_name());
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        String[] ann = Accounts.newUserWhoFollowsSomeone();
        SlidingHomeActivity home = Accounts.home(ann);
        Accounts.tapInSettings(home, R.id.rl_pswd);
        ChangePasswordActivity change = Accounts.startedScreen(home, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.et_password)).setText("secret2");
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("secret2");
        change.findViewById(R.id.btn_submit).performClick();
        Accounts.await(change::isFinishing);
        assertEquals("Password updated", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreference.getValue(change, "password"));   // no password kept on the device
        // Logging in with the new password must reach home, which shows the server now holds
        // "secret2".
        assertEquals(SlidingHomeActivity.class.getName(),
                Accounts.startedWhenFinished(Accounts.logIn(ann[2], "secret2")).getComponent().getClassName());
    }

    @Test
    public void passwordChecksStopAChangeBeforeItIsSent() {
        // No account is needed, since every check below fails before any request is made.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText password = (EditText) change.findViewById(R.id.et_password);
        EditText confirm = (EditText) change.findViewById(R.id.et_confirm_password);
        // Each tap fixes one more field, so the errors show the order of the checks: password,
        // then confirmation, then a match ("secret3" against "secret2").
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter password", password.getError().toString());
        password.setText("secret2");
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("Confirm password", confirm.getError().toString());
        confirm.setText("secret3");
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("Passwords do not match", confirm.getError().toString());
        // The screen staying open shows that no change went through.
        assertFalse(change.isFinishing());
    }

    @Test
    public void loggingOutClearsTheLoginSoTheSplashGoesToTheLandingScreen() throws Exception {
        SlidingHomeActivity home = Accounts.home(Accounts.newUserWhoFollowsSomeone());
        home.findViewById(R.id.tv_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LandingScreen.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppPreference.getSavedData(home, "logedin"));
        // A fresh splash after logout: idling the main looper 4 s lets its pending start run, and
        // with the flag cleared it opens the landing screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LandingScreen.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answeringNoToLogOutKeepsTheLogin() throws Exception {
        SlidingHomeActivity home = Accounts.home(Accounts.newUserWhoFollowsSomeone());
        // Clears the intents queued while the home screen came up, so the null check below sees
        // only what the "no" answer started.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.tv_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(AppPreference.getSavedData(home, "logedin"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
