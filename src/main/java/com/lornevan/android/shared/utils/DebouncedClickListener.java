/*
 * Drops any click that comes within 1000 ms of the last accepted click, and passes each accepted
 * click on to the subclass's onDebouncedClick.
 */
package com.lornevan.android.shared.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        /* Debounce */
        boolean repeatClick = SystemClock.elapsedRealtime() - lastClickTime < 1000;
        if (repeatClick) {
            return;
        }
        // Only accepted clicks restart the window, so taps that are dropped do not make the wait
        // longer.
        lastClickTime = SystemClock.elapsedRealtime();

        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
