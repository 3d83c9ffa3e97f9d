/*
 * Runs the venue list and map for a booking request group named by the hosting activity's
 * "bookingRequestContainerID" extra. Venues already in the group are excluded from results, and
 * the metro is taken from the first request's venue. Without the extra or a matching group, it
 * navigates home instead. It turns off the metro title and banner updates, hides the pdt header,
 * and adds the container id and button mode to outgoing intents.
 */
package com.lornevan.android.ui.venues.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornevan.android.R;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;

public class VenueListRecommendationsFragment extends VenueListMapFragment {

  private ArrayList<Integer> venueIds;
  private BookingRequest bookingRequest;
  private int bookingRequestContainerId;

  /**
   * With a null bundle, a missing extra or an unknown id, venueIds and bookingRequest stay null.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getActivity().getIntent().getExtras();
    if (args != null && args.containsKey("bookingRequestContainerID")) {
      bookingRequestContainerId = args.getInt("bookingRequestContainerID");
      RequestGroup requestGroup = getBookingRepository().buildRequestContainer(bookingRequestContainerId);
      if (requestGroup == null) {
        navigateHome();
      } else {
        venueIds = requestGroup.venueIds();
        bookingRequest = requestGroup.first();
        metro = bookingRequest.venue.metroDetails;
      }
    } else {
      navigateHome();
    }
  }

  /**
   * Returns null when onCreate found no group.
   */
  @Override
  protected final ArrayList<Integer> createExcludedIds() { return venueIds; }

  @Override protected final int getBookingContainerId() { return bookingRequestContainerId; }

  /**
   * Empty overrides keep the metro title unchanged on this screen.
   */
  @Override protected final void updateMetroTitle() {
  }

  /**
   * Empty override keeps the metro banner unchanged on this screen.
   */
  @Override protected final void refreshMetroBanner() { }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    BookingRequest req = bookingRequest;
    VenueSearch vs = VenueSearch.getInstance();
    // Search dates are set from the request's start and end dates in its venue's time zone, with
    // its party size.
    if (req != null) {
      vs.saveAndSetDates(req.partySize, req.startDate,
          req.endDate, req.venue.timeZone);
    }
    // The layout from super.onCreateView must contain pdt_header, or this call throws.
    final View viewById = v.findViewById(R.id.pdt_header);
    viewById.setVisibility(View.GONE);
    return v;
  }

  @Override protected final boolean isBookingRequest() { return true; }

  /**
   * Always false, so VenueListActivity never blocks the back button for this fragment.
   */
  @Override public final boolean hasPendingRequests() { return false; }

  @Override protected final void putRequestExtras(Intent intent) {
    // Outgoing intents carry button mode 1 and this group's container id, so the opened screen can
    // act for the same booking request.
    intent.putExtra("buttonMode", 1);
    intent.putExtra("bookingRequestContainerID", bookingRequestContainerId);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.venue_list_recommendation_actionbar, menu);
  }
}
