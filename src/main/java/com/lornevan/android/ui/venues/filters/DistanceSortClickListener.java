/*
 * Forwards a click to the panel's sort toggle with code 1: from any other sort it selects near to
 * far (0), and tapping again switches to far to near (1).
 */
package com.lornevan.android.ui.venues.filters;

import android.view.View;

public final class DistanceSortClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public DistanceSortClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        VenueFilterPanel.toggleSort(this.panel, 1);
    }
}
