/*
 * Builds a fresh forgot-password screen for each submit, types an email, taps submit, then reads
 * either the server's confirmation dialog or the email field's error. A known email comes from a
 * user made with Accounts.newUser, and Accounts.await polls up to 600 rounds of 25 ms until the
 * dialog appears. Empty and malformed emails are read right after the tap, so their errors must be
 * set during the click itself, while the unknown-email error is awaited.
 */
package com.prilarix.calrevio.activity;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrevio.giggle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ask the back end to send a password reset, from the login screen's "Forgot password?".
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private ForgotPasswordActivity submit(String email) {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_email)).setText(email);
        forgot.findViewById(R.id.btn_submit).performClick();
        return forgot;
    }

    @Test
    public void aKnownEmailGetsTheServersConfirmationAndOkCloses() throws Exception {
        String email = Accounts.newUser()[2];
        ForgotPasswordActivity forgot = submit(email);
        Accounts.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Password reset instructions have been sent to " + email,
                dialog.getContentView().getText().toString());
        // OK on the confirmation dialog must finish the screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void emptyBadAndUnknownEmailsEachGetTheirError() {
        assertEquals("Enter email address", error(submit("")));
        assertEquals("Enter valid email address", error(submit("ann@example")));
        // System.nanoTime makes an address no account has, so the server's unknown-email answer is
        // the one expected.
        ForgotPasswordActivity unknown = submit("nobody" + System.nanoTime() + "@example.com");
        Accounts.await(() -> error(unknown) != null);
        assertEquals("No account is registered with this Email", error(unknown));
    }

    private static String error(ForgotPasswordActivity forgot) {
        CharSequence error = ((EditText) forgot.findViewById(R.id.et_email)).getError();
        // Null when no error is shown, which is what the await above polls on.
        return error == null ? null : error.toString();
    }
}
