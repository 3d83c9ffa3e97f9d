package com.lornevan.android.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.utils.AppConfig;
import com.segment.analytics.Analytics;

import java.io.File;

import org.json.JSONArray;

/**
 * Holds the signed-in session (access token and session cookie, kept in the app_name preferences
 * as "savedAT" and "savedCookie"), makes the plain HTTP calls through Ion (login, server config,
 * avatar upload) and reads the socket replies: the reply body is the first ack argument, and a
 * failed call answers an object with an "error" key.
 */
public final class AuthManager {

    private static AuthManager instance;

    public final Context context;
    public final String appVersion;
    public String accessToken;
    public String cookie;

    public static synchronized AuthManager getInstance() {
        if (instance == null) instance = new AuthManager();
        return instance;
    }

    private AuthManager() {
        context = ReserveApplication.getContext();
        String versionName = AppPreferences.getInstance().versionName;
        appVersion = versionName == null ? "" : versionName;
    }

    /**
     * A reply is a success when there is one and it carries no "error" key.
     */
    public static boolean isSuccess(JsonObject json) {
        return json != null && !json.has("error");
    }

    public static boolean hasValue(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull();
    }

    private SharedPreferences prefs() {
        return AppPreferences.getInstance().prefs;
    }

    public String loadSavedCookie() {
        return prefs().getString("savedCookie", "");
    }

    /**
     * True when a token is in memory or saved; a saved one is loaded.
     */
    public boolean restoreSession() {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = prefs().getString("savedAT", "");
        }
        if (TextUtils.isEmpty(cookie)) {
            cookie = loadSavedCookie();
        }
        return !TextUtils.isEmpty(accessToken);
    }

    public void saveAccessToken(String token) {
        accessToken = token;
        prefs().edit().putString("savedAT", token).apply();
    }

    private void saveCookie(String setCookie) {
        // Only the name=value part of Set-Cookie goes back in the Cookie header.
        cookie = setCookie.split(";", 2)[0].trim();
        prefs().edit().putString("savedCookie", cookie).apply();
    }

    /**
     * Drops the token and the cookie. With clearUser (the user signs out) the saved user, its push
     * token, the socket and the local store go too, so the app starts again as a guest.
     */
    public void logout(boolean clearUser) {
        accessToken = "";
        cookie = "";
        SharedPreferences.Editor editor = prefs().edit().remove("savedAT").remove("savedCookie");
        if (clearUser) {
            editor.remove("savedUserID").remove("savedUserEmail").remove("savedUserName").remove("savedUserZip")
                    .remove("savedUserInviteCode").remove("savedTipRate").remove("savedFirebaseToken");
            BookingSocketManager.getInstance().disconnect();
            Analytics.with(context).reset();
            // No account is loaded any more (sign-up and the venue list check hasNoAccount()).
            com.lornevan.android.network.booking.AccountManager.getInstance().accountId = -1;
            com.lornevan.android.session.RemoteSync.clearAll();
        }
        editor.apply();
    }

    /**
     * Password grant against the token URL. The callback gets the reply body: "access_token" on
     * success, an "error" object otherwise. The session cookie the server sets is kept for the
     * socket handshake.
     */
    public void login(String email, String password, final FutureCallback<JsonObject> callback) {
        Ion.with(context)
                .load("POST", AppConfig.tokenUrl)
                .setHeader("Reserve-App-Version", appVersion)
                .setHeader("Reserve-Client", "Consumer")
                .setBodyParameter("grant_type", "password")
                .setBodyParameter("username", email)
                .setBodyParameter("password", password)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> response) {
                        if (e == null && response != null && response.getHeaders() != null) {
                            String setCookie = response.getHeaders().getHeaders().get("Set-Cookie");
                            if (!TextUtils.isEmpty(setCookie) && isSuccess(response.getResult())) {
                                saveCookie(setCookie);
                            }
                        }
                        if (e == null && response == null) e = new IllegalStateException("no response");
                        callback.onCompleted(e != null ? e : response.getException(), e != null ? null : response.getResult());
                    }
                });
    }

    /**
     * Server config (Stripe key, texts, participants flag), read by ConfigCallback.
     */
    public void fetchProfile(FutureCallback<JsonObject> callback) {
        restoreSession();
        Ion.with(context)
                .load(AppConfig.serverUrl + "/mobile/consumer/config")
                .setHeader("Reserve-App-Version", appVersion)
                .setHeader("Reserve-Client", "Consumer")
                .setHeader("Authorization", "Bearer " + accessToken)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Uploads the user's picture; the reply is the user object.
     */
    public void uploadAvatar(File file, FutureCallback<JsonObject> callback) {
        restoreSession();
        Ion.with(context)
                .load("POST", AppConfig.serverUrl + "/mobile/consumer/me/avatar")
                .setHeader("Reserve-App-Version", appVersion)
                .setHeader("Reserve-Client", "Consumer")
                .setHeader("Authorization", "Bearer " + accessToken)
                .setMultipartFile("file", "image/jpeg", file)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Sends the Firebase token over the socket; once the server has it, it is saved so it is not
     * sent again.
     */
    public void registerPushToken(final String token) {
        if (TextUtils.isEmpty(token)) return;
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        BookingSocketManager.getInstance().emit("put", "/mobile/consumer/me/pushtoken", body.toString(), new Acknowledge() {
            @Override
            public void acknowledge(JSONArray arguments) {
                if (isSuccess(parseArrayResponse(arguments))) {
                    AppPreferences.getInstance().setFirebaseToken(token);
                }
            }
        }, new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * The reply body (first ack argument) when it is an object, else null.
     */
    public JsonObject parseArrayResponse(JSONArray arguments) {
        JsonElement body = parse(arguments == null ? null : arguments.opt(0));
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
    }

    /**
     * The reply body (first ack argument) when it is an array, else null.
     */
    public JsonArray parseJsonElement(JSONArray arguments) {
        JsonElement body = parse(arguments == null ? null : arguments.opt(0));
        return body != null && body.isJsonArray() ? body.getAsJsonArray() : null;
    }

    /**
     * The reply forwarded by ResponseUtils.sendServerResponse under "serverResponse".
     */
    public JsonObject parseIntentResponse(Intent intent) {
        JsonElement body = parse(intent == null ? null : intent.getStringExtra("serverResponse"));
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
    }

    private static JsonElement parse(Object value) {
        if (value == null || value == org.json.JSONObject.NULL) return null;
        try {
            return JsonParser.parseString(value.toString());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
