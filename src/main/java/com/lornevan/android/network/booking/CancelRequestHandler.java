/*
 * Handles the reply to a booking-request cancellation. It logs the raw reply, parses it, and
 * records a Cancel_Request analytics event labelled Failure or Success before reporting an error
 * or done to the callback.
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

public final class CancelRequestHandler implements Acknowledge {
    final BookingRequestApi api;
    final ApiCallback callback;

    public CancelRequestHandler(BookingRequestApi api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void acknowledge(JSONArray response) {

        ResponseUtils.logChunked(response.toString());
        JsonObject jobject = AuthManager.getInstance().parseArrayResponse(response);

        // On failure, showError is given the raw response array, not the parsed object.
        if (!AuthManager.isSuccess(jobject)) {
            Analytics.with(ReserveApplication.getContext()).track("Cancel_Request", new Properties().putCategory("Reservation_Flow").putValue("label", "Failure"));
            ResponseUtils.showError(callback, response);
        } else {
            // The event is tracked before the callback is notified, so it is recorded even if the
            // callback throws.
            Analytics.with(ReserveApplication.getContext()).track("Cancel_Request", new Properties().putCategory("Reservation_Flow").putValue("label", "Success"));
            ResponseUtils.notifyDone(callback);
        }
    }
}
