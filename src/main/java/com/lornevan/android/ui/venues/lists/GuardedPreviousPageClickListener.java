package com.lornevan.android.ui.venues.lists;

import android.view.View;

/**
 * Forwards to callbacks.onMapShown, but only when the fragment's isRapidClick returns false.
 */
final class GuardedPreviousPageClickListener implements View.OnClickListener {
  final VenueListFragment fragment;

  GuardedPreviousPageClickListener(VenueListFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onClick(View v) {
    if (!fragment.isRapidClick()) {
      fragment.callbacks.onMapShown();
    }
  }
}
