package com.prilarix.calrevio;

import android.content.Context;
import android.os.Looper;

import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests: people and their posts made through the back end's own routes (the server that
 * config.properties names, which .ci/run starts), a log-in that stores what LoginActivity stores, and a
 * wait that lets the app's network calls and main looper run.
 */
public final class Backend {

    /** An account on the server. */
    public static final class Account {
        public final String id, key, email, username;

        Account(String id, String key, String email, String username) {
            this.id = id;
            this.key = key;
            this.email = email;
            this.username = username;
        }
    }

    private Backend() {
    }

    /** A new account with a unique email and username; the password is "secret". */
    public static Account register(String firstName) throws Exception {
        String name = firstName.toLowerCase() + System.nanoTime();
        JSONObject d = (JSONObject) call(null, "users/register", "first_name", firstName, "last_name", "Test",
                "email", name + "@example.com", "username", name, "password", "secret");
        return new Account(d.getString("X-API-AUTHID"), d.getString("X-API-AUTHKEY"), name + "@example.com", name);
    }

    /** Stores what a successful log-in stores: the auth ids, the flags and the cached user. */
    public static void logIn(Account a) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        JSONObject user = (JSONObject) call(a, "users/info");
        AppPreference.saveValue(c, a.id, "X-API-AUTHID");
        AppPreference.saveValue(c, a.key, "X-API-AUTHKEY");
        AppPreference.saveValue(c, a.email, AppParams.EMAIL.getKey());
        AppPreference.saveData(c, user.getInt("allow_sending") == 1, AppParams.SHOW_MENU.getKey());
        AppPreference.saveData(c, true, "logedin");
        ACache.get(c).put(AppParams.USER.getKey(), new User(user));
    }

    public static void follow(Account who, Account whom) throws Exception {
        call(who, "users/follow", "following_id", whom.id, "follow", "1");
    }

    /**
     * A public post by {@code sender}: a photo message to {@code to}, answered with a photo, then
     * shared. Returns the post's feed id.
     */
    public static String post(Account sender, Account to, String caption) throws Exception {
        call(sender, "messages/add", "comment", caption, "recipient_ids[0]", to.id, "@media", "p.png");
        String id = ((JSONArray) call(sender, "messages/inbox/1")).getJSONObject(0).getString("id");
        call(to, "messages/reply", "message_id", id, "@media", "r.png");
        call(sender, "messages/share", "message_id", id);
        JSONArray posts = (JSONArray) call(sender, "users/posts/" + sender.id + "/1");
        return posts.getJSONObject(0).getString("id");
    }

    /**
     * Calls a route as {@code who} (null: no auth) and returns its data; a GET without fields, else a
     * POST of the fields (name, value, ...), multipart when a name starts with "@" (a file part of
     * that name: a 3 s MP4 clip when it ends ".mp4", else a PNG). Fails unless the status is success.
     */
    public static Object call(Account who, String route, String... fields) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(
                BuildConfiguration.getInstance().getServerUrl("http://x/api/") + route).openConnection();
        if (who != null) {
            http.setRequestProperty("X-API-AUTHID", who.id);
            http.setRequestProperty("X-API-AUTHKEY", who.key);
        }
        if (fields.length > 0) {
            http.setDoOutput(true);
            String boundary = "b" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            boolean multipart = route.equals("users/register") || route.startsWith("messages/add")
                    || route.startsWith("messages/reply");
            for (int i = 0; i < fields.length; i += 2) {
                if (multipart) {
                    boolean file = fields[i].startsWith("@");
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + fields[i].replace("@", "") + "\"" + (file ? "; filename=\"" + fields[i + 1]
                            + "\"\r\nContent-Type: image/png" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    body.write(file ? media(fields[i + 1]) : fields[i + 1].getBytes(StandardCharsets.UTF_8));
                    body.write("\r\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    body.write(((i == 0 ? "" : "&") + URLEncoder.encode(fields[i], "UTF-8") + "="
                            + URLEncoder.encode(fields[i + 1], "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (multipart) {
                body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            http.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                    : "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                body.writeTo(out);
            }
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!"success".equals(reply.getString("status"))) {
                throw new AssertionError(route + ": " + reply.getString("message"));
            }
            return reply.get("data");
        }
    }

    /** Lets Retrofit's threads and the app's main looper run until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there in 10 s (is the back end running?)");
    }

    private static byte[] media(String name) {
        return name.endsWith(".mp4") ? AppStart.mp4(AppStart.sceneJpeg(8, 8, name), 8, 8, 3000) : png();
    }

    /** A small real PNG (8 x 8, one colour). */
    private static byte[] png() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF804020);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
