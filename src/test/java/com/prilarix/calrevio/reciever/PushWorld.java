/*
 * Test helpers for the push tests, all driven over HTTP and Robolectric. signUp, follow, send and
 * comment make accounts and messages through call, which sends multipart form POSTs or GETs to the
 * configured server and fails the test unless the status is success. logIn goes through the real
 * log-in screen and returns the home screen it starts. waitFor pumps the main looper until a
 * condition holds, and shows searches an activity's visible text views. push builds the JSON
 * payload that the tests hand to the receiver.
 */
package com.prilarix.calrevio.reciever;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.activity.LoginActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the push tests share: people on the back-end stand-in (made through its routes), the
 * app's own log-in, and waiting for the app's calls and callbacks.
 */
final class PushWorld {

    /** A person on the server: id, token and e-mail. */
    static final class Person {
        /**
         * key is the auth token sent as X-API-AUTHKEY; email is what logIn types.
         */
        String id, key, email;
    }

    private PushWorld() {
    }

    static Person signUp(String first) throws Exception {
        Person p = new Person();
        // The nanoTime suffix keeps usernames and e-mails unique across tests that share one
        // server; for example "Ann" becomes ann123456789.
        String name = first.toLowerCase() + System.nanoTime();
        p.email = name + "@example.com";
        JSONObject data = call("users/register", null, "first_name", first, "last_name", "Test",
                "email", p.email, "username", name, "password", "secret").getJSONObject("data");
        p.id = data.getString("X-API-AUTHID");
        p.key = data.getString("X-API-AUTHKEY");
        return p;
    }

    static void follow(Person who, Person whom) throws Exception {
        call("users/follow", who, "following_id", whom.id, "follow", "1");
    }

    /** A photo message from one to the other; its thread id. */
    static String send(Person from, Person to, String caption) throws Exception {
        // The null "media" value becomes a generated JPEG part; the thread id is then read from
        // the first entry of the sender's first inbox page.
        call("messages/add", from, "comment", caption, "recipient_ids[0]", to.id, "media", null);
        return call("messages/inbox/1", from).getJSONArray("data").getJSONObject(0).getString("id");
    }

    static void comment(Person from, String messageId, String text) throws Exception {
        call("messages/reply", from, "message_id", messageId, "comment", text);
    }

    /**
     * A route of the server; with fields a multipart POST (a null value is a JPEG file part),
     * otherwise a GET. Fails unless the server answers success.
     */
    static JSONObject call(String route, Person auth, String... fields) throws Exception {
        // The default base has no trailing slash, hence the added "/".
        URL url = new URL(BuildConfiguration.getInstance()
                .getServerUrl("https://www.appserver.example/api") + "/" + route);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        // No method is set: the connection stays a GET unless fields make it write a body, which
        // HttpURLConnection turns into a POST.
        if (auth != null) {
            http.setRequestProperty("X-API-AUTHID", auth.id);
            http.setRequestProperty("X-API-AUTHKEY", auth.key);
        }
        if (fields.length > 0) {
            String boundary = "b" + System.nanoTime();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = http.getOutputStream()) {
                for (int i = 0; i < fields.length; i += 2) {
                    // Field values must be non-null text; a null value is the only way to ask for
                    // a file part.
                    boolean file = fields[i + 1] == null;
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                            + "\"" + (file ? "; filename=\"photo.jpg\"\r\nContent-Type: image/jpg" : "")
                            + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(file ? jpeg() : fields[i + 1].getBytes(StandardCharsets.UTF_8));
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                // The closing boundary ends the body; without it the form is incomplete.
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The whole reply is the failure message, so a refused call shows the server's
            // explanation.
            assertEquals(answer.toString(), "success", answer.getString("status"));
            return answer;
        }
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 32×32 image with no pixels set, just enough for the server to accept it as a JPEG.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }

    /** Logs in through the log-in screen and opens the home screen it starts (the inbox). */
    static ActivityController<SlidingHomeActivity> logIn(Person person) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.et_email)).setText(person.email);
        ((EditText) login.get().findViewById(R.id.et_password)).setText("secret");
        login.get().findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda store the intent it found while polling.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
        assertEquals(SlidingHomeActivity.class.getName(), started[0].getComponent().getClassName());
        // The log-in screen is torn down before the home screen is built, as if the system had
        // moved on.
        login.pause().stop().destroy();
        return Robolectric.buildActivity(SlidingHomeActivity.class, started[0]).setup();
    }

    /** Lets the main looper and the app's background calls run until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 50 ms, about 10 s; the looper is idled before each check so posted
        // callbacks run first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only on timeout; it rechecks once more and fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether a shown text view of the activity says that. */
    static boolean shows(Activity activity, String text) {
        // A breadth-first walk from the decor view; the list grows while it is iterated. isShown
        // also requires every ancestor to be visible.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return true;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        return false;
    }

    static String push(String alert, String messageId, String type, int badge) {
        // Values are inserted without escaping, so alert, id and type must not contain quotes or
        // backslashes; badge stays an unquoted number.
        return "{\"alert\":\"" + alert + "\",\"message_id\":\"" + messageId + "\",\"push_type\":\"" + type
                + "\",\"badge\":" + badge + "}";
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
