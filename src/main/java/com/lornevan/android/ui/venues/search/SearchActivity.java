package com.lornevan.android.ui.venues.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.venues.filters.VenueFilterPanel;
import com.lornevan.android.ui.venues.lists.BaseListMapFragment;
import com.lornevan.android.ui.venues.lists.VenueListFragment;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Free-text venue search in the active metro, started from the venue list's search action. The
 * text is sent as the search query, sorted as the list was ("sortMode", plus "latitude" and
 * "longitude" under a distance sort), for the list's time ("startTime") or the booking request's
 * times ("bookingRequestContainerID"). Venues open then are listed first, the others after the
 * closed header; details opened from here get the same time and party extras.
 */
public class SearchActivity extends BookingRequestActivity {

  VenueListFragment venueListFragment;
  ProgressWheel progressWheel;
  TextView searchField;

  private MetroDetails metro;
  private JSONObject sort;
  private double latitude;
  private double longitude;
  private ArrayList<Integer> openIds;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    metro = AppPreferences.getInstance().getActiveMetro(getBookingRepository());
    if (metro == null) {
      finish();
      return;
    }

    setContentView(R.layout.activity_search);
    progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    searchField = (TextView) findViewById(R.id.search_text);

    // Without a distance sort no coordinates are passed; distances are then measured from the
    // metro centre, as the list does without a location.
    Intent intent = getIntent();
    latitude = intent.getDoubleExtra("latitude", metro.latitude);
    longitude = intent.getDoubleExtra("longitude", metro.longitude);
    sort = VenueFilterPanel.buildQuery(intent.getIntExtra("sortMode", 0), (float) latitude, (float) longitude);

    venueListFragment = new VenueListFragment();
    venueListFragment.setArguments(new Bundle());
    venueListFragment.callbacks = new BaseListMapFragment.MapCallbacks() {
      @Override public void onMapShown() {
      }

      @Override public void onVenuesLoaded(Intent data) {
        putRequestExtras(data);
      }

      @Override public void onMapClosed() {
      }

      @Override public void onLocationSelected(LatLng coords) {
      }
    };
    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, venueListFragment).commit();

    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
          search(view.getText().toString().trim());
          return true;
        }
        return false;
      }
    });
  }

  @Override protected void onStart() {
    super.onStart();
    // The list is not inside a list/map container here, so it has no map button, and its header
    // shows the match count without a reset button.
    if (venueListFragment != null && venueListFragment.headerView != null) {
      venueListFragment.filterButton.setVisibility(View.GONE);
      venueListFragment.titleView = (TextView) venueListFragment.headerView.findViewById(R.id.looking_for_button);
      venueListFragment.headerView.findViewById(R.id.reset_filter_button).setVisibility(View.GONE);
    }
  }

  /** Booking requests pass their container id (BookingRequestActivity adds it); others the time and party. */
  void putRequestExtras(Intent intent) {
    if (!getIntent().hasExtra("bookingRequestContainerID")) {
      intent.putExtra("startTime", getIntent().getStringExtra("startTime"));
      intent.putExtra("endTime", getIntent().getStringExtra("endTime"));
      intent.putExtra("people", getIntent().getIntExtra("people", VenueSearch.getInstance().getPageSize()));
    }
  }

  /**
   * Empty text does nothing. The open venues are asked for first; when fewer than 20 match, the
   * venues closed at that time are asked for next and listed after them.
   */
  final void search(String text) {
    if (text.isEmpty()) {
      return;
    }
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    showProgress(progressWheel);

    Date starts;
    Date ends = null;
    ArrayList<Integer> excluded = null;
    if (getIntent().hasExtra("bookingRequestContainerID")) {
      // Venues already in the request are left out, as in the request's own venue list.
      RequestGroup container = getBookingRepository().buildRequestContainer(bookingRequestContainerId);
      starts = container.first().startDate;
      ends = container.first().endDate;
      excluded = container.venueIds();
    } else {
      starts = getIntent().hasExtra("startTime") ? new Date(getIntent().getStringExtra("startTime"), metro.timeZone) : VenueSearch.getInstance().startDate;
    }

    final JSONObject openQuery = VenueSearch.buildMetroQuery(metro.name, text, sort, starts, ends, false, excluded);
    final JSONObject closedQuery = VenueSearch.buildMetroQuery(metro.name, text, sort, starts, ends, true, excluded);
    final String searchText = text;
    final ApiCallback errorCallback = new ApiCallback() {
      @Override public void onSuccess(Intent data) {
      }

      @Override public void onError(int code, String message) {
        hideProgress();
        showErrorDialog(code, message);
      }
    };
    VenueApi.getInstance().searchInMetro(metro, searchText, openQuery, false, new ApiCallback() {
      @Override public void onSuccess(Intent data) {
        openIds = VenueSearch.parseVenueIds(AuthManager.getInstance().parseIntentResponse(data));
        if (openIds.size() >= 20) {
          loadVenues(new ArrayList<>(openIds));
          return;
        }
        VenueApi.getInstance().searchInMetro(null, "", closedQuery, false, new ApiCallback() {
          @Override public void onSuccess(Intent data) {
            ArrayList<Integer> ids = new ArrayList<>(openIds);
            ids.addAll(VenueSearch.parseVenueIds(AuthManager.getInstance().parseIntentResponse(data)));
            loadVenues(ids);
          }

          @Override public void onError(int code, String message) {
            errorCallback.onError(code, message);
          }
        });
      }

      @Override public void onError(int code, String message) {
        errorCallback.onError(code, message);
      }
    });
  }

  /** No ids shows the no-match header at once, since there is nothing to fetch. */
  private void loadVenues(final ArrayList<Integer> ids) {
    if (ids.isEmpty()) {
      showVenues(ids);
      return;
    }
    VenueApi.getInstance().fetchVenues(ids, getBookingRepository(), new ApiCallback() {
      @Override public void onSuccess(Intent data) {
        showVenues(ids);
      }

      @Override public void onError(int code, String message) {
        hideProgress();
        showErrorDialog(code, message);
      }
    });
  }

  private void showVenues(ArrayList<Integer> ids) {
    ArrayList<Venue> venues = VenueSearch.loadVenues(ids, getBookingRepository(), latitude, longitude);
    venueListFragment.selectIndex(getIntent().getIntExtra("sortMode", 0));
    venueListFragment.showVenues(venues, null);
    // The open venues come first; the rest get the closed header and grey images.
    venueListFragment.setPageLimit(openIds.size());
    venueListFragment.showResultCount(venues.size());
    hideProgress();
  }
}
