package com.lornevan.android.shared.customviews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.venues.model.Venue;

/**
 * Click listener for the geo navigation on the venue details.
 */
public final class VenueMapGeoClickListener extends DebouncedClickListener {

  final VenueDetailRowMap map;
  final Activity activity;
  final Venue venue;

  public VenueMapGeoClickListener(VenueDetailRowMap map, Activity activity, Venue venue) {
    this.map = map;
    this.activity = activity;
    this.venue = venue;
  }

  /**
   * The query joins address, city, state and postal code as "address city, state postal". The
   * query is URI-encoded, and a null field becomes the text "null".
   */
  @Override public final void onDebouncedClick(View v) {
    Uri location = Uri.parse("geo:0,0?q=" + Uri.encode(venue.address + " " + venue.city + ", "
        + venue.state
        + " "
        + venue.postalCode));
    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
    mapIntent.setData(location);
    // resolveActivity returns null when no app handles the geo intent. The toast replaces a
    // startActivity call that would throw ActivityNotFoundException.
    if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(mapIntent);
    } else {
      Toast.makeText(activity, "Google Maps app was not found on your device",
          Toast.LENGTH_SHORT).show();
    }
  }
}
