/*
 * Shows a list of venues as pins on a Google map, with a slide-up card for the tapped pin and
 * header and search buttons that report taps to the host through callbacks. Venue lists arrive
 * through showVenues. If the map is not ready yet, the list is parked in pendingVenues and drawn
 * by onMapReady. Each draw rebuilds venuesByLatLng and likedVenueIds, which the marker tap
 * listener, the dismiss listener and createMarkerIcon all read. The camera is fitted to the pins
 * by whichever comes last, the draw or the location client's connect or fail callback, and the
 * lifecycle methods forward to the MapView and connect or disconnect the client.
 */
package com.lornevan.android.ui.venues.lists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.customviews.SlideUpDialog;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.PermissionUtils;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.venues.details.MapsActivity;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.filters.VenueFilterPanel;
import com.lornevan.android.ui.venues.groups.VenueGroupPager;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapsFragment extends BaseVenueMapFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    private static final String TAG = MapsActivity.class.getSimpleName();
    private MapView mapView;
    private GoogleMap googleMap;

    /**
     * Venue list received before onMapReady; onMapReady draws it and then sets this back to null.
     */
    private ArrayList<Venue> pendingVenues;
    SlideUpDialog infoPopupDialog;
    View infoPopupView;
    TextView venueInfoName;
    TextView venueInfoTagline;
    TextView venueInfoCuisine;
    TextView venueInfoNeighborhood;
    TextView venueInfoHeader;
    ImageView venueInfoImage;
    /**
     * Ids of the venues at indexes below maxMarkers in the last drawn list, including venues with
     * no coordinates. Being in it picks the match pin and the colour card image, and hides the
     * card header.
     */
    ArrayList<Integer> likedVenueIds;
    /**
     * Set once the location client has connected or failed. Until then showVenues leaves the
     * camera alone, and onConnected or onConnectionFailed does the fit instead.
     */
    private boolean connected;
    /**
     * Camera idle gate: while false, the next idle event is swallowed and opens the gate; while
     * true, idle events reveal the search button. The multi-pin branch of fitMapToVenues closes it
     * again, so the idle that follows its own camera move is swallowed.
     */
    private boolean includeUserLocation = false;
    /**
     * Set by the search button and read by the next multi-pin fit, which then keeps the searched
     * point in the bounds and skips the instant camera jump.
     */
    private boolean searchedInArea = false;
    /**
     * Once true, the list button also calls onMapShown.
     */
    private boolean hasSearched = false;
    private FloatingActionButton listFab;

    /**
     * The client that connect to APIs provided by Google Play services.
     */
    private GoogleApiClient apiClient;
    /**
     * Ids of the last drawn list, compared by the public showVenues to skip redrawing an identical
     * list.
     */
    private ArrayList<Integer> lastVenueIds;
    private View searchLayout;
    private TextView lookingForButton;
    private Button searchButton;
    private View venueListHeader;
    /**
     * Only venues at indexes below this count go into likedVenueIds, while every venue with
     * coordinates still gets a pin. Example: the venue at index 999 gets a pin but the non-match
     * icon.
     */
    int maxMarkers = 999;

    /**
     * Position-to-venue lookup used to find the venue behind a tapped marker. Two venues at the
     * same position share one key, so the later one wins. fitMapToVenues may add a placeholder key
     * with a null venue.
     */
    Map<LatLng, Venue> venuesByLatLng;

    /**
     * Marker currently drawn with the active icon; null when no card is open.
     */
    Marker selectedMarker;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the map, header, buttons and pin card. The MapView gets onCreate here and later
        // onResume, onPause and onDestroy from this fragment's own lifecycle methods.
        View view = inflater.inflate(R.layout.fragment_maps_venue_list, container, false);

        // create mapView and set it to this class
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The map loads asynchronously and arrives in onMapReady, so googleMap stays null until
        // then and showVenues parks lists meanwhile.
        mapView.getMapAsync(this);

        venueListHeader = view.findViewById(R.id.venue_list_header);

        lookingForButton = (TextView) venueListHeader.findViewById(R.id.looking_for_button);
        Button resetButton = (Button) venueListHeader.findViewById(R.id.reset_filter_button);

        listFab = (FloatingActionButton) view.findViewById(R.id.list_fab);
        listFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AnalyticsUtils.trackEvent("map_screen_list_tapped", "Browse Venues - Map");
                // Switching to the list also reports onMapShown, but only after a search in the
                // area has been made.
                if (hasSearched) {
                    callbacks.onMapShown();
                }
                ((BaseListMapFragment) getParentFragment()).showList();
                searchLayout.setVisibility(View.GONE);

            }
        });

        FloatingActionButton centerFab = (FloatingActionButton) view.findViewById(R.id.center_fab);
        // Without this permission the recenter button is hidden and never wired. With it, a tap
        // does nothing while the location client is not connected.
        if (PermissionUtils.hasPermission((Context) getActivity(), 1)) {
            centerFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AnalyticsUtils.trackEvent("map_screen_center_location_tapped", "Browse Venues - Map");
                    if (apiClient.isConnected()) {
                        android.location.Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                        // A null last location is treated as location services being off, so the
                        // user is offered the system location settings screen.
                        if (lastLocation != null) {
                            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                        } else {
                            //turn location on
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.location_services_disabled))
                                    .setMessage(getString(R.string.location_services_message))
                                    .setCancelable(true)
                                    .setNegativeButton(getString(R.string.ignore),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        final DialogInterface dialog,
                                                        final int id) {
                                                    return;
                                                }
                                            })
                                    .setPositiveButton(getString(R.string.settings),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        final DialogInterface dialog,
                                                        final int id) {
                                                    Intent intent = new Intent(
                                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivity(intent);
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            });
        } else {
            centerFab.setVisibility(View.GONE);
        }

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!isRapidClick()) {
                    callbacks.onMapShown();
                }
            }
        });

        lookingForButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!isRapidClick()) {
                    callbacks.onMapClosed();
                }
            }
        });

        searchButton = (Button) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!isRapidClick()) {
                    AnalyticsUtils.trackEvent("map_screen_search_in_area_tapped", "Browse Venues - Map");
                    // Searches around the current camera center. searchedInArea makes the next
                    // multi-pin fit keep that point inside the bounds and skip the instant camera
                    // jump, and the old selection is dropped first.
                    searchedInArea = true;
                    selectedMarker = null;
                    searchLayout.setVisibility(View.GONE);
                    LatLng latLng = googleMap.getCameraPosition().target;
                    callbacks.onLocationSelected(latLng);
                    hasSearched = true;
                }
            }
        });

        searchLayout = view.findViewById(R.id.search_layout);

        // inflate popup info view that shows when pin is tapped
        infoPopupView = inflater.inflate(R.layout.maps_venue_info_popup, null);
        venueInfoName = (TextView) infoPopupView.findViewById(R.id.venue_info_name);
        venueInfoTagline = (TextView) infoPopupView.findViewById(R.id.venue_info_tagline);
        venueInfoCuisine = (TextView) infoPopupView.findViewById(R.id.venue_cuisine);
        venueInfoImage = (ImageView) infoPopupView.findViewById(R.id.venue_info_image);
        venueInfoNeighborhood = (TextView) infoPopupView.findViewById(R.id.venue_neighborhood);
        venueInfoHeader = (TextView) infoPopupView.findViewById(R.id.venue_info_header);

        // make slide-up dialog to display venue info (updated in pin tap listener)
        infoPopupDialog = new SlideUpDialog(getActivity());
        infoPopupDialog.setContentView(infoPopupView);
        infoPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // Restores the inactive icon on the pin whose card closed. The venue is looked up
                // by the marker's position so that createMarkerIcon still picks the match or
                // non-match pin.
                Venue venue = venuesByLatLng.get(selectedMarker.getPosition());
                selectedMarker.setIcon(createMarkerIcon(venue, false));
                selectedMarker = null;
            }
        });

        infoPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!isRapidClick()) {
                    AnalyticsUtils.trackEvent("map_screen_restaurant_card_tapped", "Browse Venues - Map");
                    // The venue comes from the tag set by the marker tap listener just before the
                    // card was shown.
                    Venue venue = (Venue) v.getTag();
                    Intent intent = new Intent(getActivity(), VenueDetailsActivity.class);
                    intent.putExtra("venueID", venue.id);
                    // callbacks gets the intent before startActivity sends it, so any extras it
                    // adds travel with it.
                    if (callbacks != null) {
                        callbacks.onVenuesLoaded(intent);
                    }
                    startActivity(intent);

                    // dismiss venue info dialog
                    infoPopupDialog.dismiss();
                }
            }
        });

        // The initial header state follows the shared search's sortOrder; any other kind leaves
        // the layout as inflated.
        switch (VenueSearch.getInstance().sortOrder) {
            case VenueSearch.Kind.NEARBY:
                showSearchInArea();
                break;
            case VenueSearch.Kind.NO_MATCHES:
                showNoMatches();
                break;
            case VenueSearch.Kind.FILTERED:
                showResultsCount(VenueSearch.getInstance().total);
                break;
        }

        return view;
    }

    @Override
    public final void showVenues(ArrayList<Venue> venues, List<VenueGroupPager> venuesGroup) {
        // Redraws only when the ids differ from the last drawn list, compared element by element
        // in order. Example: [3, 5] after [5, 3] redraws, while the same ids resent are ignored.
        ArrayList<Integer> venueIds = VenueSearch.venueIds(venues);
        if (lastVenueIds == null || !lastVenueIds.equals(venueIds)) {
            showVenues(venues);
        }
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        googleMap = map;

        if (PermissionUtils.hasPermission((Context) getActivity(), 1)) {
            // The blue location dot needs the location permission. The map's own locate button is
            // hidden, and the recenter button moves the camera instead.
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // setup listeners
        // the first camera event is skipped, later ones show the search button
        GoogleMap.OnCameraIdleListener cameraListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public final void onCameraIdle() {
                // The first idle after the map appears only opens the gate; later idles, such as
                // after the user pans, show the search button.
                if (includeUserLocation)
                    searchLayout.setVisibility(View.VISIBLE);
                else
                    includeUserLocation = true;
            }
        };
        googleMap.setOnCameraIdleListener(cameraListener);
        // Draws any list that arrived before the map, then drops it so it is not drawn twice.
        showVenues(pendingVenues);
        pendingVenues = null;
    }

    private void showVenues(ArrayList<Venue> venues) {
        // Null lists are ignored, which lets onMapReady pass pendingVenues when nothing was
        // parked.
        if (venues == null)
            return;

        // Without a map the list is kept for onMapReady, and a later list replaces an earlier
        // parked one.
        if (googleMap == null) {
            pendingVenues = venues;
            return;
        }

        // Clearing the map removes every old marker, so the selection and both lookup collections
        // are reset to match.
        googleMap.clear();
        selectedMarker = null;

        if (venuesByLatLng == null)
            venuesByLatLng = new HashMap<>();
        else
            venuesByLatLng.clear();

        if (likedVenueIds == null)
            likedVenueIds = new ArrayList<>();
        else
            likedVenueIds.clear();

        Venue venue;
        LatLng latLng;
        MarkerOptions markerOption;
        for (int i = 0; i < venues.size(); i++) {

            // The id list is filled before the coordinate check, so a venue without a position can
            // still count as a match.
            if (i < maxMarkers && venues.get(i) != null)
                likedVenueIds.add(venues.get(i).id);

            venue = venues.get(i);

            // A venue at exactly 0,0 is treated as having no position and gets no pin and no
            // lookup entry.
            if (venue == null || (venue.latitude == 0 && venue.longitude == 0))
                continue;

            latLng = new LatLng(venue.latitude, venue.longitude);

            // index the venue by its position
            venuesByLatLng.put(latLng, venue);

            // add the marker
            markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.icon(createMarkerIcon(venue, false));

            googleMap.addMarker(markerOption);
            // Each pass installs an identical map-wide listener, and the last one stays in effect.
            // It serves every marker by looking the venue up through the tapped marker's position.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public final boolean onMarkerClick(final Marker marker) {

                    AnalyticsUtils.trackEvent("map_screen_pin_tapped", "Browse Venues - Map");

                    /* Reset selected marker before assigning new selection */
                    if (selectedMarker != null) {
                        Venue venue = venuesByLatLng.get(selectedMarker.getPosition());
                        selectedMarker.setIcon(createMarkerIcon(venue, false));
                    }

                    selectedMarker = marker;
                    // The position lookup returns the venue stored last at that point.
                    Venue venue = venuesByLatLng.get(marker.getPosition());

                    /* change icon to the active one for currently selected marker */
                    marker.setIcon(createMarkerIcon(venue, true));

                    /* Update info view */
                    infoPopupView.setTag(venue); // set venue as tag, to retrieve it later
                    venueInfoName.setText(venue.name);
                    venueInfoCuisine.setText(venue.primaryCuisine());
                    venueInfoNeighborhood.setText(venue.metro.name);

                    // A null or empty tagline falls back to the slug.
                    String tagline = venue.tagline;
                    if (TextUtils.isEmpty(tagline))
                        venueInfoTagline.setText(venue.slug);
                    else
                        venueInfoTagline.setText(tagline);


                    // Matching venues hide the header and load the image in colour. Other venues
                    // show the header text set during the draw and a black-and-white image.
                    if (likedVenueIds.contains(venue.id)) {
                        venueInfoHeader.setVisibility(View.GONE);
                        Image.loadIntoImageView(getActivity(), venueInfoImage, venue.primaryImage, 60, R.drawable.venue_filler_normal);
                    } else {
                        venueInfoHeader.setVisibility(View.VISIBLE);
                        Image.loadIntoImageViewTransformBlackWhite(getActivity(), venueInfoImage, venue.primaryImage, 60, R.drawable.venue_filler_normal);
                    }

                    infoPopupDialog.show();
                    // Returning true consumes the tap, so the map skips its default behaviour of
                    // centering the pin and opening an info window.
                    return true;
                }
            });
        }

        // Recorded after drawing so the public showVenues can skip an identical list next time.
        lastVenueIds = VenueSearch.venueIds(venues);

        // The header text is set once per draw; the marker tap only toggles its visibility.
        venueInfoHeader.setText(VenueSearch.getInstance().startDate.getClosedOnString());

        // Before the client connects or fails, onConnected or onConnectionFailed does the fit
        // instead.
        if (connected)
            fitMapToVenues();

    }

    private void fitMapToVenues() {
        // Nothing to fit before the map is ready or before the first draw.
        if (googleMap == null || venuesByLatLng == null)
            return;

        // if no venue marker, show my location, map will auto fit
        if (venuesByLatLng.isEmpty()) {

            LatLng latLng;
            // Center for an empty result: the last known device location, else the active metro's
            // coordinates. The metro is also used when the client is not connected.
            if (apiClient.isConnected()) {
                android.location.Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (lastLocation != null) {
                    latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    MetroDetails metro = AppPreferences.getInstance().getActiveMetro(getBookingRepository());
                    latLng = new LatLng(metro.latitude, metro.longitude);
                }
            } else {
                MetroDetails metro = AppPreferences.getInstance().getActiveMetro(getBookingRepository());
                latLng = new LatLng(metro.latitude, metro.longitude);
            }

            // The point is added as a key with a null venue so the single-pin branch below zooms
            // to it. No marker is drawn there, so marker taps never look it up, and the search
            // button is shown so the user can search at that spot.
            venuesByLatLng.put(latLng, null);
            searchLayout.setVisibility(View.VISIBLE);
        }

        // only 1 venue, zoom to that
        if (venuesByLatLng.size() == 1) {
            // The single key is shown at zoom 15. This branch moves instantly and leaves the idle
            // gate unchanged, so once the gate is open the following idle reveals the search
            // button.
            LatLng latLng = (LatLng) venuesByLatLng.keySet().toArray()[0];//get first key of the map
            float zoomLevel = 15.0F;//default street level
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        }
        // 2 or more, zoom between all markers
        else {
            //fit all marker to view
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (LatLng latLng : venuesByLatLng.keySet())
                builder.include(latLng);

            // The searched camera center stays inside the bounds only when the first idle has
            // already opened the gate and the search button was used.
            if (includeUserLocation && searchedInArea) {
                builder.include(googleMap.getCameraPosition().target);
            }

            // The map holds at least two keys here, because an empty map got a placeholder above.
            // So build() always finds included points.
            LatLngBounds bounds = builder.build();

            // Padding in pixels is AppConfig.rating times 100, truncated; a rating of 1.5 would
            // give 150.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (AppConfig.rating * 100.0F)));

            // Outside an area search the animation is overridden by an instant move; after an area
            // search only the animation runs.
            if (!searchedInArea) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (AppConfig.rating * 100.0F)));
            }

            // Closing the gate swallows the idle event caused by this camera change, and clearing
            // searchedInArea ends the area-search state.
            includeUserLocation = false;
            searchedInArea = false;
        }

    }

    /**
     * Builds the location client with this fragment as both connection listeners. It is created in
     * onCreate, then connected in onStart and disconnected in onStop.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildApiClient();
    }

    public final void showResultsCount(int count) {
        if (isAdded()) {
            // The header count is capped at 20; 35 results show the plural text for 20.
            if (count > 20) count = 20;
            String matches = getResources().getQuantityString(R.plurals.matches, count, count);
            venueListHeader.setVisibility(View.VISIBLE);
            lookingForButton.setText(matches);
            searchButton.setText("Clear and search in this area");
            searchLayout.setVisibility(View.GONE);
        }
    }

    public final void showSearchInArea() {
        if (isAdded()) {
            // Hides the count header. The search button stays hidden until a later camera idle or
            // an empty-result fit shows it.
            venueListHeader.setVisibility(View.GONE);
            searchButton.setText("Search in this area");
            searchLayout.setVisibility(View.GONE);
        }
    }

    public final void showNoMatches() {
        if (isAdded()) {
            // A count of zero picks the plural text for no matches.
            String matches = getResources().getQuantityString(R.plurals.matches, 0, 0);
            lookingForButton.setText(matches);
            venueListHeader.setVisibility(View.VISIBLE);
            searchButton.setText("Clear and search in this area");
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void displayMap() {
        VenueFilterPanel.showAppliedSnackbar(listFab);
    }

    /**
     * Picks one of four pins: match or non-match, each in active and inactive form, where match
     * means the venue's id is in likedVenueIds. Example: a selected non-match venue gets the
     * active reco pin. The venue must not be null.
     */
    private BitmapDescriptor createMarkerIcon(Venue venue, boolean isSelected) {

        int icon = R.drawable.map_pin_reco_inactive;

        if (isSelected)
            icon = R.drawable.map_pin_reco_active;

        if (likedVenueIds.contains(venue.id)) {
            icon = R.drawable.map_pin_match_inactive;

            if (isSelected)
                icon = R.drawable.map_pin_match_active;
        }

        return BitmapDescriptorFactory.fromResource(icon);
    }

    @Override
    public void onDestroy() {

        // The MapView gets onDestroy before the fragment's own super call.
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();

        // Drops the markers, the lookup and the selection together so they stay consistent.
        if (googleMap != null) {
            googleMap.clear();
            if (venuesByLatLng != null)
                venuesByLatLng.clear();
            selectedMarker = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected or onConnectionFailed, and both fit the camera.
        this.apiClient.connect();
    }

    @Override
    public void onStop() {

        // Pairs with connect in onStart. The recenter button and fitMapToVenues check isConnected
        // before using the client.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        // Fits first, then sets connected so that later draws fit on their own. fitMapToVenues
        // returns early if nothing has been drawn yet.
        fitMapToVenues();
        connected = true;
    }

    /**
     * A suspension leaves connected as it was, so later draws still fit the camera.
     */
    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        new StringBuilder("onConnectionFailed ").append(result);
        // A failed connection is handled like a connected one. Because isConnected is false, an
        // empty result centers on the active metro.
        fitMapToVenues();
        connected = true;
    }
}
