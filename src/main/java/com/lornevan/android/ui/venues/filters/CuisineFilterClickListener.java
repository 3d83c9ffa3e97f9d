/*
 * Opens the filter-choosing screen with choice 8 and the cuisines already chosen, so they can be
 * shown preselected; the result goes back to the fragment under request code 7.
 */
package com.lornevan.android.ui.venues.filters;

import android.content.Intent;
import android.view.View;

public final class CuisineFilterClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public CuisineFilterClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Intent intent = new Intent(this.panel.activity, VenueFilterChoosingActivity.class);
        // The vibe listener opens the same screen with choice 10 and the same request code.
        intent.putExtra("filterChoice", 8);
        intent.putExtra("filterPreviouslyChecked", this.panel.cuisines);
        this.panel.fragment.startActivityForResult(intent, 7);
    }
}
