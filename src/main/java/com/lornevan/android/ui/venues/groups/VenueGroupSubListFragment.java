/*
 * Shows one venue group's venues for one metro inside the shared venue list screen, with the map
 * button hidden. onCreateView validates the venueGroupID and metroID arguments, loads the group's
 * metro-filtered list and limits paging to its open count. onResume reloads from VenueGroupCache
 * once the cache is loaded, and falls back to the empty state when nothing matches. Each
 * showVenues call first copies the group's pinnedCount into the list adapter's headerPosition.
 */
package com.lornevan.android.ui.venues.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.shared.customviews.EndlessListView;
import com.lornevan.android.ui.venues.lists.BaseListMapFragment;
import com.lornevan.android.ui.venues.lists.VenueListFragment;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;
import java.util.List;

public class VenueGroupSubListFragment extends VenueListFragment {
  private VenueGroup venueGroup;
  private int venueGroupId;
  private int metroId;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    EndlessListView listView = (EndlessListView) view.findViewById(R.id.list_view);
    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), 0);
    view.findViewById(R.id.map_fab).setVisibility(View.GONE);

    Bundle args = getArguments();
    // -1 is the default for a missing id, so an absent or -1 id closes the host activity and no
    // view is returned.
    if (args == null || args.getInt("venueGroupID", -1) == -1 || args.getInt("metroID", -1) == -1) {
      getActivity().finish();
      VenueGroupSubListFragment.class.getSimpleName();
      return null;
    }
    venueGroupId = args.getInt("venueGroupID", -1);
    venueGroup = VenueGroupCache.getInstance().getGroup(venueGroupId);
    if (venueGroup == null) {
      getActivity().finish();
      VenueGroupSubListFragment.class.getSimpleName();
      return null;
    }
    metroId = args.getInt("metroID", -1);
    // getVenuesForMetro runs while the arguments are evaluated, so pinnedCount is already current
    // when showVenues and then setPageLimit read it.
    showVenues(venueGroup.getVenuesForMetro(getBookingRepository(), metroId), null);
    setPageLimit(venueGroup.pinnedCount);

    callbacks = new BaseListMapFragment.MapCallbacks() {
      @Override public void onMapShown() {}
      @Override public void onMapClosed() {}

      @Override public void onLocationSelected(LatLng location) {
        // no-op
      }

      @Override public void onVenuesLoaded(Intent venueListIntent) {
        // Records the tap, then adds the startTime, endTime and people extras from the shared
        // VenueSearch to the intent.
        VenueGroupAnalytics.trackListVenueTapped();

        venueListIntent.putExtra("startTime", VenueSearch.getInstance().startDate.getISO8601Format());
        venueListIntent.putExtra("endTime", VenueSearch.getInstance().startDate.getISO8601Format());
        venueListIntent.putExtra("people", VenueSearch.getInstance().getPageSize());
      }
    };
    return view;
  }

  @Override public void onResume() {
    super.onResume();
    if (!VenueGroupCache.getInstance().loaded) {
      return;
    }
    // The group is looked up again by its id, so a refreshed cache replaces the instance captured
    // in onCreateView.
    venueGroup = VenueGroupCache.getInstance().getGroup(venueGroupId);
    ArrayList<Venue> favoriteVenues = venueGroup.getVenuesForMetro(getBookingRepository(), metroId);
    if (favoriteVenues.size() > 0) {
      showVenues(favoriteVenues, null);
    } else {
      showEmptyState();
    }
  }

  @Override public final void showVenues(ArrayList<Venue> venues, List<VenueGroupPager> groups) {
    // headerPosition is copied only when the cache is loaded and an adapter exists, so a null
    // adapter is never dereferenced.
    if (VenueGroupCache.getInstance().loaded && adapter != null) {
      adapter.headerPosition = venueGroup.pinnedCount;
    }
    super.showVenues(venues, groups);
  }
}
