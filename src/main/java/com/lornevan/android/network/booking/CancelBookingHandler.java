/*
 * Handles the reply to a booking cancellation. It parses the reply, records a Cancel_Booking
 * analytics event labelled Failure or Success, and then reports the matching error or done to the
 * callback. On both paths tracking happens before the callback is told, and the raw response is
 * not logged.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonObject;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;

public final class CancelBookingHandler implements Acknowledge {
    final ReservationApi api;
    final ApiCallback callback;

    public CancelBookingHandler(ReservationApi api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void acknowledge(JSONArray response) {
        JsonObject jobject = AuthManager.getInstance().parseArrayResponse(response);
        // A reply that AuthManager does not judge successful goes to showError with the raw
        // response array.
        if (!AuthManager.isSuccess(jobject)) {
            Analytics.with(ReserveApplication.getContext()).track("Cancel_Booking", new Properties().putCategory("Reservation_Flow").putValue("label", "Failure"));
            ResponseUtils.showError(callback, response);
        } else {
            Analytics.with(ReserveApplication.getContext()).track("Cancel_Booking", new Properties().putCategory("Reservation_Flow").putValue("label", "Success"));
            ResponseUtils.notifyDone(callback);
        }

    }
}
