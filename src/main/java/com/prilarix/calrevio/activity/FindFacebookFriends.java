/*
 * The screen for the user's Facebook friends who already have an account here. The friends would
 * come from a Facebook session, which this build does not have (Facebook sign-in is only a
 * stand-in, see FBLoginActivity), so there are none to look up and the screen shows its no-result
 * text.
 */
package com.prilarix.calrevio.activity;

import android.os.Bundle;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.calrevio.giggle.R;

public class FindFacebookFriends extends CalreVioActivity {

    private String ACTIVITY_TITLE = "Facebook Friends";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, ACTIVITY_TITLE);
        setContentView(R.layout.activity_find_facebook_friends);
        mContext = this;
    }
}
