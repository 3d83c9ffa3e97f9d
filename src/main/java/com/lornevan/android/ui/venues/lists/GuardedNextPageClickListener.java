package com.lornevan.android.ui.venues.lists;

import android.view.View;

/**
 * Forwards to callbacks.onMapClosed, but only when the fragment's isRapidClick returns false.
 */
final class GuardedNextPageClickListener implements View.OnClickListener {
  final VenueListFragment fragment;

  GuardedNextPageClickListener(VenueListFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onClick(View v) {
    if (!fragment.isRapidClick()) {
      fragment.callbacks.onMapClosed();
    }
  }
}
