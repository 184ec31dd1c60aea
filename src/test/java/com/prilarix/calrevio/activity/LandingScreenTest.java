/*
 * Robolectric check that the landing screen's two buttons each start their own screen: the log-in
 * button starts LoginActivity and the create button starts SignUpActivity.
 */
package com.prilarix.calrevio.activity;

import com.calrevio.giggle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The landing screen opens log-in and sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Test
    public void logInAndSignUpOpenTheirScreens() {
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        landing.findViewById(R.id.btn_log_in).performClick();
        // getNextStartedActivity takes the started intent off the shadow's queue, so the second
        // check below sees only the intent from the create button.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        landing.findViewById(R.id.btn_create).performClick();
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
