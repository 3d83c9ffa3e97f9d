/*
 * Holds the shared state of the metro switcher for one VenueListMapFragment: toolbar views found
 * in the fragment's activity, the selected metro, and the popup with its adapter. The popup and
 * adapter stay null until MetroSwitcherClickListener creates them on the first click. The fragment
 * must be attached when this is built.
 */
package com.lornevan.android.ui.metros;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.RelativeLayout;

import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;
import com.lornevan.android.ui.venues.lists.VenueListMapFragment;

public final class MetroSwitcher {

    public final VenueListMapFragment fragment;
    public final ToolbarHeaderView headerView;
    public final RelativeLayout dropdown;
    public final View arrowView;

    /**
     * Must be set before the dropdown opens, because the click listener compares every metro name
     * against it.
     */
    public MetroDetails selectedMetro;

    MetroListAdapter adapter;
    ListPopupWindow popupWindow;

    public MetroSwitcher(VenueListMapFragment fragment) {
        this.fragment = fragment;
        headerView = (ToolbarHeaderView) this.fragment.getActivity().findViewById(R.id.header_view);
        dropdown = (RelativeLayout) this.fragment.getActivity().findViewById(R.id.metro_change_dropdown);
        arrowView = this.fragment.getActivity().findViewById(R.id.toolbar_metro_switch_arrow);
    }
}
