/*
 * Handles one of possibly several card-list replies that share AccountManager.pendingCount. A
 * successful reply saves its payment methods and counts itself off, and only the reply that brings
 * the count to zero posts done. A failed reply goes to showError and does not touch the count.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.PaymentMethod;

import org.json.JSONArray;

public final class CardListHandler implements Acknowledge {
    final AccountManager accountManager;
    final ApiCallback callback;

    public CardListHandler(AccountManager accountManager, ApiCallback callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    public final void acknowledge(JSONArray response) {
        ResponseUtils.logChunked(response.toString());
        JsonObject obj = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(obj)) {
            // Stores the "data" entry as PaymentMethod records, then counts this request off the
            // shared pendingCount; only the last outstanding request posts done.
            RemoteSync.saveArray(PaymentMethod.class, AccountManager.extractElement(obj));
            // Example: with pendingCount 2, the first success leaves 1 and posts nothing, and the
            // second reaches 0 and posts done. A failure in between leaves the count above zero.
            accountManager.pendingCount--;
            if (accountManager.pendingCount == 0) ResponseUtils.notifyDone(callback);
        } else {
            ResponseUtils.showError(callback, response);
        }
    }
}
