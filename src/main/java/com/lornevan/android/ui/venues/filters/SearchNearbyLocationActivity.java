package com.lornevan.android.ui.venues.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.google.android.gms.internal.nl;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.d;
import com.google.android.gms.location.places.e;
import com.google.android.gms.location.places.k;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.model.Location2;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.lornevan.android.ui.metros.MetroDetails;

import io.realm.ar;
import io.realm.as;
import io.realm.bb;
import io.realm.h;

import java.util.ArrayList;

/**
 * Lets the user pick a location from three sources: current location, stored history, or an
 * autocomplete prediction. The pick is always returned with RESULT_OK under the
 * "searchRecentLocation" extra.
 */
public class SearchNearbyLocationActivity extends BookingRequestActivity implements com.google.android.gms.common.api.c.c_2 {

	private SearchLocationAdapter locationAdapter;
	private ArrayList<SearchRecentLocation> recentLocations;

	private View progressLayout;
	private ProgressWheel progressWheel7;
	private SearchRecentLocation selectedLocation;

	/**
	 * isRapidClick drops repeated taps. History entries already have coordinates, so they are
	 * returned at once. Predictions carry only a placeId, so their coordinates are fetched first
	 * and the result is returned from placeCallback.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			if (!isRapidClick()) {
				AnalyticsUtils.trackEvent("filter_by_location_applied", "Map_Button_&_Filtering");
				selectedLocation = locationAdapter.getLocation(position);
				if (selectedLocation != null) {
					if (recentLocations.contains(selectedLocation)) {
						// Swap in the stored history instance. equals matches on placeId (or on
						// name), so the copy that holds coordinates is the one returned.
						selectedLocation = recentLocations.get(recentLocations.indexOf(selectedLocation));
						// A latitude of 0 is treated as "no coordinates". Such an entry is still
						// returned, but it is not saved to history.
						if (selectedLocation.latitude != 0) {
							Location2 location2 = new Location2();
							location2.setPlaceName(selectedLocation.placeId);
							location2.setAddress(selectedLocation.name);
							location2.setLatitude(selectedLocation.latitude);
							location2.setLongitude(selectedLocation.longitude);
							location2.setTimestamp(System.currentTimeMillis());
							h realm = h.k();
                            realm.b();
							realm.b(location2);
							ar<Location2> locations = realm.a(Location2.class);
							// Caps history by deleting the last entry in descending
							// "updatedAtInMillis" order, i.e. the oldest. Only one entry is
							// removed per save, so with 10 stored, an 11th save brings the count
							// back to 10.
							if (locations.b.f() > 10) {
                                as<Location2> sortedLocation = locations.a("updatedAtInMillis", bb.DESCENDING);
								sortedLocation.a(sortedLocation.size() - 1).F();
							}
                            realm.c();
                            realm.close();
                        }

						Intent intent = new Intent();
						intent.putExtra("searchRecentLocation", selectedLocation);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// selectedLocation stays set as the pending choice, because placeCallback
						// fills in its coordinates and returns it.
						k.e.a(googleApiClient, selectedLocation.placeId).a(placeCallback);

						// The progress overlay takes clicks through blockingClickListener, so the
						// list cannot be tapped while the lookup runs.
						progressLayout.setOnClickListener(blockingClickListener);
						progressLayout.setVisibility(View.VISIBLE);
						progressWheel7.setBarColor(getResources().getColor(R.color.reserve_gold));
						progressWheel7.b();

						StringBuilder message = new StringBuilder("Called getPlaceById to get Place details for ");
						message.append(selectedLocation.placeId);
					}
				}
			}
		}
	};

	private com.google.android.gms.common.api.c googleApiClient;

	/**
	 * On failure, shows a toast, hides the progress and stays open so the user can pick again. On
	 * success, stores and returns the location exactly like the history path, including the
	 * 10-entry cap.
	 */
	private final g<e> placeCallback = new g() {
		@Override
		public final void a(f result) {
			final com.google.android.gms.location.places.e places = (com.google.android.gms.location.places.e) result;
			if (!places.b.b()) {
				StringBuilder message = new StringBuilder("Place query did not complete. Error: ");
				message.append(places.b.toString());
				Toast.makeText(getBaseContext(),
						"Sorry, there was a problem getting the location.",
						Toast.LENGTH_SHORT).show();
				places.o_();
				progressLayout.setVisibility(View.GONE);
				progressWheel7.a();
				return;
			}

			// The lookup was made by a single placeId, so only the first place is read.
			final d place = places.b(0);
			StringBuilder message = new StringBuilder("Place details received: ");
			message.append(place.b());

			selectedLocation.latitude = place.c().b;
			selectedLocation.longitude = place.c().c;
			places.o_();
			if (selectedLocation.latitude != 0) {

				Location2 location2 = new Location2();
				location2.setPlaceName(selectedLocation.placeId);
				location2.setAddress(selectedLocation.name);
				location2.setLatitude(selectedLocation.latitude);
				location2.setLongitude(selectedLocation.longitude);
				location2.setTimestamp(System.currentTimeMillis());
				h realm = h.k();
                realm.b();
                realm.b(location2);
                ar<Location2> locations = realm.a(Location2.class);

                if (locations.b.f() > 10) {
                    as<Location2> sortedLocation = locations.a("updatedAtInMillis", bb.DESCENDING);
                    sortedLocation.a(sortedLocation.size() - 1).F();
                }

                realm.c();
                realm.close();
            }

			Intent intent = new Intent();
			intent.putExtra("searchRecentLocation", selectedLocation);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RealmStore realmStore = getBookingRepository();
		ArrayList<SearchRecentLocation> recentLocations = new ArrayList<>();
		// History is listed newest first. This same list object is handed to the adapter, so rows
		// the adapter removes also disappear from recentLocations.
		for (Location2 realmLocation : realmStore.realm.a(Location2.class).a("updatedAtInMillis", bb.DESCENDING)) {
			recentLocations.add(new SearchRecentLocation(realmLocation));
		}
		this.recentLocations = recentLocations;

		double lat = -1;
		double lng = -1;
		Intent intent = getIntent();
		// Only the "lat" extra decides the source. If it is present but "lng" is missing, lng
		// stays -1. Without "lat", the default metro's coordinates are used.
		if (intent != null && intent.hasExtra("lat")) {
			lat = intent.getDoubleExtra("lat", lat);
			lng = intent.getDoubleExtra("lng", lng);
		} else {
			MetroDetails activeMetro = AppPreferences.getInstance().getDefaultMetro(getBookingRepository());
			lat = activeMetro.latitude;
			lng = activeMetro.longitude;
		}

		setContentView(R.layout.activity_search_location);

		final TextView autocompleteView = (TextView) findViewById(R.id.autocomplete_places);
		final View clearButton = findViewById(R.id.x_button);
		final View headerView = findViewById(R.id.search_nearby_header);
		View myLocationGroup = findViewById(R.id.search_nearby_current_location_layout);
		ListView locationListView = (ListView) findViewById(R.id.search_nearby_recent_locations_list);
		progressLayout = findViewById(R.id.progress_wheel_layout);
		progressWheel7 = (ProgressWheel) findViewById(R.id.progress_wheel);

		// Area of 0.1 degrees around the location, passed to the autocomplete queries
		final LatLngBounds bounds = new LatLngBounds(new LatLng(lat - .1,
				lng - .1), new LatLng(lat + .1, lng + .1));

		// Client id 0, connection failures are reported to this activity
		com.google.android.gms.common.api.c.a_2 clientBuilder = new com.google.android.gms.common.api.c.a_2(this);
		nl autoManageHelper = new nl(this);
		com.google.android.gms.common.internal.c.b(true, "clientId must be non-negative");
		clientBuilder.b_3 = 0;
		clientBuilder.c_3 = this;
		clientBuilder.a = autoManageHelper;
		googleApiClient = clientBuilder.a(k.c).b();

		// Built from the same coordinates as the search bounds. It has no placeId and is returned
		// directly, without being saved to history.
		final SearchRecentLocation myLocation = new SearchRecentLocation(getString(R.string.filter_list_my_location), lat, lng);

		myLocationGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.trackEvent("filter_by_location_current_location_tapped", "Map_Button_&_Filtering");
				Intent intent = new Intent();
				intent.putExtra("searchRecentLocation", myLocation);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsUtils.trackEvent("filter_by_location_x_tapped", "Map_Button_&_Filtering");
				autocompleteView.setText("");
				clearButton.setVisibility(View.GONE);
			}
		});

		// Filter applied to the autocomplete predictions
		AutocompleteFilter.a_2 filterBuilder = new AutocompleteFilter.a_2();
		filterBuilder.a = 1007;
		final AutocompleteFilter filter = filterBuilder.a();

		locationAdapter = new SearchLocationAdapter(this, recentLocations, googleApiClient, bounds, filter);
		// Gives the adapter's delete buttons access to the activity, for its isRapidClick guard.
		locationAdapter.listener = new SearchCallbacks(this);
		// Swipe-to-delete is only on while the history list is shown; typing turns it off.
		locationAdapter.swipeEnabled = true;
		locationListView.setAdapter(locationAdapter);
		locationListView.setOnItemClickListener(itemClickListener);
		locationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Always returns true, so a long press is consumed and never also fires the item
				// click.
				if (locationAdapter.swipeEnabled)
					((SwipeLayout) view).a();
				return true;
			}
		});

		// One shared empty list is shown while the first character's predictions are loading.
		final ArrayList<SearchRecentLocation> NO_LOCATIONS = new ArrayList<>();

		autocompleteView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

				// Case 1 deliberately falls through to default. The first character both empties
				// the list and starts a query. Clearing the text restores the history list and
				// swiping.
				switch (s.length()) {
					case 0:
						clearButton.setVisibility(View.GONE);
						headerView.setVisibility(View.VISIBLE);
						locationAdapter.setLocations(recentLocations);
						locationAdapter.swipeEnabled = true;
						break;
					case 1:
						clearButton.setVisibility(View.VISIBLE);
						headerView.setVisibility(View.GONE);
						locationAdapter.setLocations(NO_LOCATIONS);
					default:
						locationAdapter.getFilter().filter(s);
						locationAdapter.swipeEnabled = false;
						break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		autocompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		autocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Returning false leaves the default editor action handling in place.
				return false;
			}
		});
	}

	@Override
	public final void a(ConnectionResult result) {
		StringBuilder message = new StringBuilder("onConnectionFailed ");
		message.append(result);
	}

	/**
	 * Holds the activity so the adapter can reach isRapidClick.
	 */
	public final class SearchCallbacks {

		final SearchNearbyLocationActivity activity;

		SearchCallbacks(SearchNearbyLocationActivity activity) {
			this.activity = activity;
		}
	}
}
