/*
 * Shared helpers for socket request handlers. They turn a parsed reply into a call on an
 * ApiCallback and post that call through one main-thread Handler, so onSuccess and onError run on
 * the UI thread whatever thread delivered the acknowledgement. Success paths send an Intent, empty
 * or carrying extras, and error paths send an error code with a message. Subclasses such as
 * AccountManager inherit the socket client field, and static helpers unwrap the data member of a
 * reply.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Model;

import java.util.Calendar;

import org.json.JSONArray;

public class ResponseUtils {

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread in the
     * order it was posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Singleton instance of BookingSocketManager class
     */
    public final BookingSocketManager client = BookingSocketManager.getInstance();

    ResponseUtils() {
    }

    /**
     * Function validates json response instanceof JsonNull
     *
     * @param response json array to check
     * @return Returns the validity of the json response
     */
    public static boolean isValidJson(JsonArray response) {
        // An empty array still passes; only null or JsonNull fails.
        return response != null && !((Object) response instanceof JsonNull) && (response instanceof JsonArray);
    }

    /**
     * A success that carries nothing: callers use it where a missing policy, source or slot list
     * is not an error.
     */
    public static void notifySuccess(ApiCallback callback) {
        postIntent(callback, new Intent());
    }

    static void notifyFailure(ApiCallback callback) {
        // The message is empty, so callers tell suspension apart by the SUSPENDED code alone.
        postResult(callback, ApiCallback.ErrorCode.SUSPENDED, "");
    }

    public static void showError(ApiCallback listener, JSONArray response) {
        AuthManager authManager = AuthManager.getInstance();
        JsonObject obj = authManager.parseArrayResponse(response);
        String error;
        if (obj != null) {
            // Falls back to the connection_error_message string when the reply cannot be parsed or
            // no message field is found.
            JsonElement errorMsg = Model.searchJson("message", obj);
            // A JsonPrimitive value is passed through getAsString(); any other value is sent in its toString form.
            if (errorMsg != null) error = errorMsg instanceof JsonPrimitive ?
                    errorMsg.getAsString() : errorMsg.toString();
            else error = authManager.context.getString(R.string.connection_error_message);
        } else {
            error = authManager.context.getString(R.string.connection_error_message);
        }
        postResult(listener, ApiCallback.ErrorCode.ERROR, error);
    }

    static void sendServerResponse(ApiCallback listener, JSONArray response) {
        Intent i = new Intent();
        // optString gives an empty string when the array has no first element, so the extra is
        // always present.
        i.putExtra("serverResponse", response.optString(0));
        postIntent(listener, i);
    }

    public static void notifyDone(ApiCallback callback) {
        postIntent(callback, new Intent());
    }

    static void sendIntent(ApiCallback listener, Intent i) {
        Intent clean = new Intent();
        // Only the extras are copied into a fresh Intent, so the input's action, data and
        // component are dropped; a null input sends an empty Intent.
        if (i != null) clean.putExtras(i);
        postIntent(listener, clean);
    }

    private static void postIntent(ApiCallback callback, final Intent i) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(i);
            }
        });
    }

    public static void postResult(ApiCallback callback, final int i1, final String s) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(i1, s);
            }
        });
    }

    public static void logChunked(String message) {
        int maxLogSize = 4000;
        // Walks the message in chunks of maxLogSize characters; the chunks are not written anywhere
        for (; message.length() > maxLogSize; message = message.substring(maxLogSize)) {
            message.substring(0, maxLogSize);
        }
    }

    public static void logChunked2(String message) {
        int maxLogSize = 4000;
        for (; message.length() > maxLogSize; message = message.substring(maxLogSize)) {
            message.substring(0, maxLogSize);
        }
    }

    static JsonObject extractData(JsonObject obj) {
        // Returns null when data is absent; a data member that is not an object throws
        // ClassCastException.
        return obj.getAsJsonObject("data");
    }

    static JsonArray extractElement(JsonObject obj) {
        return obj.getAsJsonArray("data");
    }

    public static Date oneHourAgo() {
        Date oneHourAgo = new Date(Calendar.getInstance());
        // Built from the current Calendar time and moved back one hour, so 14:30 becomes 13:30.
        oneHourAgo.addHours(-1);
        return oneHourAgo;
    }

}
