/*
 * Forwards a click to the panel's sort toggle with code 2: from any other sort it selects high to
 * low (2), and a second tap switches to low to high (3).
 */
package com.lornevan.android.ui.venues.filters;

import android.view.View;

public final class PriceSortClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public PriceSortClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        VenueFilterPanel.toggleSort(this.panel, 2);
    }
}
