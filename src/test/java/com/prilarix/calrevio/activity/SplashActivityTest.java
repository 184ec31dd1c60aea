/*
 * Checks where the splash screen sends the user once its delay has run, depending on the logged-in
 * preference flag and whether ACache holds a user. Each test sets that state first, then
 * routeAfterSplash builds the activity, runs the main looper past the delay and returns the intent
 * the splash started.
 */
package com.prilarix.calrevio.activity;

import android.content.Intent;
import android.os.Looper;

import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch routing after the splash fade.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Sets up the splash, then advances the main looper four seconds so its delayed routing fires.
     * The splash must be finishing by then, and the returned intent is the next one it started.
     */
    private Intent routeAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void notLoggedInGoesToTheLandingScreen() {
        assertEquals(LandingScreen.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInWithACachedUserGoesHome() throws Exception {
        // The home route needs both the flag and a cached "user" entry, so both are stored before
        // routing. The cached User is built from minimal JSON.
        AppPreference.saveData(RuntimeEnvironment.getApplication(), true, "logedin");
        ACache.get(RuntimeEnvironment.getApplication()).put("user",
                new User(new JSONObject("{\"id\":\"7\",\"username\":\"ann\"}")));
        assertEquals(SlidingHomeActivity.class.getName(),
                routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInFlagWithoutACachedUserIsResetAndGoesToTheLandingScreen() {
        // Only the flag is set and no user is cached, so routing falls back to the landing screen.
        // The last assertion checks that the splash also cleared the flag.
        AppPreference.saveData(RuntimeEnvironment.getApplication(), true, "logedin");
        assertEquals(LandingScreen.class.getName(), routeAfterSplash().getComponent().getClassName());
        assertFalse(AppPreference.getSavedData(RuntimeEnvironment.getApplication(), "logedin"));
    }
}
