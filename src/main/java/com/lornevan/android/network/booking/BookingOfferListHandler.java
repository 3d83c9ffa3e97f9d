/*
 * Handles the socket reply that carries a list of reviews. It logs the raw reply and parses it
 * into a JSON array, links each entry to its user and venue, saves the whole array as Review
 * records and reports done. When parsing yields null it reports an error built from the raw
 * response instead.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonArray;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.Review;

import org.json.JSONArray;

public final class BookingOfferListHandler implements Acknowledge {
    final BookingRequestApi api;
    final ApiCallback callback;

    public BookingOfferListHandler(BookingRequestApi api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void acknowledge(JSONArray response) {
        ResponseUtils.logChunked(response.toString());
        JsonArray reviews = AuthManager.getInstance().parseJsonElement(response);
        if (reviews != null) {
            for (int i = 0; i < reviews.size(); ++i) {
                // Every entry is linked before the single bulk save below, so the saved array
                // already carries the links.
                RemoteSync.linkUserAndVenue(reviews.get(i).getAsJsonObject());
            }
            RemoteSync.saveArray(Review.class, reviews);
            ResponseUtils.notifyDone(callback);
        } else {
            ResponseUtils.showError(this.callback, response);
        }
    }
}
