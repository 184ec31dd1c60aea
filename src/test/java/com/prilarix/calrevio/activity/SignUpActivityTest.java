/*
 * Robolectric tests of SignUpActivity. The photo test answers the gallery pick through
 * AppStart.answerOtherApp and runs the crop screen with runStartedScreen. It then signs up a
 * unique user and checks that the uploaded image equals the cropped file. The other tests fill
 * fresh screens with fill and read field errors with error. Local checks stop bad input with no
 * dialog shown, and server refusals land on the email or the username field.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppPreference;
import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Create an account, with a photo chosen in the gallery and cropped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpActivityTest {

    @Test
    public void signingUpWithAGalleryPhotoSendsTheCroppedPhoto() throws Exception {
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        SignUpActivity signUp = controller.get();
        signUp.findViewById(R.id.iv_photo).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);   // Choose Photo From Gallery
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        // The picker's intent and request code are answered with an image, as another app would
        // answer them.
        AppStart.answerOtherApp(controller, pick.intent, pick.requestCode, "image");

        // After the pick, the sign-up screen starts the crop screen, and Crop.getOutput reads the
        // cropped file's location from that screen's result intent.
        Intent cropped = runStartedScreen(signUp);
        File photo = new File(Crop.getOutput(cropped).getPath());
        // nanoTime makes the username and address unique, so the server does not refuse them as
        // taken.
        String name = "u" + System.nanoTime();
        fill(signUp, "Ann Lee", name, name + "@example.com", Accounts.PASSWORD);

        assertEquals(SlidingHomeActivity.class.getName(),
                Accounts.startedWhenFinished(signUp).getComponent().getClassName());
        User user = (User) ACache.get(signUp).getAsObject("user");
        assertEquals("Ann", user.getFirst_name());
        // The bytes fetched from the user's image path must equal the cropped file, so it is the
        // crop and not the original pick that was uploaded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Accounts.get(user.getImage_path()));
        assertEquals("", AppPreference.getValue(signUp, "password"));   // no password kept on the device
    }

    @Test
    public void fieldChecksStopASignUpBeforeItIsSent() {
        // Each case uses a fresh screen so an error from an earlier fill cannot linger, and each
        // leaves exactly one field bad.
        assertEquals("Enter name", error(fill(newScreen(), "", "ann", "ann@example.com", "pw"), R.id.et_name));
        assertEquals("Enter username", error(fill(newScreen(), "Ann", "", "ann@example.com", "pw"), R.id.et_user_name));
        assertEquals("Enter password", error(fill(newScreen(), "Ann", "ann", "ann@example.com", ""), R.id.et_password));
        SignUpActivity badEmail = fill(newScreen(), "Ann", "ann", "ann@example", "pw");
        assertEquals("Enter valid email id", error(badEmail, R.id.et_email));
        // No dialog came up for any of the four refused fills.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusalAboutTheEmailGoesOnTheEmailAndAnyOtherOnTheUsername() throws Exception {
        // An existing account's email and its username are reused in turn, each time with the
        // other field made unique, so each refusal concerns a single field.
        JSONObject taken = Accounts.info(Accounts.newUser());
        SignUpActivity sameEmail = fill(newScreen(), "Ann", "u" + System.nanoTime(), taken.getString("email"), "pw");
        Accounts.await(() -> error(sameEmail, R.id.et_email) != null);
        assertEquals("Email is already registered", error(sameEmail, R.id.et_email));
        SignUpActivity sameName = fill(newScreen(), "Ann", taken.getString("username"),
                "u" + System.nanoTime() + "@example.com", "pw");
        Accounts.await(() -> error(sameName, R.id.et_user_name) != null);
        assertEquals("Username is already taken", error(sameName, R.id.et_user_name));
    }

    private static SignUpActivity newScreen() {
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private static SignUpActivity fill(SignUpActivity signUp, String name, String username, String email,
                                       String password) {
        ((EditText) signUp.findViewById(R.id.et_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.et_user_name)).setText(username);
        ((EditText) signUp.findViewById(R.id.et_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.et_password)).setText(password);
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // Returns the same screen so that a fill can be nested directly inside error.
        return signUp;
    }

    private static String error(Activity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        // Null when the field has no error, which lets the await conditions poll for an error to
        // appear.
        return error == null ? null : error.toString();
    }

    /**
     * Runs the screen that asker started for a result as the system would: the screens it starts for
     * a result in turn (the crop screen, where DONE is tapped), then its result goes back to asker.
     */
    private static Intent runStartedScreen(Activity asker) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(asker).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                started.intent).setup().get();
        // A screen that itself started one for a result is resolved first by recursion; otherwise
        // it is the crop screen, and DONE is tapped inside the await so the tap repeats until the
        // screen finishes.
        if (shadowOf(screen).peekNextStartedActivityForResult() != null) {
            runStartedScreen(screen);
        } else {
            Accounts.await(() -> {
                screen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
                return screen.isFinishing();
            });
        }
        Accounts.await(screen::isFinishing);
        // The screen's result code and intent go back to asker as the system would deliver them,
        // and the same intent is returned to the caller.
        shadowOf(asker).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }
}
