/*
 * Click listener that does nothing. It is set on the profile list so that taps on it are consumed.
 */
package com.lornevan.android.ui.mainactivity;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    final DrawerActivity drawerActivity;

    EmptyClickListener(DrawerActivity activity) {
        drawerActivity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
