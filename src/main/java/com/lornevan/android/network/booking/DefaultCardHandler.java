/*
 * Handles the reply to making a card the default. A successful object reply has its data payload,
 * taken through ResponseUtils.extractData, saved as the primary account before done is posted. Any
 * other reply, including one whose first argument is not an object, goes to showError unchanged.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;

import org.json.JSONArray;

public final class DefaultCardHandler implements Acknowledge {
    final AccountManager accountManager;
    final ApiCallback callback;

    public DefaultCardHandler(AccountManager accountManager, ApiCallback callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    public final void acknowledge(JSONArray response) {
        String tag = AccountManager.TAG;
        ResponseUtils.logChunked(response.toString());
        // Gives null when the first ack argument is not an object, and isSuccess treats that as a
        // failure.
        JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            // Same flow as adding a card but with no analytics events: the "data" entry becomes
            // the primary account, then done is posted.
            RemoteSync.savePrimaryAccount(ResponseUtils.extractData(obj));
            ResponseUtils.notifyDone(callback);
        } else {
            ResponseUtils.showError(callback, response);
        }
    }
}
