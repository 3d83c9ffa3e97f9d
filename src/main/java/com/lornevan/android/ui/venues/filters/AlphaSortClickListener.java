/*
 * Forwards a click to the panel's sort toggle with code 3, which switches between A to Z (4) and Z
 * to A (5) name ordering.
 */
package com.lornevan.android.ui.venues.filters;

import android.view.View;

public final class AlphaSortClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public AlphaSortClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        VenueFilterPanel.toggleSort(this.panel, 3);
    }
}
