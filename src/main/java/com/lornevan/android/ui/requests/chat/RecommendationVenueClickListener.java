/*
 * Opens venue details when a recommended venue's image is tapped, with the same extras as the
 * learn-more button but no analytics event, behind the one-second guard that every listener
 * reading lastClickTime shares.
 */
package com.lornevan.android.ui.requests.chat;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.Venue;

final class RecommendationVenueClickListener implements View.OnClickListener {
    final RequestConversationAdapter adapter;
    final Venue venue;

    RecommendationVenueClickListener(RequestConversationAdapter adapter, Venue venue) {
        this.adapter = adapter;
        this.venue = venue;
    }

    @Override
    public final void onClick(View tappedView) {
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 1000L) {
            // The time is stamped before startActivity, so a quick second tap does not open the
            // screen twice.
            adapter.lastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(adapter.context, VenueDetailsActivity.class);
            intent.putExtra("venueID", venue.id);
            intent.putExtra("buttonMode", 1);
            intent.putExtra("bookingRequestContainerID", adapter.requestId);
            adapter.context.startActivity(intent);
        }
    }
}
