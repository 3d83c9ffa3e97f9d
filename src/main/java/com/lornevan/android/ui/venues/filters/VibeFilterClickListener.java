/*
 * Opens the filter-choosing screen with choice 10 and the vibes already chosen, so they can be
 * shown preselected; the result goes back to the fragment under request code 7, the same code the
 * cuisine listener uses.
 */
package com.lornevan.android.ui.venues.filters;

import android.content.Intent;
import android.view.View;

public final class VibeFilterClickListener implements View.OnClickListener {
    final VenueFilterPanel panel;

    public VibeFilterClickListener(VenueFilterPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Intent intent = new Intent(this.panel.activity, VenueFilterChoosingActivity.class);
        intent.putExtra("filterChoice", 10);
        intent.putExtra("filterPreviouslyChecked", this.panel.vibes);
        this.panel.fragment.startActivityForResult(intent, 7);
    }
}
