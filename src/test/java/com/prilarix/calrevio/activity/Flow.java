package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the media tests share: people with accounts on the back end (.ci/run starts it), the
 * logged-in state the log-in screen leaves, and following the app from one screen to the next.
 */
final class Flow {

    private Flow() {
    }

    /** An account on the back end: its id, token and user name. */
    static final class Person {
        String id;
        String token;
        String username;
    }

    /** Signs a new person up on the back end, with a name no other test uses. */
    static Person signUp(String first) throws Exception {
        Person p = new Person();
        p.username = first + System.nanoTime();
        JSONObject data = api("POST", "users/register", null, "first_name", first, "username", p.username,
                "email", p.username + "@example.com", "password", "secret").getJSONObject("data");
        p.id = data.getString("X-API-AUTHID");
        p.token = data.getString("X-API-AUTHKEY");
        return p;
    }

    static void follow(Person who, Person whom) throws Exception {
        api("POST", "users/follow", who, "following_id", whom.id, "follow", "1");
    }

    /** What a successful log-in leaves on the device for that person. */
    static void logIn(Person p) throws Exception {
        AppPreference.saveValue(RuntimeEnvironment.getApplication(), p.id, "X-API-AUTHID");
        AppPreference.saveValue(RuntimeEnvironment.getApplication(), p.token, "X-API-AUTHKEY");
        AppPreference.saveData(RuntimeEnvironment.getApplication(), true, "logedin");
        ACache.get(RuntimeEnvironment.getApplication()).put(AppParams.USER.getKey(),
                new User(api("GET", "users/info", p).getJSONObject("data")));
    }

    /** A back-end call as that person (null: none), with form fields as name, value pairs. */
    static JSONObject api(String method, String route, Person as, String... form) throws Exception {
        URL url = new URL(BuildConfiguration.getInstance().getServerUrl("https://www.appserver.example/api/") + route);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (as != null) {
            c.setRequestProperty("X-API-AUTHID", as.id);
            c.setRequestProperty("X-API-AUTHKEY", as.token);
        }
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            in.transferTo(got);
            JSONObject reply = new JSONObject(got.toString("UTF-8"));
            assertEquals(reply.optString("message"), "success", reply.getString("status"));
            return reply;
        }
    }

    /** A message with a media file and caption sent on the back end, as the compose screen sends it. */
    static void sendMessage(Person from, String caption, java.io.File media, Person... to) throws Exception {
        String edge = "edge" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < to.length; i++) {
            part(body, edge, "recipient_ids[" + i + "]", null);
            body.write(to[i].id.getBytes(StandardCharsets.UTF_8));
        }
        part(body, edge, "comment", null);
        body.write(caption.getBytes(StandardCharsets.UTF_8));
        part(body, edge, "media", media.getName());
        body.write(java.nio.file.Files.readAllBytes(media.toPath()));
        body.write(("\r\n--" + edge + "--\r\n").getBytes(StandardCharsets.UTF_8));
        URL url = new URL(BuildConfiguration.getInstance().getServerUrl("https://www.appserver.example/api/messages/add"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-API-AUTHID", from.id);
        c.setRequestProperty("X-API-AUTHKEY", from.token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + edge);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            in.transferTo(got);
            assertEquals(got.toString("UTF-8"), "success", new JSONObject(got.toString("UTF-8")).getString("status"));
        }
    }

    private static void part(ByteArrayOutputStream body, String edge, String name, String file) throws Exception {
        body.write(((body.size() == 0 ? "" : "\r\n") + "--" + edge + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file == null ? "" : "; filename=\"" + file + "\"\r\nContent-Type: video/mp4") + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Lets the app's looper, timers and background threads run until the condition holds. */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppStart.makeSurfaces();
        }
    }

    /** Lets the app's looper, timers and background threads run for a second. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppStart.makeSurfaces();
        }
    }

    /** The screen the activity started, opened as the system opens it. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(ActivityController<? extends Activity> done, Activity to) {
        Intent result = shadowOf(done.get()).getResultIntent();
        int code = shadowOf(done.get()).getResultCode();
        done.pause().stop().destroy();
        shadowOf(to).receiveResult(done.get().getIntent(), code, result);
    }
}
