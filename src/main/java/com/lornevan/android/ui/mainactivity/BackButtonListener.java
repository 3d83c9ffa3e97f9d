/*
 * Passes a debounced click on to the drawer activity's back handling. DrawerActivity sets it as
 * the toolbar navigation click listener while the drawer indicator is off.
 */
package com.lornevan.android.ui.mainactivity;

import android.view.View;

import com.lornevan.android.shared.utils.DebouncedClickListener;

final class BackButtonListener extends DebouncedClickListener {
    final DrawerActivity drawerActivity;

    BackButtonListener(DrawerActivity activity) {
        drawerActivity = activity;
    }

    @Override
    public void onDebouncedClick(View v) {
        drawerActivity.onBackPressed();
    }
}
