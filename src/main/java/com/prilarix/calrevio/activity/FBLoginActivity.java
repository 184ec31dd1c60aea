/*
 * Stands in for Facebook sign-in, which this build does not have. SignUpActivity starts it for
 * result to fill its form from Facebook; it only says that Facebook sign-in isn't available and
 * finishes with RESULT_CANCELED, so the form stays as it is.
 */
package com.prilarix.calrevio.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.prilarix.calrevio.base.CalreVioActivity;

public class FBLoginActivity extends CalreVioActivity {

    private String ACTIVITY_TITLE = "Facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        Toast.makeText(this, "Facebook sign-in isn't available", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
