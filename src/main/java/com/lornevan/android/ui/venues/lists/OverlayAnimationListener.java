package com.lornevan.android.ui.venues.lists;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clears the added overlay and notifies the listener once the overlay animation ends.
 */
final class OverlayAnimationListener extends AnimatorListenerAdapter
{
    final RecommendationAdapter adapter;

    OverlayAnimationListener(RecommendationAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // Drops the adapter's reference to the animated overlay before onRetry, so a later add tap
        // starts with no overlay held.
        adapter.addedOverlay = null;
        adapter.listener.onRetry();
    }
}
