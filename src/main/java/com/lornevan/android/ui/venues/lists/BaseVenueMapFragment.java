/*
 * Shared base for the venue list and map fragments: each must render venues and optional groups
 * when asked, and it may run a ready callback once its activity is created.
 */
package com.lornevan.android.ui.venues.lists;

import android.os.Bundle;

import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.ui.venues.groups.VenueGroupPager;
import com.lornevan.android.ui.venues.model.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the fragments that display venues inside a BaseListMapFragment.
 */
public abstract class BaseVenueMapFragment extends BaseFragment {

    public BaseListMapFragment.MapCallbacks callbacks;

    /**
     * Set by the host fragment before the fragment is attached; while it is null, nothing runs on
     * activity creation.
     */
    BaseListMapFragment.ReadyCallback readyCallback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (readyCallback != null) {
            readyCallback.onReady();
        }
    }

    public abstract void showVenues(ArrayList<Venue> venues, List<VenueGroupPager> groups);

    public abstract void displayMap();
}
