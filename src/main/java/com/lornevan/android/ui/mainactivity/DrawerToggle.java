/*
 * Drawer listener that adds app behaviour to the standard hamburger toggle. Closing the drawer
 * refreshes the options menu and the list rows, and collapses the expanded profile list. Opening
 * records an analytics event and hides the soft keyboard.
 */
package com.lornevan.android.ui.mainactivity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.AnalyticsUtils;

final class DrawerToggle extends ActionBarDrawerToggle {
    final DrawerActivity drawerActivity;
    final View expandedView;
    final ToggleButton toggleButton;

    /**
     * activity2 is the activity passed to the superclass; DrawerActivity passes itself for both
     * arguments.
     */
    DrawerToggle(DrawerActivity activity, Activity activity2, DrawerLayout drawerLayout, Toolbar toolbar, View expandedView, ToggleButton toggleButton) {
        super(activity2, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerActivity = activity;
        this.expandedView = expandedView;
        this.toggleButton = toggleButton;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerActivity.invalidateOptionsMenu();
        ((DrawerActivity) drawerActivity).adapter.notifyDataSetChanged();
        // Resets the profile toggle so the next open starts collapsed, matching the state
        // ProfileToggleListener expects.
        if (expandedView.getVisibility() == View.VISIBLE) {
            toggleButton.setChecked(false);
            expandedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Runs on every completed open, whether it came from the button or from a swipe.
        AnalyticsUtils.trackEvent("drawer_menu_hamburger_button_tapped", "Drawer_Navigation");
        ((InputMethodManager) drawerActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
    }
}
