/*
 * Handles taps on the drawer header: signed-out users go to sign up, and signed-in users expand or
 * collapse the profile list.
 */
package com.lornevan.android.ui.mainactivity;

import android.view.View;
import android.widget.ToggleButton;

import com.lornevan.android.network.AuthManager;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.authentication.signup.TutorialViewPagerActivity;

final class ProfileToggleListener implements View.OnClickListener {
    final DrawerActivity drawerActivity;
    final ToggleButton toggleButton;
    final View expandedView;

    ProfileToggleListener(DrawerActivity activity, ToggleButton toggleButton, View expandedView) {
        drawerActivity = activity;
        this.toggleButton = toggleButton;
        this.expandedView = expandedView;
    }

    @Override
    public void onClick(View v) {
        // Without a restorable session, the sign-up flow starts and the drawer activity finishes.
        if (!AuthManager.getInstance().restoreSession()) {
            AnalyticsUtils.trackEvent("sign_up_login_button_tapped", "Drawer_Navigation");
            TutorialViewPagerActivity.start(drawerActivity);
            drawerActivity.finish();
        } else {
            int visibility = View.GONE;
            // The toggle state is flipped by hand and the list follows it: checked shows the list,
            // unchecked hides it.
            if (toggleButton.isChecked()) {
                toggleButton.setChecked(false);
                visibility = View.GONE;
            } else {
                toggleButton.setChecked(true);
                visibility = View.VISIBLE;
            }
            expandedView.setVisibility(visibility);
            // Recorded on both expand and collapse.
            AnalyticsUtils.trackEvent("drawer_menu_profile_tapped", "Drawer_Navigation");
        }
    }
}
