/*
 * Looks up the venue from the booking repository by the intent's id and goes home when it is not
 * stored; otherwise it sets the title and subtitle and hosts a MapView. The activity passes its
 * own lifecycle calls on to the MapView, and onMapReady later reads the venue field to place one
 * marker and centre the camera. The MapView's state goes into its own sub-bundle on save and comes
 * back at the next onCreate.
 */
package com.lornevan.android.ui.venues.details;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lornevan.android.R;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.venues.model.Venue;

/**
 * One venue on a full-screen map: extra "venueID", and "bookingId" when opened from a booking
 * (its time then heads the screen).
 */
public class MapsActivity extends BookingRequestActivity implements OnMapReadyCallback {

    private MapView mapView;
    Venue venue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        venue = getBookingRepository().getVenue(data.getIntExtra("venueID", -1));

        // Returning here skips setContentView, so mapView stays null; the lifecycle methods below
        // check for null because of this.
        if (venue == null) {
            goToHome();
            return;
        }

        setContentView(R.layout.activity_maps);
        setTitle(venue.name);

        // The subtitle is the meal name, the for_text string, the party size and the day label
        // joined by spaces; no subtitle is set when the booking is not stored or there is no
        // action bar.
        if (data.hasExtra("bookingId")) {
            Booking booking = getBookingRepository().getBooking(data.getIntExtra("bookingId", -1));
            if (booking != null && getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(booking.date.getMealNameString() + " " + getString(R.string.for_text) + " "
                        + booking.partySize + " " + booking.date.getTodayTomorrowOrShortMonthDay(true));
            }
        }

        mapView = (MapView) findViewById(R.id.map_view);
        // The saved state is read from the "mapViewSaveState" bundle written in
        // onSaveInstanceState; it is null on a first start.
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null);
        // onMapReady runs later and reads venue, which is already set because a null venue
        // returned above.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng location = new LatLng(venue.latitude, venue.longitude);
        googleMap.addMarker(new MarkerOptions().position(location).title(venue.name)
                .snippet(String.format(getString(R.string.venue_details_address_format_one_line),
                        venue.address, venue.city, venue.state, venue.postalCode)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Passed on before super, and onDestroy does the same, so the map is paused and destroyed
        // while the activity is still in place.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            Bundle mapViewSaveState = new Bundle();
            mapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }
}
