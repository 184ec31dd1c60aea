/*
 * Opens the privacy screen from the sign-up screen's link and checks that it first shows its
 * loading view. Once AppStart.fetchWebPages has served the page into the WebView, the loading view
 * is hidden and the page is shown.
 */
package com.prilarix.calrevio.activity;

import android.view.View;
import android.webkit.WebView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Read the privacy policy, from the sign-up screen's link.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void thePrivacyPageIsFetchedFromTheServerAndShownWhenLoaded() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.tv_privacy_policy).performClick();
        // Accounts.startedScreen is handed the sign-up screen and the expected class, and returns
        // the running privacy screen.
        PrivacyPolicyActivity privacy = Accounts.startedScreen(signUp, PrivacyPolicyActivity.class);
        View loading = privacy.findViewById(R.id.ui_center_loading);
        WebView page = (WebView) privacy.findViewById(R.id.wv_provicy_text_view);
        assertEquals(View.VISIBLE, loading.getVisibility());

        AppStart.fetchWebPages(privacy.getWindow().getDecorView());
        // The loaded URL must be the server address that BuildConfiguration derives from the
        // privacy link, and the HTML handed to loadDataWithBaseURL must contain the page heading.
        assertEquals(BuildConfiguration.getInstance().getServerUrl("https://www.app.example/privacy"),
                shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Privacy Policy</h1>"));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
