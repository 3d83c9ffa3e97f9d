/*
 * Logs the tap and opens venue details for a recommended venue in button mode 1, carrying the
 * booking request's container id, behind the adapter's one-second tap guard.
 */
package com.lornevan.android.ui.requests.chat;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.Venue;

final class RecommendationLearnMoreClickListener implements View.OnClickListener {
    final RequestConversationAdapter adapter;
    final Venue venue;

    RecommendationLearnMoreClickListener(RequestConversationAdapter adapter, Venue venue) {
        this.adapter = adapter;
        this.venue = venue;
    }

    @Override
    public final void onClick(View tappedView) {
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 1000L) {
            adapter.lastClickTime = SystemClock.elapsedRealtime();
            // Only this path logs an event; tapping the venue image opens the same screen with the
            // same extras but logs nothing.
            AnalyticsUtils.trackEvent("conversation_view_recommendation_learn more_tapped", "Conversation_View_Screens");
            Intent intent = new Intent(adapter.context, VenueDetailsActivity.class);
            intent.putExtra("venueID", venue.id);
            intent.putExtra("buttonMode", 1);
            // requestId is the group's containerId, captured when the adapter was built.
            intent.putExtra("bookingRequestContainerID", adapter.requestId);
            adapter.context.startActivity(intent);
        }
    }
}
