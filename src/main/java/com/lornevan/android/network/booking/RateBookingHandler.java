/*
 * Handles the reply to a booking rating. On a successful reply it stores the booking taken from
 * the reply's data, reports done, and then records two analytics events. On failure it records a
 * Rate_Booking Failure event before passing the raw response to showError.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonObject;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;

public final class RateBookingHandler implements Acknowledge {
    final ReservationApi api;
    final ApiCallback callback;

    public RateBookingHandler(ReservationApi api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void acknowledge(JSONArray response) {
        ResponseUtils.logChunked(response.toString());
        JsonObject jobject = AuthManager.getInstance().parseArrayResponse(response);

        if (AuthManager.isSuccess(jobject)) {
            // The booking is saved before the callback runs, so code reacting to done already sees
            // the updated local record.
            RemoteSync.saveBooking(ResponseUtils.extractData(jobject));
            ResponseUtils.notifyDone(callback);
            // Tracking comes after notifyDone here, the reverse of the order on the failure path.
            AnalyticsUtils.trackAdjustEvent("kuugb4");
            Analytics.with(ReserveApplication.getContext()).track("Rate_Booking", new Properties().putCategory("Reservation_Flow").putValue("label", "Success"));
        } else {
            Analytics.with(ReserveApplication.getContext()).track("Rate_Booking", new Properties().putCategory("Reservation_Flow").putValue("label", "Failure"));
            ResponseUtils.showError(callback, response);
        }
    }
}
