/*
 * A map-click handler that opens any installed maps app at the venue's address through a geo:
 * query, and shows a toast when no app can handle it.
 */
package com.lornevan.android.shared.customviews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lornevan.android.ui.venues.model.Venue;

/**
 * Map callback that opens the geo navigation for the venue.
 */
public final class VenueMapGeoLoadedListener implements GoogleMap.OnMapClickListener {
  final VenueDetailRowMap map;
  final Activity activity;
  final Venue venue;

  public VenueMapGeoLoadedListener(VenueDetailRowMap map, Activity activity, Venue venue) {
    this.map = map;
    this.activity = activity;
    this.venue = venue;
  }

  @Override public final void onMapClick(LatLng latLng) {
    // The query is "address city, state postal", URI-encoded. A null field becomes the text
    // "null".
    Uri location =
        Uri.parse("geo:0,0?q=" + Uri.encode(venue.address + " " + venue.city + ", " + venue.state + " " + venue.postalCode));
    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
    mapIntent.setData(location);
    // resolveActivity returns null when no app handles the intent; starting it anyway would throw,
    // so a toast is shown instead.
    if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(mapIntent);
    } else {
      Toast.makeText(activity, "Google Maps app was not found on your device", Toast.LENGTH_SHORT)
          .show();
    }
  }
}
