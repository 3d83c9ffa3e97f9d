/*
 * Hosts a venue list fragment and a map fragment in one container and swaps between them with hide
 * and show child-fragment transactions kept off the back stack. Subclasses start loading in
 * initData and hand networkCallback to their request. A successful result is turned into Venue
 * objects and pushed to the current fragment, while a failure only clears the progress wheel. The
 * list fragment is added first, and its one-shot ready callback hands control to onListClosed.
 * venueMapFragment tracks the fragment last opened, so later results and pending-request checks go
 * to it.
 */
package com.lornevan.android.ui.venues.lists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.venues.groups.VenueGroupPager;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * A container fragment that holds a VenueListFragment and a MapsFragment and switches between them.
 */
public abstract class BaseListMapFragment extends BaseFragment {

    VenueListFragment venueListFragment;
    /**
     * The fragment currently shown; onVenuesResult and hasPendingRequests both act on whatever
     * this points to.
     */
    BaseVenueMapFragment venueMapFragment;
    MapsFragment mapsFragment;

    ProgressWheel progressWheel;

    /**
     * False until the first switchFragment call; it decides whether the opening fragment must be
     * added to the container or only shown again.
     */
    private boolean mapAttached;

    MetroDetails metro;
    ArrayList<Venue> venues;
    List<VenueGroupPager> groups;

    ApiCallback networkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        venueListFragment = new VenueListFragment();
        mapsFragment = new MapsFragment();

        metro = AppPreferences.getInstance().getActiveMetro(getBookingRepository());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_venue_list_map, container, false);

        progressWheel = (ProgressWheel) root.findViewById(R.id.progress_wheel);

        progressWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable map touch events while loading
            }
        });

        venueListFragment.setArguments(new Bundle());
        // The list is the first fragment on screen, so it becomes current before any network
        // result can arrive.
        venueMapFragment = venueListFragment;

        showProgress(progressWheel);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        venueListFragment.readyCallback = new ReadyCallback() {
            @Override
            public void onReady() {
                // Cleared before use, so a later onActivityCreated on the list fragment finds it
                // null and does not call onListClosed again.
                venueListFragment.readyCallback = null;

                onListClosed();
            }
        };

        getChildFragmentManager().beginTransaction().disallowAddToBackStack().add(R.id.fragment_venue_map_container, venueListFragment).commit();

        venues = new ArrayList<>();
        networkCallback = new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                onVenuesResult(data);
            }

            @Override
            public void onError(int code, String message) {
                hideProgress();
            }
        };

        initData();
    }

    protected abstract void initData();

    void onVenuesResult(Intent data) {
        // Venue IDs arrive as an integer list under the "data" extra. The Venue objects are
        // rebuilt from the booking repository, with both coordinates passed as 0.0.
        ArrayList<Integer> ids = data.getIntegerArrayListExtra("data");
        venues = VenueSearch.loadVenues(ids, getBookingRepository(), 0.0, 0.0);

        venueMapFragment.showVenues(venues, groups);

        hideProgress();
    }

    public final void showList() {
        switchFragment(mapsFragment, venueListFragment);
    }

    protected abstract void onListClosed();

    /**
     * Hides closingFragment and reveals openFragment in a single transaction, then records
     * openFragment as current so later results reach it.
     */
    final void switchFragment(BaseFragment closingFragment, final BaseVenueMapFragment openFragment) {
        // hide the closing fragment and show the opening one
        FragmentTransaction ft = getChildFragmentManager().beginTransaction().disallowAddToBackStack();

        ft.hide(closingFragment);

        if (!mapAttached) {
            // first switch: the opening fragment still has to be added
            mapAttached = true;
            ft.add(R.id.fragment_venue_map_container, openFragment);

            // On this first pass the opening fragment has only just been added. Venues are
            // therefore delivered later, through the maps fragment's ready callback, instead of
            // immediately.
            mapsFragment.readyCallback = new ReadyCallback() {
                @Override
                public void onReady() {
                    openFragment.showVenues(venues, groups);
                }
            };
        } else {
            ft.show(openFragment);

            // Groups are passed only when the sort order is GROUPED. With any other order the
            // fragment receives null and gets just the flat venue list.
            openFragment.showVenues(venues, VenueSearch.getInstance().sortOrder == VenueSearch.Kind.GROUPED ? groups : null);
        }

        ft.commit();

        venueMapFragment = openFragment;
    }

    @Override
    public boolean hasPendingRequests() {
        // Delegates to whichever fragment is current at the time of the call.
        return venueMapFragment.hasPendingRequests();
    }

    /**
     * BaseVenueMapFragment runs this from onActivityCreated, but only when it has been set.
     */
    public interface ReadyCallback {
        void onReady();
    }

    public interface MapCallbacks {
        void onMapShown();
        void onVenuesLoaded(Intent data);
        void onMapClosed();
        void onLocationSelected(LatLng coords);
    }
}
