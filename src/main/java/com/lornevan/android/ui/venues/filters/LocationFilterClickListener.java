/*
 * Opens the nearby-location search screen, passing the panel's current latitude and longitude as
 * doubles; the chosen place comes back to the fragment under request code 11.
 */
package com.lornevan.android.ui.venues.filters;

import android.content.Intent;
import android.view.View;

public final class LocationFilterClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public LocationFilterClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Intent intent = new Intent(this.panel.activity, SearchNearbyLocationActivity.class);
        intent.putExtra("lat", this.panel.latitude);
        intent.putExtra("lng", this.panel.longitude);
        this.panel.fragment.startActivityForResult(intent, 11);
    }
}
