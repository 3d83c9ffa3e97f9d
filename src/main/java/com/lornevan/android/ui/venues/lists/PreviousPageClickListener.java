/*
 * Forwards clicks that DebouncedClickListener passes to onDebouncedClick on to the fragment's
 * callbacks.onMapShown, with no guard of its own.
 */
package com.lornevan.android.ui.venues.lists;

import android.view.View;

import com.lornevan.android.shared.utils.DebouncedClickListener;

/**
 * Forwards to callbacks.onMapShown. DebouncedClickListener decides which clicks reach
 * onDebouncedClick.
 */
final class PreviousPageClickListener extends DebouncedClickListener {
  final VenueListFragment fragment;

  PreviousPageClickListener(VenueListFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Reads fragment.callbacks when the click arrives, so the fragment's callbacks must be set by
   * then.
   */
  @Override public final void onDebouncedClick(View v) {
    fragment.callbacks.onMapShown();
  }
}
