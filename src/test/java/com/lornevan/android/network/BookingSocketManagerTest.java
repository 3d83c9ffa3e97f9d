/*
 * Runs the app's socket and HTTP clients end to end against a local test server, which is made
 * sure to be running once per class. Each test begins and ends with the socket disconnected and
 * the session logged out, so sign-in state comes only from what the test does: signUp makes a
 * fresh user over HTTP, login gets its token, and the test saves that token before connecting when
 * it needs a signed-in socket. Replies arrive as callbacks on the main looper, so every wait goes
 * through waitFor, and results cross from callbacks to the test through AtomicReference holders or
 * broadcast lists.
 */
package com.lornevan.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.model.Review;
import com.lornevan.android.model.Venue;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.ResponseUtils;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.gcm.MyInstanceIDListenerService;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.testing.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app's socket client and AuthManager's HTTP calls against the stand-in backend (stubs/server,
 * 127.0.0.1:1337): connect, sign-in, the account into the store, a pushed offer, the push token, the
 * avatar, and the error paths (wrong password, no connection, a refused call's message).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingSocketManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so all tests share one server.
        StandInServer.ensureRunning();
    }

    /** As LoginActivity does before each attempt: no session and no socket left from an earlier test. */
    @Before
    @After
    public void closeSocket() {
        // Being both @Before and @After, this also clears what a test left behind when it failed
        // partway, before the next test starts.
        BookingSocketManager.getInstance().disconnect();
        AuthManager.getInstance().logout(true);
    }

    /** Runs the main looper (where the socket and Ion callbacks arrive) until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper so queued socket and Ion callbacks run, then sleeps 20
        // ms to give network threads time; once ScreenDriver.WAIT milliseconds have passed, fail
        // throws and ends the loop.
        long end = System.currentTimeMillis() + ScreenDriver.WAIT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A new user, made as CreateAccountActivity makes one. */
    private static String signUp(String password) throws InterruptedException {
        // nanoTime makes each call's address differ from the others in the run, so sign-up never
        // meets an address an earlier test already registered.
        final String email = "user" + System.nanoTime() + "@example.com";
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("firstName", "Ada");
        body.addProperty("lastName", "Lovelace");
        body.addProperty("postalCode", "10001");
        // The suffix is nanoTime modulo 10000000 plus 10000000: for a nanoTime of 123456789 that
        // is 3456789 + 10000000 = 13456789, so for a non-negative nanoTime the phone ends in eight
        // digits and varies between calls.
        body.addProperty("phone", "+1212" + (System.nanoTime() % 10000000L + 10000000L));
        body.addProperty("tipRate", 0.2f);
        final AtomicReference<JsonObject> reply = new AtomicReference<>();
        Ion.with(ReserveApplication.getContext())
                .load(AppConfig.serverUrl + "/mobile/consumer/signup")
                .setHeader("Reserve-Client", "Consumer")
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result is replaced by an empty object so the wait below ends even
                        // when the call failed; the assertion then fails with the reply's text as
                        // its message.
                        reply.set(result != null ? result : new JsonObject());
                    }
                });
        waitFor("sign-up", () -> reply.get() != null);
        assertTrue(reply.get().toString(), AuthManager.isSuccess(reply.get()));
        return email;
    }

    private static JsonObject login(String email, String password) throws InterruptedException {
        final AtomicReference<JsonObject> reply = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        AuthManager.getInstance().login(email, password, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // The exception is recorded next to the reply and must be null, so a refused login
                // has to come back as a reply, not as an error.
                error.set(e);
                reply.set(result != null ? result : new JsonObject());
            }
        });
        waitFor("login reply", () -> reply.get() != null);
        assertNull(error.get());
        return reply.get();
    }

    @Test
    public void connectWithoutSessionEndsInServiceReady() throws Exception {
        // Listening starts before connect so a serviceReady broadcast sent during the first looper
        // idle is still caught.
        List<Intent> ready = ServerPushTest.listen("serviceReady");
        BookingSocketManager.getInstance().connect();
        waitFor("serviceReady", () -> !ready.isEmpty());
        assertTrue(BookingSocketManager.getInstance().isConnected());
        // A missing error extra reads as false here, so only an explicit true fails the check.
        assertFalse(ready.get(0).getBooleanExtra("error", false));
    }

    @Test
    public void loginThenConnectBringsTheAccountIntoTheStore() throws Exception {
        String email = signUp("secret123");
        JsonObject reply = login(email, "secret123");
        assertTrue(reply.toString(), reply.has("access_token"));
        // The token is saved and restoreSession must accept it before connect is called, so the
        // socket opens with a signed-in session.
        AuthManager.getInstance().saveAccessToken(reply.get("access_token").getAsString());
        assertTrue(AuthManager.getInstance().restoreSession());

        List<Intent> ready = ServerPushTest.listen("serviceReady");
        BookingSocketManager.getInstance().connect();
        waitFor("serviceReady", () -> !ready.isEmpty());
        assertFalse(ready.get(0).getBooleanExtra("error", false));

        // None of these values are written by the test; the checks expect the email, the user id
        // and a stored record for that id to be in place once serviceReady has been received.
        assertEquals(email, AppPreferences.getInstance().getUserEmail());
        int userId = AppPreferences.getInstance().getUserId();
        assertEquals(userId, AccountManager.getInstance().accountId);
        RealmStore store = new RealmStore();
        assertNotNull(store.findById(Venue.class, userId));
        // The test opens this store itself and closes its Realm here, so no open Realm instance is
        // left for later tests.
        store.realm.close();
    }

    @Test
    public void offerPushedByTheServerIsStored() throws Exception {
        String email = signUp("secret123");
        AuthManager.getInstance().saveAccessToken(login(email, "secret123").get("access_token").getAsString());
        List<Intent> ready = ServerPushTest.listen("serviceReady");
        BookingSocketManager.getInstance().connect();
        waitFor("serviceReady", () -> !ready.isEmpty());

        // A table request sent as the app sends it (tomorrow evening at venue 101, New York): the
        // service answers it with offers, pushed to this socket as "bookingoffer".
        List<Intent> offers = ServerPushTest.listen("bookingOffers");
        // Offers are listened for before the request goes out, so a push that comes back quickly
        // is not missed.
        ServerPushTest.sendRequest();

        waitFor("offer push", () -> !offers.isEmpty());
        Intent pushed = offers.get(0);
        assertTrue(pushed.getBooleanExtra("newOffer", false));
        // A missing id reads as -1; the check below requires a stored record under whatever id
        // came back.
        int offerId = pushed.getIntExtra("bookingOfferId", -1);
        RealmStore store = new RealmStore();
        assertNotNull(store.findById(Review.class, offerId));
        store.realm.close();
    }

    @Test
    public void refreshedPushTokenIsRegisteredWithTheServer() throws Exception {
        String email = signUp("secret123");
        AuthManager.getInstance().saveAccessToken(login(email, "secret123").get("access_token").getAsString());
        List<Intent> ready = ServerPushTest.listen("serviceReady");
        BookingSocketManager.getInstance().connect();
        waitFor("serviceReady", () -> !ready.isEmpty());

        // Starting the instance-id service with its refresh action, with no flags and start id 1,
        // drives the app's token refresh path.
        Robolectric.buildService(MyInstanceIDListenerService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Polls until preferences hold this exact token under savedFirebaseToken, then asks the
        // server's test endpoint for the user by URL-encoded email and expects that token stored
        // as its pushToken.
        waitFor("token saved", () -> token.equals(AppPreferences.getInstance().prefs.getString("savedFirebaseToken", "")));
        String user = StandInServer.request("GET", "/test/users?email=" + java.net.URLEncoder.encode(email, "UTF-8"), "");
        assertTrue(user, user.contains("\"pushToken\":\"" + token + "\""));
    }

    @Test
    public void uploadedAvatarBecomesTheProfileImage() throws Exception {
        String email = signUp("secret123");
        AuthManager.getInstance().saveAccessToken(login(email, "secret123").get("access_token").getAsString());
        // A small file with fixed content, named avatar.jpeg, is written into the cache directory
        // as the upload.
        File picture = new File(ReserveApplication.getContext().getCacheDir(), "avatar.jpeg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9});
        }
        final AtomicReference<JsonObject> reply = new AtomicReference<>();
        AuthManager.getInstance().uploadAvatar(picture, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                reply.set(result != null ? result : new JsonObject());
            }
        });
        waitFor("upload reply", () -> reply.get() != null);
        // The reply names the signed-in user, and the stored profile image keeps the .jpeg
        // extension of the uploaded file's name.
        assertEquals(email, reply.get().get("email").getAsString());
        assertTrue(reply.get().toString(), reply.get().getAsJsonObject("profileImage").get("filename").getAsString().endsWith(".jpeg"));
    }

    @Test
    public void wrongPasswordGetsNoToken() throws Exception {
        String email = signUp("secret123");
        // A wrong password still produces a reply without an exception (login asserts that); the
        // reply has no token and AuthManager.isSuccess reports it as unsuccessful.
        JsonObject reply = login(email, "not-the-password");
        assertFalse(reply.has("access_token"));
        assertFalse(AuthManager.isSuccess(reply));
    }

    @Test
    public void requestWithoutConnectionReportsNotConnected() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        // No connect is called and the @Before step disconnected the socket, so the call has
        // nothing to send on and must report NOT_CONNECTED; onSuccess fails the test if a success
        // is reported instead.
        AccountManager.getInstance().fetchAccount(false, new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                fail("no socket, no success");
            }

            @Override
            public void onError(int errorCode, String message) {
                code.set(errorCode);
            }
        });
        waitFor("error", () -> code.get() != null);
        assertEquals(ApiCallback.ErrorCode.NOT_CONNECTED, (int) code.get());
    }

    @Test
    public void serverErrorMessageReachesTheCaller() throws Exception {
        // Connected but signed out, which separates a server refusal from the not-connected case
        // tested above.
        List<Intent> ready = ServerPushTest.listen("serviceReady");
        BookingSocketManager.getInstance().connect();
        waitFor("serviceReady", () -> !ready.isEmpty());
        // No token: the server refuses /me with an error object carrying a message.
        final AtomicReference<String> message = new AtomicReference<>();
        final AtomicReference<Integer> code = new AtomicReference<>();
        AccountManager.getInstance().fetchAccount(false, new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                fail("refused call reported as success");
            }

            @Override
            public void onError(int errorCode, String text) {
                code.set(errorCode);
                message.set(text);
            }
        });
        waitFor("error", () -> message.get() != null);
        // A refusal from the server is reported as ErrorCode.ERROR, distinct from the
        // NOT_CONNECTED code of the test above.
        assertEquals(ApiCallback.ErrorCode.ERROR, (int) code.get());
        // The server's own text (its "message"), not the app's connection fallback.
        assertEquals("Please sign in again.", message.get());

        // A message nested in a later object of the reply is found too.
        message.set(null);
        // The reply's first object has an error with no message, and the text sits under its
        // detail key; showError must still pass that text to onError.
        ResponseUtils.showError(new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
            }

            @Override
            public void onError(int errorCode, String text) {
                message.set(text);
            }
        }, new JSONArray("[{\"error\":{\"code\":\"refused\"},\"detail\":{\"message\":\"Try a later time.\"}}]"));
        // waitFor still polls, so the check holds whether showError calls back at once or later
        // through the main looper.
        waitFor("error", () -> message.get() != null);
        assertEquals("Try a later time.", message.get());
    }
}
