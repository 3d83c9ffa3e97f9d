/*
 * Shows venue search results as an endless list with group pager rows, opens venue details on a
 * row tap and makes the parent fragment switch to its map fragment. Search code drives it in
 * steps: onResultsLoaded sets the page limit and the list maximum or header count, showVenues
 * fills the adapter, and resetAdapter empties it. pageLimit starts at 999 and returns to 999 on
 * resetAdapter(true). While it is 999, updateLoadingCount adds one to the list maximum. pageLimit
 * is mirrored into the adapter's headerPosition.
 */
package com.lornevan.android.ui.venues.lists;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.shared.customviews.EndlessListView;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.filters.VenueFilterPanel;
import com.lornevan.android.ui.venues.groups.VenueGroupPager;
import com.lornevan.android.ui.venues.groups.VenueGroupSubListActivity;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.lornevan.android.ui.venues.search.SearchActivity;
import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class VenueListFragment extends BaseVenueMapFragment {
  public VenueListAdapter adapter;
  private int selectedIndex;
  EndlessListView listView;
  public FloatingActionButton filterButton;
  public TextView titleView;
  public View headerView;
  private View loadingView;
  RelativeLayout noResultsView;
  /**
   * Cleared by showVenues only once the list has rows, so a request made before any results arrive
   * still scrolls on a later load.
   */
  boolean pendingScrollToTop;
  /** Group pager rows above the venues, counted once into the list maximum. */
  int groupCount;
  /** The layout root, where snackbars are shown. */
  View coordinatorView;
  private boolean hasBookingRequest = false;
  protected int pageLimit = 999;
  /**
   * Added to the list maximum in updateLoadingCount and set back to 0 by resetAdapter(true).
   */
  int offset = 0;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.with(getActivity()).screen("", "Browse Venues - List");
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_venue_list, container, false);
    coordinatorView = view;
    listView = (EndlessListView) view.findViewById(R.id.list_view);
    filterButton = (FloatingActionButton) view.findViewById(R.id.map_fab);
    headerView = view.findViewById(R.id.venue_list_header);
    loadingView = view.findViewById(R.id.loading_view);
    noResultsView = (RelativeLayout) view.findViewById(R.id.no_results_view);

    listView.setVisibility(View.VISIBLE);
    listView.setSelector(R.drawable.transparent_click_selector);
    listView.setLoadingView(loadingView);

    // On the first view creation adapter is still null, so this does nothing. On a recreated view
    // it empties the existing adapter and resets paging.
    resetAdapter(true);
    // Open venue details
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), VenueDetailsActivity.class);
        intent.putExtra("venueID", adapter.getVenue(position).id);
        // The callbacks see the intent before previousScreen is added and before the activity
        // starts.
        if (callbacks != null) {
          callbacks.onVenuesLoaded(intent);
        }
        if (getActivity() instanceof VenueGroupSubListActivity) {
          intent.putExtra("previousScreen", "venue_group_venue_list");
        } else if (getActivity() instanceof SearchActivity) {
          intent.putExtra("previousScreen", "venue_search");
        } else {
          intent.putExtra("previousScreen", "venue_list");
        }
        getActivity().startActivity(intent);
      }
    });

    // Open map view
    filterButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AnalyticsUtils.trackEvent("map_button_tapped", "Map_Button_&_Filtering");
        // The parent fragment must be a BaseListMapFragment, or this cast throws.
        BaseListMapFragment fragment = (BaseListMapFragment) getParentFragment();
        fragment.switchFragment(fragment.venueListFragment, fragment.mapsFragment);
      }
    });

    // Set after resetAdapter, and read only when showVenues first creates the adapter.
    if (getActivity().getIntent().hasExtra("bookingRequestContainerID")) {
      hasBookingRequest = true;
    }
    return view;
  }

  public final void setFilterEnabled(boolean value) {
    if (titleView != null) titleView.setEnabled(value);
  }

  @Override public void showVenues(ArrayList<Venue> normal, List<VenueGroupPager> specials) {
    if (adapter != null) {
      // Existing data is cleared without resetting paging, then the new rows are loaded through
      // the list view's adapter.
      resetAdapter(false);
      listView.adapter.updateData(normal, specials);
      listView.adapter.notifyDataSetChanged();
      listView.hideLoadingView();
      adapter.notifyDataSetChanged();
      if (pendingScrollToTop && listView != null && listView.getCount() > 0) {
        pendingScrollToTop = false;
        // Smooth scroll back to the top of the list
        listView.smoothScrollToPosition(0);
      }
    } else {
      // The first call copies the normal venues into a new adapter, using the stored
      // selectedIndex, hasBookingRequest and pageLimit.
      ArrayList<Venue> v = new ArrayList<>(normal);
      adapter =
          new VenueListAdapter(getActivity(), v, specials, selectedIndex, hasBookingRequest,
              pageLimit);
      listView.setAdapter(adapter);
    }
  }

  @Override public final void displayMap() {
    VenueFilterPanel.showAppliedSnackbar(filterButton);
  }

  public final void setEndListener(EndlessListView.OnEndListener listener) {
    listView.setListener(listener);
  }

  public final void resetAdapter(boolean resetCallbacksListener) {
    if (adapter != null) {
      if (resetCallbacksListener) {
        setPageLimit(999);
        offset = 0;
      }
      // Does nothing until an adapter exists. Data is always replaced by an empty list with null
      // specials.
      adapter.updateData(new ArrayList(), null);
    }
  }

  /** A list left without venues (a group whose last venue was removed) shows no rows. */
  public final void showEmptyState() {
    resetAdapter(false);
  }

  public final void showResultCount(int totalResults) {
    // The count is capped at 20 for both the header and the list maximum. For example, 35 results
    // show the plural text for 20, and setMax(20).
    if (totalResults > 20) totalResults = 20;
    String header = getResources().getQuantityString(R.plurals.matches, totalResults, totalResults);
    listView.setMax(totalResults);
    headerView.setVisibility(View.VISIBLE);
    titleView.setText(header);
    noResultsView.setVisibility(View.GONE);
  }

  public final void updateLoadingCount(int totalResults) {
    // For example, with pageLimit 999, totalResults 9 and offset 0, the maximum is 10. Once
    // onResultsLoaded has set pageLimit to a special count such as 2, the maximum is 9 plus
    // offset.
    int no = pageLimit == 999 ? 1 : 0;
    listView.setMax(no + totalResults + offset);
    headerView.setVisibility(View.GONE);
    noResultsView.setVisibility(View.GONE);
  }

  public final void onResultsLoaded(int totalVenues, int special){
    // The special count becomes the page limit before any count is shown, so updateLoadingCount
    // sees the new value.
    setPageLimit(special);
    VenueSearch.getInstance().total = totalVenues + special;

    if (VenueSearch.getInstance().sortOrder == VenueSearch.SortOrder.BEST_MATCH) {
      showResultCount(special+totalVenues);
    } else {
      // For example, 10 venues and 2 specials sort by best match as showResultCount(12), and
      // otherwise as updateLoadingCount(11).
      updateLoadingCount((totalVenues + special) - 1);
    }
  }

  public final void selectIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    // If there is no adapter yet, the stored index reaches it through the constructor in
    // showVenues.
    if (adapter != null) {
      adapter.sortOrder = selectedIndex;
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The VenueGroupCache loaded flag is left set here, unlike in RecommendationActivity.
    if (adapter != null && VenueGroupCache.getInstance().loaded) {
      adapter.notifyDataSetChanged();
    }
  }

  public final void setPageLimit(int pageLimit) {
    this.pageLimit = pageLimit;
    if(adapter!=null){
      // Keeps the adapter's header row position equal to the page limit.
      adapter.headerPosition = pageLimit;
    }
  }
}
