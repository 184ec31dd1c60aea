/*
 * Exercises RetrofitApiModel against a live back end. Before each test, a fresh account is
 * registered through the app's own register call, and its id and key are saved in AppPreference,
 * which later calls read for their headers. Callbacks store either the response or the
 * RetrofitError in an AtomicReference. envelope polls that reference while running the main
 * looper, and turns a transport failure into an assertion error. One test checks that the stored
 * headers identify the new user; the other overwrites the key and expects a refusal that carries a
 * message.
 */
package com.prilarix.calrevio.api;

import android.os.Looper;

import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.utility.AppPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's calls reach the back-end stand-in that config.properties names (.ci/run starts it), with
 * the auth headers that sign-up stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitApiModelTest {

    private String userId;

    @Before
    public void signUp() throws Exception {
        // nanoTime makes the username and email unique on each run, so registration never meets an
        // existing account.
        String name = "u" + System.nanoTime();
        MultipartTypedOutput body = new MultipartTypedOutput();
        body.addPart("first_name", new TypedString("Ann"));
        body.addPart("last_name", new TypedString(""));
        body.addPart("email", new TypedString(name + "@example.com"));
        body.addPart("username", new TypedString(name));
        body.addPart("password", new TypedString("secret"));
        AtomicReference<Object> answer = new AtomicReference<>();
        // Registration goes through the app's own client. The envelope's data object is parsed
        // again as JSON to read the id and key.
        RetrofitApiModel.executeRequestHeaders("https://www.app-service.example/api")
                .register(body, callback(answer));
        JSONObject data = new JSONObject(envelope(answer).getData().toString());
        userId = data.getString("X-API-AUTHID");
        // Both values are saved under the header names, where later calls through
        // executeRequestHeaders pick them up. The tests depend on this happening before they run.
        AppPreference.saveValue(RuntimeEnvironment.getApplication(), userId, "X-API-AUTHID");
        AppPreference.saveValue(RuntimeEnvironment.getApplication(),
                data.getString("X-API-AUTHKEY"), "X-API-AUTHKEY");
    }

    @Test
    public void callsCarryTheStoredAuthHeaders() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // userInfo should describe this account, so the id in its data must equal the saved
        // AUTHID.
        RetrofitApiModel.executeRequestHeaders("https://www.appserver.example/api").userInfo(callback(answer));
        RequestResponse info = envelope(answer);
        assertEquals("success", info.getStatus());
        assertEquals(userId, new JSONObject(info.getData().toString()).getString("id"));
    }

    @Test
    public void aWrongTokenIsRefusedWithAMessage() throws Exception {
        // Only the key is replaced while the id stays valid, so any refusal comes from the key
        // check.
        AppPreference.saveValue(RuntimeEnvironment.getApplication(), "wrong", "X-API-AUTHKEY");
        AtomicReference<Object> answer = new AtomicReference<>();
        RetrofitApiModel.executeRequestHeaders("https://www.appserver.example/api").userInfo(callback(answer));
        RequestResponse info = envelope(answer);
        assertFalse("success".equalsIgnoreCase(info.getStatus()));
        assertNotNull(info.getMessage());
        assertFalse(info.getMessage().isEmpty());
    }

    /**
     * Both outcomes go into the same reference, and envelope tells them apart by type.
     */
    private static Callback<RequestResponse> callback(final AtomicReference<Object> answer) {
        return new Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse response, Response raw) {
                answer.set(response);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        };
    }

    /** Lets Retrofit's thread and the main looper run until the callback has the answer. */
    private static RequestResponse envelope(AtomicReference<Object> answer) throws Exception {
        // Polls up to 200 times at 25 ms each, about five seconds in all. Each round idles the
        // main looper so that a callback posted there is delivered.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A RetrofitError means the request never got an answer. It is reported as the cause
        // instead of failing later with a cast error.
        if (answer.get() instanceof RetrofitError) {
            throw new AssertionError("no answer from the back end (is it running?)",
                    (RetrofitError) answer.get());
        }
        // A null value that survives the loop means the wait timed out.
        assertNotNull("no answer from the back end", answer.get());
        return (RequestResponse) answer.get();
    }
}
