/*
 * Applies the panel's current sort by closing the drawer, choosing coordinates, building a query
 * JSON from sortOrder and passing it to the fragment's search; the same query is also kept on the
 * panel.
 */
package com.lornevan.android.ui.venues.filters;

import android.view.View;

public final class ApplyFilterClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public ApplyFilterClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.panel.closeDrawer();
        float lat = (float) this.panel.latitude;
        float lng = (float) this.panel.longitude;
        // A recent location replaces the panel's own coordinates, except when its latitude is
        // exactly 0.0, in which case the panel values are used.
        if (this.panel.recentLocation != null && this.panel.recentLocation.latitude != 0.0d) {
            lat = (float) this.panel.recentLocation.latitude;
            lng = (float) this.panel.recentLocation.longitude;
        }
        this.panel.venueQuery = VenueFilterPanel.buildQuery(this.panel.sortOrder, lat, lng);
        this.panel.fragment.searchWithParams(this.panel.venueQuery);
    }
}
