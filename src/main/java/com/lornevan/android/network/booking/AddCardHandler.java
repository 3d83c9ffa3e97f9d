/*
 * Handles the socket reply to adding a card, with the AccountManager and callback fixed at
 * construction. The first ack argument is parsed as an object. A reply without an "error" key
 * updates the stored primary account, records analytics and posts done. Anything else records a
 * failure and passes the raw reply to showError.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonObject;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;

public final class AddCardHandler implements Acknowledge {
    final AccountManager accountManager;
    final ApiCallback callback;

    public AddCardHandler(AccountManager accountManager, ApiCallback callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    public final void acknowledge(JSONArray response) {
        String tag = AccountManager.TAG;
        // The whole reply is logged before parsing, so failed replies are logged as well.
        ResponseUtils.logChunked(response.toString());
        // The result is null when the first argument is missing or is not a JSON object, and
        // isSuccess counts null as a failure.
        JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            // Saves the "data" entry as the primary account, then records Add_Card success in
            // analytics before posting done.
            RemoteSync.savePrimaryAccount(obj.getAsJsonObject("data"));
            Analytics.with(ReserveApplication.getContext())
                    .track("Add_Card", new Properties().putCategory("Payment").putValue("label", "Success"));
            ResponseUtils.notifyDone(callback);
        } else {
            // Failures are recorded as Add_Card Failure before the error message is posted.
            Analytics.with(ReserveApplication.getContext())
                    .track("Add_Card", new Properties().putCategory("Payment").putValue("label", "Failure"));
            ResponseUtils.showError(callback, response);
        }
    }
}
