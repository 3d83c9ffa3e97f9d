/*
 * Handles selection and retry for a RecommendationActivity. Selecting a venue shows the progress
 * wheel and submits a booking of that venue for the group's first request through
 * RecommendationBooker, with the activity's loadCallback. The last argument tells the booker
 * whether a current user exists. Retry reopens the group's booking request by its container id.
 */
package com.lornevan.android.ui.venues.lists;

import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.reccomendations.RecommendationBooker;
import com.lornevan.android.ui.venues.model.Venue;

final class RecommendationSelectionListener
    implements RecommendationActivity.RecommendationListener {
  final RecommendationActivity activity;

  RecommendationSelectionListener(RecommendationActivity activity) {
    this.activity = activity;
  }

  @Override public void onRecommendationSelected(int venueId) {
    activity.showProgress(activity.progressWheel);
    final BookingRequest request = activity.requestContainer.first();
    Venue venue = activity.getBookingRepository().getVenue(venueId);

    new RecommendationBooker(activity, activity.loadCallback, request,
        venue, activity.getBookingRepository().getCurrentUser() != null).submitBookingRequest();
  }

  @Override public void onRetry() {
    activity.openBookingRequest(activity.requestContainer.containerId);
  }
}
