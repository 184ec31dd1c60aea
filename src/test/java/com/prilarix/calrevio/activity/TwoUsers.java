/*
 * Builds a shared fixture on a live back end using plain HttpURLConnection. The constructor
 * registers two accounts, makes each follow the other, then exchanges clips and replies in a fixed
 * order, since each reply reads the inbox state left by the step before it. call encodes every
 * request as multipart/form-data by hand, adds the auth id and key headers when a user is given,
 * and throws AssertionError unless the JSON status is "success". Each user is held as an array of
 * id, key and email.
 */
package com.prilarix.calrevio.activity;

import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.utility.BuildConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Two users made through the back end's routes, who follow each other: Ann sends Bob clips
 * ("clip 0".."clip n-1", one second apart for the first three), Bob answers the last with a
 * reaction; Bob sends Ann "Bob's clip", which Ann answers. Clip i lasts 3000 + 100 i ms.
 */
class TwoUsers {

    /**
     * System.nanoTime in base 36 gives a short suffix that keeps this instance's emails and
     * usernames apart from those of earlier runs.
     */
    final String tag = Long.toString(System.nanoTime(), 36);
    String[] ann, bob;   // id, key, email

    TwoUsers(int clips) throws Exception {
        ann = user("Ann");
        bob = user("Bob");
        call("users/follow", Map.of("following_id", bob[0], "follow", "1"), null, ann);
        call("users/follow", Map.of("following_id", ann[0], "follow", "1"), null, bob);
        for (int i = 0; i < clips; i++) {
            send(ann, bob, "clip " + i, 3000 + 100 * i);
            // The sleep runs only after clips 0 and 1, so clips 0, 1 and 2 go out about a second
            // apart. For example, with clips = 5, clips 3 and 4 follow clip 2 with no pause.
            if (i < 2) {
                Thread.sleep(1050);
            }
        }
        // Bob's reply targets the first entry on page 1 of his inbox. It must run before Bob sends
        // his own clip, so that the next line finds Bob's clip in Ann's inbox.
        call("messages/reply", Map.of("message_id", inbox(bob, 1).getJSONObject(0).getString("id")), mp4(4500), bob);
        send(bob, ann, "Bob's clip", 5000);
        // Ann answers the first entry of her own inbox page 1, which is read after Bob's clip has
        // been sent.
        call("messages/reply", Map.of("message_id", inbox(ann, 1).getJSONObject(0).getString("id")), mp4(4000), ann);
    }

    void send(String[] from, String[] to, String caption, int ms) throws Exception {
        call("messages/add", Map.of("comment", caption, "recipient_ids[0]", to[0]), mp4(ms), from);
    }

    /**
     * Fetches one numbered inbox page as the given user and returns the data array from the
     * response.
     */
    JSONArray inbox(String[] who, int page) throws Exception {
        return get("messages/inbox/" + page, who).getJSONArray("data");
    }

    /**
     * Sends a GET with the user's id and key as headers. who must be non-null here, unlike in
     * call.
     */
    JSONObject get(String path, String[] who) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api() + path).openConnection();
        c.setRequestProperty("X-API-AUTHID", who[0]);
        c.setRequestProperty("X-API-AUTHKEY", who[1]);
        return read(c);
    }

    /**
     * Registers with no auth headers. The id and key the server returns in data are paired with
     * the email used.
     */
    private String[] user(String name) throws Exception {
        String email = name.toLowerCase() + tag + "@example.com";
        JSONObject d = call("users/register", Map.of("first_name", name, "last_name", "Test", "email", email,
                "username", name.toLowerCase() + tag, "password", "secret"), null, null).getJSONObject("data");
        return new String[] {d.getString("X-API-AUTHID"), d.getString("X-API-AUTHKEY"), email};
    }

    /**
     * Each field becomes one part delimited by a random UUID boundary. When media is given, it is
     * added as a part named media with a fixed filename and the video/mp4 type.
     */
    private JSONObject call(String path, Map<String, String> fields, byte[] media, String[] who) throws Exception {
        String b = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n"
                    + f.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        if (media != null) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"v.mp4\"\r\n"
                    + "Content-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(media);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary, with its trailing dashes, ends the multipart body.
        body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(api() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        if (who != null) {
            c.setRequestProperty("X-API-AUTHID", who[0]);
            c.setRequestProperty("X-API-AUTHKEY", who[1]);
        }
        // try-with-resources closes the output stream before read asks for the response.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // A status other than success throws with the path and the whole answer, so a failing
        // setup step stops the test at that step.
        JSONObject answer = read(c);
        if (!"success".equals(answer.getString("status"))) {
            throw new AssertionError(path + ": " + answer);
        }
        return answer;
    }

    /**
     * Reads the whole response body as UTF-8 and parses it as one JSON object. getInputStream
     * throws on an HTTP error status, so such responses are never parsed.
     */
    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Asks BuildConfiguration for the server URL, passing it a literal URL. Request paths are
     * appended directly to the result.
     */
    private static String api() {
        return BuildConfiguration.getInstance().getServerUrl("https://www.app.example/api/");
    }

    /** A real MP4 clip of ms, one drawn frame held for its length. */
    static byte[] mp4(int ms) {
        // AppStart.sceneJpeg draws an 8x8 image, and AppStart.mp4 encodes it at the same size for
        // the requested duration.
        return AppStart.mp4(AppStart.sceneJpeg(8, 8, "clip"), 8, 8, ms);
    }
}
