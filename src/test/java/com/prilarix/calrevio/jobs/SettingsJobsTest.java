/*
 * Opens Settings from the home drawer as a freshly registered, logged-in user and toggles each
 * option through its confirmation dialog. The yes helper takes the newest dialog, taps the view
 * reading Yes and waits for the dialog to close, so each toggle is finished before the next tap or
 * assertion. Results are read where each option keeps its state: the Parse installation's user_id
 * field, the sound preference, and the toast for clearing the cache.
 */
package com.prilarix.calrevio.jobs;

import android.app.Dialog;
import android.view.View;

import com.calrevio.giggle.R;
import com.parse.ParseInstallation;
import com.prilarix.calrevio.Backend;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.utility.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the drawer's Settings: push on and off (the Parse installation), sound on and off,
 * clearing the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Backend.Account me;
    private View settings;

    @Before
    public void settings() throws Exception {
        me = Backend.register("Ann");
        Backend.logIn(me);
        SlidingHomeActivity home = Robolectric.buildActivity(SlidingHomeActivity.class).setup().get();
        home.findViewById(R.id.tv_settings).performClick();
        settings = home.getWindow().getDecorView();
        // The settings content arrives after the drawer tap, so the push row is awaited before any
        // test uses the page.
        Backend.waitFor(() -> settings.findViewById(R.id.rl_push) != null);
    }

    @Test
    public void pushIsTurnedOnAndOff() throws Exception {
        // Removing user_id first fixes the starting state, so the first confirmed toggle must
        // store Ann's id and the second must remove it.
        ParseInstallation.getCurrentInstallation().remove("user_id");
        settings.findViewById(R.id.rl_push).performClick();
        yes();
        assertEquals(me.id, ParseInstallation.getCurrentInstallation().getString("user_id"));
        settings.findViewById(R.id.rl_push).performClick();
        yes();
        assertNull(ParseInstallation.getCurrentInstallation().getString("user_id"));
    }

    @Test
    public void soundIsTurnedOnAndOff() throws Exception {
        // No sound preference is set beforehand, so the test relies on a new user's sound starting
        // off: the first confirmed tap saves true, the second false.
        settings.findViewById(R.id.rl_sound).performClick();
        yes();
        assertTrue(AppPreference.getSavedData(RuntimeEnvironment.getApplication(), "sound"));
        settings.findViewById(R.id.rl_sound).performClick();
        yes();
        assertFalse(AppPreference.getSavedData(RuntimeEnvironment.getApplication(), "sound"));
    }

    @Test
    public void theCacheIsCleared() throws Exception {
        settings.findViewById(R.id.rl_clear_cache).performClick();
        // The toast text is read right after the tap, with no dialog and no wait.
        assertEquals("Cache Cleared", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the open dialog's Yes. */
    private static void yes() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wait comes first because it checks that Yes is shown, which find does not.
        Backend.waitFor(() -> Screens.hasText(dialog.getWindow().getDecorView(), "Yes"));
        View yes = find(dialog.getWindow().getDecorView(), "Yes");
        yes.performClick();
        Backend.waitFor(() -> !dialog.isShowing());
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * if there is none.
     */
    private static View find(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) root).getText()))) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
