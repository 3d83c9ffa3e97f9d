/*
 * Opens the venue details screen for an offer's venue with its id and button mode 2, at most once
 * per second through the adapter's shared tap guard.
 */
package com.lornevan.android.ui.requests.chat;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.Venue;

final class OfferVenueClickListener implements View.OnClickListener {
    final RequestConversationAdapter adapter;
    final Venue venue;

    OfferVenueClickListener(RequestConversationAdapter adapter, Venue venue) {
        this.adapter = adapter;
        this.venue = venue;
    }

    @Override
    public final void onClick(View tappedView) {
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 1000L) {
            adapter.lastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(adapter.context, VenueDetailsActivity.class);
            intent.putExtra("venueID", venue.id);
            // Recommendation rows open the same screen with mode 1 and the request's container id,
            // and offer rows send neither of these.
            intent.putExtra("buttonMode", 2);
            adapter.context.startActivity(intent);
        }
    }
}
