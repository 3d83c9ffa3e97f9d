/*
 * A venue row whose layout contains a MapView. bindMap stores a GoogleMap, turns off its gestures
 * and controls, and makes map taps, marker taps and row clicks all open MapsActivity with the
 * venue id and, when there is a booking, its id. setupMapMarker centres the camera just north of
 * the venue and drops a pin. mapView is only found by the XML constructor, and googleMap is only
 * set by bindMap, which must run before setupMapMarker.
 */
package com.lornevan.android.shared.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lornevan.android.Attrs;
import com.lornevan.android.R;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.venues.details.MapsActivity;
import com.lornevan.android.ui.venues.model.Venue;

/**
 * Class that handles delegate methods for mapview and clicking behaviours
 */
public class VenueDetailRowMap extends VenueDetailRow {

    public GoogleMap googleMap;
    /**
     * Public, and also returned by the getters; it stays null for rows built from code.
     */
    public MapView mapView;

    public VenueDetailRowMap(Context context) {
        super(context);
    }

    public VenueDetailRowMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, Attrs.Styleable.VenueDetailsRow, 0, 0);
        try {
            // The superclass constructor has already inflated the map layout through getLayoutId,
            // so the MapView can be found here.
            mapView = (MapView) findViewById(R.id.mapview);
        } finally {
            a.recycle();
        }
    }

    /* Map view layout */
    @Override
    protected final int getLayoutId(AttributeSet attrs) {
        // Used by both constructors, including the code-built path that passes null attrs.
        return R.layout.cell_venue_details_map;
    }

    public final void bindMap(final Activity activity,
                              final GoogleMap googleMap,
                              final int venueId,
                              final Booking booking) {
        this.googleMap = googleMap;
        // With all gestures off, the map can't be panned or zoomed, but taps still reach the click
        // listeners below.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        UiSettings mapSettings = googleMap.getUiSettings();
        mapSettings.setAllGesturesEnabled(false);


        // All three listeners build the same intent. "bookingId" is only added when booking is
        // non-null, so the receiver can tell that it is absent.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(activity, MapsActivity.class);
                intent.putExtra("venueID", venueId);
                if (booking != null) {
                    intent.putExtra("bookingId", booking.bookingId);
                }
                activity.startActivity(intent);

            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Intent intent = new Intent(activity, MapsActivity.class);
                intent.putExtra("venueID", venueId);
                if (booking != null) {
                    intent.putExtra("bookingId", booking.bookingId);
                }
                activity.startActivity(intent);
                // Returning false lets the map also run its default marker handling after
                // MapsActivity is started.
                return false;
            }
        });

        // Covers clicks on the row outside the map itself.
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(activity, MapsActivity.class);
                intent.putExtra("venueID", venueId);
                if (booking != null) {
                    intent.putExtra("bookingId", booking.bookingId);
                }
                activity.startActivity(intent);
            }
        });
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setupMapMarker(Venue venue) {
        // Adding 0.005 degrees of latitude moves the camera centre north, so the pin sits a little
        // below centre; a venue at 51.500 gives a centre at 51.505.
        final double adjustDown = .005;
        LatLng centerLocation = new LatLng(venue.latitude + adjustDown, venue.longitude);

        int zoomLevel = 12;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLocation, zoomLevel));

        LatLng venueLocation = new LatLng(venue.latitude, venue.longitude);
        MarkerOptions options = new MarkerOptions();
        options.position(venueLocation);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_match_inactive));
        // Each call adds another marker; earlier ones are not removed.
        googleMap.addMarker(options);
    }

}
