/*
 * Handles the socket reply to accepting an offer. A success reply records "accepted" for this
 * offer through RemoteSync. The booking id and the offer id then go to the callback as Intent
 * extras. Any other reply is passed unchanged to ResponseUtils.showError.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;

import org.json.JSONArray;

public final class AcceptOfferCallback implements Acknowledge {
    final BookingRequestApi api;
    final int offerId;
    final ApiCallback callback;

    public AcceptOfferCallback(BookingRequestApi api, int offerId, ApiCallback callback) {
        this.api = api;
        this.offerId = offerId;
        this.callback = callback;
    }

    @Override
    public void acknowledge(JSONArray response) {
        JsonObject jobject = AuthManager.getInstance().parseArrayResponse(response);
        if (AuthManager.isSuccess(jobject)) {
            // This runs before the callback fires, so the offer is already marked when the screen
            // reacts.
            RemoteSync.updateReviewComment(offerId, "accepted");
            // Read with no hasValue check, so a success reply must carry an integer "id".
            int bookingId = jobject.get("id").getAsInt();
            Intent intent = new Intent();
            intent.putExtra("bookingId", bookingId);
            intent.putExtra("bookingOfferId", offerId);
            ResponseUtils.sendIntent(callback, intent);
        } else {
            ResponseUtils.showError(callback, response);
        }

    }
}
