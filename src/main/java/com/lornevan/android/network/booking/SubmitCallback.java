/*
 * Runs after a booking request is submitted. If the reply intent names a "venueSourceID", it asks
 * for that venue's cancellation policy and hands over the original callback. The other outcomes,
 * including an error, report plain success to the caller.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;

import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.venues.model.Venue;

public final class SubmitCallback implements ApiCallback {
    final BookingRequestApi api;
    final ApiCallback callback;
    final int guests;
    final Date startDate;
    final Date endDate;
    final Venue venue;

    public SubmitCallback(BookingRequestApi api, ApiCallback callback, int guests, Date startDate, Date endDate,
            Venue venue) {
        this.api = api;
        this.callback = callback;
        this.guests = guests;
        this.startDate = startDate;
        this.endDate = endDate;
        this.venue = venue;
    }

    @Override
    public void onSuccess(Intent intent) {
        // Without a source id there is no policy to fetch, so the caller is done.
        if (!intent.hasExtra("venueSourceID")) {
            ResponseUtils.notifySuccess(callback);
        } else {
            String venueSourceId = intent.getStringExtra("venueSourceID");
            // Uses the stored guests, dates and the venue's time zone, so venue must be non-null
            // here.
            api.getCancellationPolicy(guests, venueSourceId, startDate, endDate, venue.timeZone, callback);
        }
    }

    @Override
    public void onError(int statusCode, String message) {
        // The status and message are dropped here, and the caller sees success.
        ResponseUtils.notifySuccess(callback);
    }
}
