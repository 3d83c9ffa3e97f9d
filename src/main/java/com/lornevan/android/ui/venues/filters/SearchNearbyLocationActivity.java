/*
 * Lets the user pick a search location and returns it to the caller as a parcelled
 * SearchRecentLocation under "searchRecentLocation" with RESULT_OK. The choices are the current or
 * metro position, a saved history entry, or a Places autocomplete result. onCreate loads history
 * from Realm, builds the search bounds and Places client, and wires the adapter and text watcher,
 * so that typing switches the list from history to predictions. A tapped row goes through
 * itemClickListener: entries already in history return at once, while others first fetch
 * coordinates through placeCallback. Entries with coordinates are saved to the Realm history, and
 * one record is dropped whenever it holds more than ten.
 */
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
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

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class SearchNearbyLocationActivity extends BookingRequestActivity implements GoogleApiClient.OnConnectionFailedListener {

	private SearchLocationAdapter locationAdapter;
	/**
	 * History loaded in onCreate, newest first. It is also the adapter's list while the search
	 * text is empty, so the adapter's deletions shrink it.
	 */
	private ArrayList<SearchRecentLocation> recentLocations;

	private View progressLayout;
	private ProgressWheel progressWheel7;
	/**
	 * Row picked last; placeCallback writes its coordinates into it, so it must be set before
	 * getPlaceById is called.
	 */
	private SearchRecentLocation selectedLocation;

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			if (!isRapidClick()) {
				AnalyticsUtils.trackEvent("filter_by_location_applied", "Map_Button_&_Filtering");
				selectedLocation = locationAdapter.getLocation(position);
				if (selectedLocation != null) {
					// The match uses SearchRecentLocation.equals, by place id when both rows have
					// one and otherwise by name. The stored history instance is taken because it
					// carries coordinates, while a fresh search result has latitude 0.
					if (recentLocations.contains(selectedLocation)) {
						selectedLocation = recentLocations.get(recentLocations.indexOf(selectedLocation));
						// A latitude of exactly 0 counts as no coordinates, so such an entry is
						// returned without being re-saved.
						if (selectedLocation.latitude != 0) {
							Location2 location2 = new Location2();
							location2.setPlaceName(selectedLocation.placeId);
							location2.setAddress(selectedLocation.name);
							location2.setLatitude(selectedLocation.latitude);
							location2.setLongitude(selectedLocation.longitude);
							location2.setTimestamp(System.currentTimeMillis());
							Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
							// Deleting every record with this place id before the copy leaves one
							// record per place, stamped with the current time.
							realm.where(Location2.class).equalTo("placeName", selectedLocation.placeId).findAll().deleteAllFromRealm();
							realm.copyToRealm(location2);
							RealmQuery<Location2> locations = realm.where(Location2.class);
							// Once the count exceeds 10, one record is dropped: the last one when
							// sorted by updatedAtInMillis descending, i.e. the one with the
							// smallest value. With 10 saved records, a new one makes 11 and one
							// goes.
							if (locations.count() > 10) {
                                RealmResults<Location2> sortedLocation = locations.findAllSorted("updatedAtInMillis", Sort.DESCENDING);
								sortedLocation.get(sortedLocation.size() - 1).deleteFromRealm();
							}
                            realm.commitTransaction();
                            realm.close();
                        }

						Intent intent = new Intent();
						intent.putExtra("searchRecentLocation", selectedLocation);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// Unmatched places need coordinates first; the result arrives in
						// placeCallback, which finishes the activity.
						Places.GeoDataApi.getPlaceById(googleApiClient, selectedLocation.placeId).setResultCallback(placeCallback);

						// The overlay takes the taps, so no other row can be chosen while the
						// request is pending.
						progressLayout.setOnClickListener(blockingClickListener);
						progressLayout.setVisibility(View.VISIBLE);
						progressWheel7.setBarColor(getResources().getColor(R.color.reserve_gold));
						progressWheel7.spin();

						StringBuilder message = new StringBuilder("Called getPlaceById to get Place details for ");
						message.append(selectedLocation.placeId);
					}
				}
			}
		}
	};

	private GoogleApiClient googleApiClient;

	/**
	 * Handles getPlaceById results. On failure it shows a toast, releases the buffer and hides the
	 * overlay, leaving the screen open for another choice.
	 */
	private final ResultCallback<PlaceBuffer> placeCallback = new ResultCallback() {
		@Override
		public final void onResult(Result result) {
			final PlaceBuffer places = (PlaceBuffer) result;
			if (!places.getStatus().isSuccess()) {
				StringBuilder message = new StringBuilder("Place query did not complete. Error: ");
				message.append(places.getStatus().toString());
				Toast.makeText(getBaseContext(),
						"Sorry, there was a problem getting the location.",
						Toast.LENGTH_SHORT).show();
				places.release();
				progressLayout.setVisibility(View.GONE);
				progressWheel7.stopSpinning();
				return;
			}

			// Only the first returned place is used.
			final Place place = places.get(0);
			StringBuilder message = new StringBuilder("Place details received: ");
			message.append(place.getName());

			selectedLocation.latitude = place.getLatLng().latitude;
			selectedLocation.longitude = place.getLatLng().longitude;
			// Coordinates are copied out before release, since the Place belongs to the buffer.
			places.release();
			// Same save as for history entries, but without first deleting by place id, since this
			// place wasn't matched in the loaded history.
			if (selectedLocation.latitude != 0) {

				Location2 location2 = new Location2();
				location2.setPlaceName(selectedLocation.placeId);
				location2.setAddress(selectedLocation.name);
				location2.setLatitude(selectedLocation.latitude);
				location2.setLongitude(selectedLocation.longitude);
				location2.setTimestamp(System.currentTimeMillis());
				Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.copyToRealm(location2);
                RealmQuery<Location2> locations = realm.where(Location2.class);

                if (locations.count() > 10) {
                    RealmResults<Location2> sortedLocation = locations.findAllSorted("updatedAtInMillis", Sort.DESCENDING);
                    sortedLocation.get(sortedLocation.size() - 1).deleteFromRealm();
                }

                realm.commitTransaction();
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
		// Sorted newest first by updatedAtInMillis; each record becomes a row flagged as from
		// history.
		for (Location2 realmLocation : realmStore.realm.where(Location2.class).findAllSorted("updatedAtInMillis", Sort.DESCENDING)) {
			recentLocations.add(new SearchRecentLocation(realmLocation));
		}
		this.recentLocations = recentLocations;

		// -1 is only a starting value: both branches overwrite it, either from the caller's
		// "lat"/"lng" extras or from the default metro.
		double lat = -1;
		double lng = -1;
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("lat")) {
			// Only "lat" is checked, so if "lng" is missing, lng stays -1.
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
		GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
		// Auto-manage ties connecting and disconnecting the client to this activity's lifecycle.
		clientBuilder.enableAutoManage(this, 0, this);
		googleApiClient = clientBuilder.addApi(Places.GEO_DATA_API).build();

		// Its name goes through the same ", United States" trimming as other rows, and it carries
		// no place id.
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
		AutocompleteFilter.Builder filterBuilder = new AutocompleteFilter.Builder();
		// The geocode type restricts predictions to geographic results such as addresses and
		// areas.
		filterBuilder.setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE);
		final AutocompleteFilter filter = filterBuilder.build();

		locationAdapter = new SearchLocationAdapter(this, recentLocations, googleApiClient, bounds, filter);
		// Gives the adapter's delete handler access to isRapidClick.
		locationAdapter.listener = new SearchCallbacks(this);
		locationAdapter.swipeEnabled = true;
		locationListView.setAdapter(locationAdapter);
		locationListView.setOnItemClickListener(itemClickListener);
		locationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (locationAdapter.swipeEnabled)
					((SwipeLayout) view).open();
				// Returning true consumes the long press so no item click follows.
				return true;
			}
		});

		// Shared empty list, shown from the first typed character until that query's results are
		// published.
		final ArrayList<SearchRecentLocation> NO_LOCATIONS = new ArrayList<>();

		autocompleteView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

				// Text length drives the mode. At 0 it restores history with swiping on. At 1 it
				// shows the clear button, hides the header and empties the list, then falls
				// through to run the filter. At 2 or more it only re-runs the filter and turns
				// swiping off.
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
				// Returning false leaves the editor action to default handling.
				return false;
			}
		});
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		StringBuilder message = new StringBuilder("onConnectionFailed ");
		message.append(result);
	}

	/**
	 * Wraps the activity for the adapter, which only reads activity to call isRapidClick.
	 */
	public final class SearchCallbacks {

		final SearchNearbyLocationActivity activity;

		SearchCallbacks(SearchNearbyLocationActivity activity) {
			this.activity = activity;
		}
	}
}
