package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the account jobs: users made on the back-end stand-in (.ci/run starts it) through
 * its routes, logging in through the app's login screen, and waiting for the app's network work.
 */
final class Accounts {

    static final String PASSWORD = "secret1";

    private Accounts() {
    }

    /** A new user on the server, with a unique email; its id, token and email. */
    static String[] newUser() throws Exception {
        String name = "u" + System.nanoTime();
        JSONObject data = call("POST", "users/register", null, "first_name", "Ann", "last_name", "Lee",
                "email", name + "@example.com", "username", name, "password", PASSWORD).getJSONObject("data");
        return new String[] {data.getString("X-API-AUTHID"), data.getString("X-API-AUTHKEY"), name + "@example.com"};
    }

    /** A new user who follows another new user, so the app lets them send. */
    static String[] newUserWhoFollowsSomeone() throws Exception {
        String[] user = newUser();
        call("POST", "users/follow", user, "following_id", newUser()[0], "follow", "1");
        return user;
    }

    /** The user as the server has it now. */
    static JSONObject info(String[] user) throws Exception {
        return call("GET", "users/info", user).getJSONObject("data");
    }

    /** One API call with form fields, as the given user (or none); the reply's envelope. */
    static JSONObject call(String method, String route, String[] user, String... fields) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BuildConfiguration.getInstance()
                .getServerUrl("https://www.appserver.example/api/") + route).openConnection();
        http.setRequestMethod(method);
        if (user != null) {
            http.setRequestProperty("X-API-AUTHID", user[0]);
            http.setRequestProperty("X-API-AUTHKEY", user[1]);
        }
        if (fields.length > 0) {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(read(http), StandardCharsets.UTF_8));
    }

    static byte[] get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection http) throws Exception {
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Types the email and password into the login screen and taps Log in; the login screen. */
    static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** A new user (who follows someone) logged in through the login screen, on the home screen. */
    static SlidingHomeActivity home(String[] user) {
        Intent home = startedWhenFinished(logIn(user[2], PASSWORD));
        return Robolectric.buildActivity(SlidingHomeActivity.class, home).setup().get();
    }

    /** Taps a view of the home screen's settings page (the drawer's Settings). */
    static void tapInSettings(SlidingHomeActivity home, int id) {
        home.findViewById(R.id.tv_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(id).performClick();
    }

    /** Builds and shows the screen that an activity started last. */
    static <T extends Activity> T startedScreen(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen an activity started once its work is done (it finished). */
    static Intent startedWhenFinished(Activity activity) {
        await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the app's background threads and main looper run until the condition holds (15 s at most). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the app did not get there (is the back end running?)", condition.getAsBoolean());
    }
}
