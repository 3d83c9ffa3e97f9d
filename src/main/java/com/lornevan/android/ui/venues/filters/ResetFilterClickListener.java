/*
 * Handles the reset tap by clearing the panel's recent location, recording a Reset_Tapped
 * analytics event in the Venue_Filter category, and asking the fragment to reload venues.
 */
package com.lornevan.android.ui.venues.filters;

import android.view.View;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public final class ResetFilterClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public ResetFilterClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SearchRecentLocation recentLocation = null;
        // With recentLocation null, the next apply uses the panel's own latitude and longitude.
        this.panel.recentLocation = recentLocation;
        Analytics.with(this.panel.activity).track("Reset_Tapped", new Properties().putCategory("Venue_Filter"));
        this.panel.fragment.reloadVenues();
    }
}
