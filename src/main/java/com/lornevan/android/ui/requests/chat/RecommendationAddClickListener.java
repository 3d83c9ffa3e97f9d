/*
 * Starts a booking request for a recommended venue when its add button is tapped, behind the
 * adapter's shared one-second tap guard.
 */
package com.lornevan.android.ui.requests.chat;

import android.os.SystemClock;
import android.view.View;

import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.venues.model.Venue;

final class RecommendationAddClickListener implements View.OnClickListener {
    final RequestConversationAdapter adapter;
    final RequestConversationAdapter.RecommendationViewHolder holder;
    final Venue venue;

    RecommendationAddClickListener(RequestConversationAdapter adapter, RequestConversationAdapter.RecommendationViewHolder holder, Venue venue) {
        this.adapter = adapter;
        this.holder = holder;
        this.venue = venue;
    }

    @Override
    public final void onClick(View tappedView) {
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 1000L) {
            adapter.lastClickTime = SystemClock.elapsedRealtime();
            AnalyticsUtils.trackEvent("conversation_view_recommendation_add_tapped", "Conversation_View_Screens");
            // The wheel is shown on this holder at once, and nothing in this listener hides it
            // again.
            holder.progressWheel.setVisibility(View.VISIBLE);
            // The venue reaches the controller only through its shared field, which is written
            // just before the submit call.
            adapter.recommendationController.venue = venue;
            adapter.recommendationController.submitBookingRequest();
        }
    }
}
