/*
 * Shows the recommendations for the booking request group whose id arrives in the
 * "bookingRequestContainerID" extra. onCreate takes the group's recommendations from
 * RecommendationRepository when they were fetched within the hour, and otherwise requests them
 * from the API. It then fetches their venues, attaches each venue and binds a
 * RecommendationAdapter. While the screen is resumed, a local broadcast receiver puts pushed
 * recommendations at the top of the list. The adapter, requestContainer, progressWheel and
 * loadCallback fields are shared with RecommendationSelectionListener, which books a chosen venue
 * and reports back through loadCallback.
 */
package com.lornevan.android.ui.venues.lists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.booking.RecommendationRepository;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.model.Recommendation;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;
import java.util.List;

public class RecommendationActivity extends BookingRequestActivity {

  RecommendationAdapter adapter;
  ProgressWheel progressWheel;

  RecyclerView recommendationList;
  RequestGroup requestContainer;
  private BroadcastReceiver recommendationReceiver;

  /**
   * Passed to RecommendationBooker by RecommendationSelectionListener. It is assigned last in
   * onCreate, after the load request has been started.
   */
  ApiCallback loadCallback;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Both early exits finish before any layout is set, so all later code can rely on
    // requestContainer being non-null.
    if (!intent.hasExtra("bookingRequestContainerID")) {
      // No request passed in
      finish();
      return;
    }

    // The -1 default is never returned, because the extra's presence was checked just above.
    int bookingRequestContainerId = intent.getIntExtra("bookingRequestContainerID", -1);
    requestContainer = getBookingRepository().buildRequestContainer(bookingRequestContainerId);
    if (requestContainer == null) {
      // No request for the passed id
      finish();
      return;
    }

    AnalyticsUtils.trackScreen("Request Recommendations");

    setContentView(R.layout.activity_recommendation);
    progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    showProgress(progressWheel);

    recommendationList = (RecyclerView) findViewById(R.id.recommendation_recycleview);

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    recommendationList.setLayoutManager(mLayoutManager);

    final TextView pageHeader = (TextView) findViewById(R.id.header_label);
    // The header names the first request's venue, so first() and its venue must be present for any
    // group that reaches this point.
    pageHeader.setText(getResources().getString(R.string.recommendation_page_header,
        requestContainer.first().venue.name));

    final RecommendationRepository recRepo = RecommendationRepository.getInstance();
    final int bookingRequestId = requestContainer.containerId;
    final int offerId = requestContainer.first().offerId;
    // On success the cached list for this container is copied. An empty copy is bound straight
    // away. Otherwise the list's venues are fetched in one call, and each recommendation gets its
    // venue by venueId before binding. If that venue fetch fails, an empty list is bound instead.
    final ApiCallback callback = new ApiCallback() {
      @Override public void onSuccess(Intent response) {
        final RecommendationRepository recRepo = RecommendationRepository.getInstance();
        final ArrayList<Recommendation> list = new ArrayList<>();
        List<Recommendation> initial =
            recRepo.recommendationsByBookingId.get(requestContainer.containerId);
        if (initial != null) {
          list.addAll(initial);
        }

        if (list.size() == 0) {
          adapter = new RecommendationAdapter(RecommendationActivity.this,
              requestContainer, list, new RecommendationSelectionListener(
                  RecommendationActivity.this));
          recommendationList.setAdapter(adapter);
          hideProgress();
        } else {
          VenueSearch.getInstance();
          final ArrayList<Integer> reservationIds = VenueSearch.reservationIds(list);
          VenueApi.getInstance()
              .fetchVenues(reservationIds, getBookingRepository(), new ApiCallback() {
                @Override public void onSuccess(Intent response) {
                  for (Recommendation recommendation : list) {
                    recommendation.venue =
                        getBookingRepository().getVenue(recommendation.venueId);
                  }
                  adapter = new RecommendationAdapter(RecommendationActivity.this,
                      requestContainer, list, new RecommendationSelectionListener(
                      RecommendationActivity.this));
                  recommendationList.setAdapter(adapter);
                  hideProgress();
                  hideProgress();
                }

                @Override public void onError(int statusCode, String errorString) {
                  adapter = new RecommendationAdapter(RecommendationActivity.this,
                      requestContainer,
                      new ArrayList<Recommendation>(),
                      new RecommendationSelectionListener(
                          RecommendationActivity.this));
                  recommendationList.setAdapter(adapter);
                  hideProgress();
                  hideProgress();
                }
              });
        }
      }

      // The initial load fails here without binding an adapter or hiding the progress wheel.
      // Pushed recommendations and loadCallback then skip their list updates, because both check
      // adapter for null.
      @Override public void onError(int statusCode, String errorString) {
        showErrorDialog(statusCode, errorString);
      }
    };

    // Cached recommendations are used for up to an hour
    if (System.currentTimeMillis() - recRepo.lastFetched < 3600000L &&
        recRepo.recommendationsByBookingId.containsKey(bookingRequestId)) {
      // The cached path calls onSuccess synchronously with a null Intent, which the callback never
      // reads.
      callback.onSuccess(null);
    } else {
      // The path is built from the first request's offerId, while the parser receives
      // bookingRequestId, which holds the container id. For example, containerId 12 and offerId
      // 345 request ".../bookingrequests/345/recommendations".
      String url = String.format("/mobile/consumer/bookingrequests/%d/recommendations", offerId);
      recRepo.api.emit("get", url, "", new RecommendationRepository.RecommendationResponseParser(
          recRepo, callback, bookingRequestId, callback), callback);
    }

    // Handles a pushed recommendation. Its bookingRequestId is matched against each request's
    // offerId, and it is stored under that request's containerId.
    recommendationReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        final RecommendationRepository recRepo = RecommendationRepository.getInstance();
        List<BookingRequest> requests = requestContainer.requests;
        // The pushed payload's "data" object is turned into a Recommendation.
        JsonObject rec = AuthManager.getInstance().parseIntentResponse(intent).get("data").getAsJsonObject();

        final Recommendation recommendation = new Recommendation(rec);
        final int responseId = recommendation.bookingRequestId;
        boolean added = false;
        // Only the first request whose offerId matches is used. A push is kept only when the
        // repository already holds a list for that request's container. Otherwise it is dropped
        // and no venue is fetched.
        for (BookingRequest request : requests) {
          if (responseId == request.offerId) {
            List<Recommendation> current = recRepo.recommendationsByBookingId.get(request.containerId);
            if (current != null) {
              current.add(0, recommendation);
              added = true;
              break;
            }
          }
        }

        if (added) {
          VenueApi.getInstance().fetchVenue(recommendation.venueId, getBookingRepository(),
              new ApiCallback() {
                @Override public void onSuccess(Intent response) {
                  // The list shows the push only after its venue has loaded and an adapter exists.
                  // A failed venue fetch leaves the push in the repository list but not on screen.
                  if (adapter != null) {
                    recommendation.venue =
                        getBookingRepository().getVenue(recommendation.venueId);
                    RecommendationAdapter recommendationAdapter = adapter;
                    recommendationAdapter.items.add(0, recommendation);
                    recommendationAdapter.notifyItemInserted(0);
                    recommendationList.scrollToPosition(0);
                  }
                }

                @Override public void onError(int statusCode, String errorString) {
                }
              }
          );
        }
      }
    };

    // After a booking, fades the adapter's addedOverlay from transparent to opaque over the
    // platform's long animation time. OverlayAnimationListener receives the animation events.
    loadCallback = new ApiCallback() {
      @Override public void onSuccess(Intent response) {
        if (adapter != null) {
          RecommendationAdapter recommendationAdapter = adapter;
          if (recommendationAdapter.addedOverlay != null) {
            int duration = recommendationAdapter.context.getResources()
                .getInteger(android.R.integer.config_longAnimTime);
            recommendationAdapter.addedOverlay.setVisibility(View.VISIBLE);
            recommendationAdapter.addedOverlay.setAlpha(0.0F);
            recommendationAdapter.addedOverlay.animate().setDuration(duration).alpha(1.0F)
                .setListener(new OverlayAnimationListener(recommendationAdapter));
          }
        }
      }

      @Override public void onError(int statusCode, String errorString) {
        showErrorDialog(statusCode, errorString);
      }
    };
  }

  @Override protected final int getHomeIconResource() { return R.drawable.navbargoldclosebutton; }

  /** Public, so the selection listener can open the request once a venue was added. */
  @Override public void openBookingRequest(int groupId) {
    super.openBookingRequest(groupId);
  }

  @Override public void onResume() {
    super.onResume();

    // Registration follows onResume and onPause, so broadcasts sent while the screen is paused do
    // not reach this screen.
    LocalBroadcastManager.getInstance(this).registerReceiver(recommendationReceiver,
        new IntentFilter("bookingRequestRecommendation"));

    // The VenueGroupCache loaded flag is cleared once it has triggered a refresh, so later resumes
    // redraw only after it is set again.
    if (VenueGroupCache.getInstance().loaded && adapter != null) {
      adapter.notifyDataSetChanged();
      VenueGroupCache.getInstance().loaded = false;
    }
  }

  @Override public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(recommendationReceiver);
  }

  /**
   * Implemented by RecommendationSelectionListener, one instance of which is passed to each
   * adapter created here.
   */
  public interface RecommendationListener {

    void onRetry();

    void onRecommendationSelected(int venueId);
  }
}
