/*
 * Socket.IO acknowledgement for a reject request. The reply array is parsed through AuthManager,
 * and then either an Intent or the error reply goes to the ApiCallback through ResponseUtils.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;

import org.json.JSONArray;

/**
 * Handles rejecting a booking offer. It marks the offer "rejected" locally and returns only the
 * offer id, since no booking is created.
 */
public final class RejectOfferCallback implements Acknowledge {
    final BookingRequestApi api;
    final int offerId;
    final ApiCallback callback;

    public RejectOfferCallback(BookingRequestApi api, int offerId, ApiCallback callback) {
        this.api = api;
        this.offerId = offerId;
        this.callback = callback;
    }

    @Override
    public void acknowledge(JSONArray response) {
        JsonObject jobject = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(jobject)) {
            // The local status changes only after a successful reply, and before the callback
            // runs.
            RemoteSync.updateReviewComment(offerId, "rejected");
            Intent intent = new Intent();
            // The offer id is the only extra, under the key "bookingOfferId".
            intent.putExtra("bookingOfferId", offerId);
            ResponseUtils.sendIntent(callback, intent);
        } else {
            // On failure the raw reply array is passed on, not the parsed jobject.
            ResponseUtils.showError(callback, response);
        }

    }
}
