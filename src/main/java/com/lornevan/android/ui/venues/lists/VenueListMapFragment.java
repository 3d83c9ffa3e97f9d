/*
 * Runs a venue browsing screen that shows a list or a map, with filters, a metro switcher and a
 * table-request controller, all created in onCreateView. A starting point comes from Google Play
 * location services, or from the metro's coordinates when no fix is available. That point feeds a
 * nearby search; filter searches go through searchWithParams. Both send their results to
 * responseListener. On the first page it classifies the search as nearby, filtered or no-match,
 * tops short pages up to 20 ids, and then fetches the venue records. onVenuesResult turns ids into
 * Venue objects and draws them, parking the intent until onListClosed marks the views ready. The
 * shared VenueSearch singleton carries the query, total, kind, date and party size between these
 * paths. Each new search clears the previous ids and venues through resetList first.
 */
package com.lornevan.android.ui.venues.lists;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.model.Route;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.BucketsCallback;
import com.lornevan.android.network.booking.MetroLoader;
import com.lornevan.android.network.booking.MetroSelectHandler;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.EndlessListView;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.LocationUtils;
import com.lornevan.android.shared.utils.PermissionUtils;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.metros.MetroSwitcherCallback;
import com.lornevan.android.ui.metros.MetroSwitcherClickListener;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.venues.filters.SearchRecentLocation;
import com.lornevan.android.ui.venues.filters.AlphaSortClickListener;
import com.lornevan.android.ui.venues.filters.ApplyFilterClickListener;
import com.lornevan.android.ui.venues.filters.CuisineFilterClickListener;
import com.lornevan.android.ui.venues.filters.DistanceSortClickListener;
import com.lornevan.android.ui.venues.filters.LocationFilterClickListener;
import com.lornevan.android.ui.venues.filters.PriceSortClickListener;
import com.lornevan.android.ui.venues.filters.ResetFilterClickListener;
import com.lornevan.android.ui.venues.filters.VibeFilterClickListener;
import com.lornevan.android.ui.venues.groups.VenueGroup;
import com.lornevan.android.ui.venues.groups.VenueGroupPager;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.lornevan.android.ui.venues.search.SearchActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Implements the permission-result callback so a reply to permission request 1 can restart the
 * location lookup through refreshLocation.
 */
public class VenueListMapFragment
        extends BaseListMapFragment
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = VenueListMapFragment.class.getSimpleName();

    /**
     * Set in onCreateView. The metro is written into selectedMetro by applyMetro, and its header,
     * dropdown and arrow views are driven by the banner, title and onDestroy methods.
     */
    private com.lornevan.android.ui.metros.MetroSwitcher metroController;
    /**
     * Set in onCreateView. It holds the filter state: location, recent location, sort order,
     * cuisines, vibes and the drawer views. Code here dereferences it with no null check.
     */
    com.lornevan.android.ui.venues.filters.VenueFilterPanel filterController;
    /**
     * Set in onCreateView with the inflated view and the metro current at that moment. onResume
     * and switchMetro keep its date, party size and time zone in step with VenueSearch.
     */
    com.lornevan.android.ui.requests.flow.FindTableController flowController;

    /**
     * Built but not connected in connectLocationClient. It is connected in refreshLocation and
     * disconnected in onStop, so the result of each connect arrives in the callbacks registered
     * there.
     */
    private GoogleApiClient locationClient;

    // pagination vars
    VenueSearch venueSearch;

    /**
     * Comes from the createExcludedIds hook and goes into every search query built by
     * loadVenuesNear and searchWithParams.
     */
    private ArrayList<Integer> excludedIds;
    /**
     * Gathers every id returned for the current search across all pages. resetList empties it.
     * Filtered and no-match results are built from it, and an empty list with a closed search
     * means there are no results at all.
     */
    ArrayList<Integer> searchedIds;
    /**
     * Holds the ids of a short page while a top-up request for the rest is in flight. When the
     * top-up answers, they are put in front of its ids so the page keeps its order, and the list
     * is then cleared.
     */
    ArrayList<Integer> pendingIds;
    ApiCallback responseListener;

    /**
     * Ensures that only the first location callback, success or failure, starts the initial nearby
     * load.
     */
    private boolean locationResolved;
    /**
     * True while a top-up request made by responseListener is outstanding. The next response then
     * counts as the remainder of the same page.
     */
    boolean loadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view first. The controllers need it: FindTableController is
        // handed the inflated view and the current metro.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        filterController = new com.lornevan.android.ui.venues.filters.VenueFilterPanel(VenueListMapFragment.this);
        metroController = new com.lornevan.android.ui.metros.MetroSwitcher(VenueListMapFragment.this);
        flowController = new com.lornevan.android.ui.requests.flow.FindTableController(this, v, metro);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by the host activity or an earlier fragment, so only the venue list
        // action bar shows.
        menu.clear();
        inflater.inflate(R.menu.venue_list_actionbar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as not handled, without asking the base class.
        if (item == null) {
            return false;
        }

        if (item.getItemId() == R.id.action_search) {

            Intent i = new Intent(getActivity(), SearchActivity.class);
            // The current coordinates go to the search screen only under distance sort. The sort
            // mode is always passed, and putRequestExtras adds either the booking container or the
            // time and party size.
            if (filterController.isDistanceSort()) {
                i.putExtra("latitude", filterController.latitude);
                i.putExtra("longitude", filterController.longitude);
            }
            i.putExtra("sortMode", filterController.sortOrder);
            putRequestExtras(i);

            startActivity(i);
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            // Toggles the filter drawer. The result still comes from the base class rather than a
            // plain true.
            if (filterController.drawerLayout.isDrawerOpen(filterController.navigationView)) {
                filterController.closeDrawer();
            }
            else {
                filterController.openDrawer();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Text passed in the arguments under "message". hideProgress shows it once as a snackbar and
     * then sets it back to null.
     */
    private String message;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshMetroBanner();

        // Without a metro, nothing can be searched. The event is tracked and the user is signed
        // out, and the message argument is not read.
        if (metro == null)  {
            Analytics.with(getActivity()).track("Metro_Not_Selected", new Properties().putCategory("Venue_List"));
            signOut();
        } else {
            // applyMetro may replace the metro with the default one if its event window has ended.
            applyMetro(metro);

            if (getArguments() != null && getArguments().containsKey("message")) {
                message = getArguments().getString("message");
            }
        }
    }

    /**
     * Overridable hook. The default excludes no venues from searches.
     */
    ArrayList<Integer> createExcludedIds() {
        return new ArrayList<>();
    }

    /**
     * Overridable hook. The container id is only read when isBookingRequest returns true.
     */
    int getBookingContainerId() {
        return -1;
    }

    /**
     * Overridable hook. When true, search dates come from the booking container and extras carry
     * its id. The event-metro check in hideProgress and the date and party-size sync in onResume
     * are also skipped.
     */
    boolean isBookingRequest() {
        return false;
    }

    @Override
    public final void initData() {
        excludedIds = createExcludedIds();

        searchedIds = new ArrayList<>();
        pendingIds = new ArrayList<>();
        loadingMore = false;

        // Fresh lists. onActivityResult fills them from the filter picker, and searchWithParams
        // sends them in the query.
        filterController.vibes = new ArrayList<>();
        filterController.cuisines = new ArrayList<>();
        venueSearch = VenueSearch.getInstance();

        responseListener = new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                JsonObject response = AuthManager.getInstance().parseIntentResponse(data);
                ArrayList<Integer> ids = VenueSearch.parseVenueIds(response);
                // The server's total count of matches sits in results.total. It is used only when
                // this is the first page of a search.
                int total = response.get("results").getAsJsonObject().get("total").getAsInt();

                // decide which kind of result this is, only for the first page of a search
                int size = ids.size();
                VenueSearch search = VenueSearch.getInstance();
                // A total of -1 is set by loadVenuesNear and searchWithParams just before they
                // send a query, so only the first page is classified. For example, with filters
                // active and 0 ids the search becomes NO_MATCHES with total 0. With filters
                // active, 7 ids and a total of 7 it becomes FILTERED with total 7.
                if (search.total == -1) {
                    if (!filterController.hasActiveFilters()) {
                        search.total = total;
                        search.sortOrder = VenueSearch.Kind.NEARBY;
                    } else if (size == 0) {
                        search.sortOrder = VenueSearch.Kind.NO_MATCHES;
                        search.total = 0;
                    } else {
                        search.sortOrder = VenueSearch.Kind.FILTERED;
                        search.total = total;
                    }
                }
                // Every returned id is recorded, including ids that go into pendingIds, so
                // filtered results can be rebuilt from searchedIds.
                searchedIds.addAll(ids);

                // This response completes a top-up. count is the venues already shown plus the
                // held ids. For example, with 0 shown and 12 pending, the list and the marker cap
                // are both told 12. The held ids are then prepended so the combined page keeps its
                // original order.
                if (loadingMore) {
                    int count = venues.size() + pendingIds.size();
                    if (count == 0 && ids.size() > 0 && filterController.hasActiveFilters()) {
                        venueSearch.sortOrder = VenueSearch.Kind.FILTERED;
                    }
                    venueListFragment.onResultsLoaded(total, count);
                    mapsFragment.maxMarkers = count;
                    loadingMore = false;
                    ids.addAll(0, pendingIds);
                    pendingIds.clear();
                }

                // A page shorter than 20 ids is topped up while the search is still open. For
                // example, 12 ids ask withLimit for 8 more, and those 12 wait in pendingIds. The
                // top-up response re-enters this callback with loadingMore set.
                if (venueSearch.isOpen() && ids.size() < 20) {
                    JSONObject query = venueSearch.withLimit(20 - ids.size());
                    if (query != null) {
                        loadingMore = true;
                        pendingIds.addAll(ids);
                        VenueApi.getInstance().search(query, false, responseListener);
                    }
                } else {
                    // No ids across the whole search and nothing more to ask for: the result is
                    // delivered as a null intent instead of fetching venue records.
                    if (searchedIds.size() == 0 && !venueSearch.isOpen()) {
                        onVenuesResult(null);
                    } else {
                        VenueApi.getInstance().fetchVenues(ids, getBookingRepository(), networkCallback);
                    }
                }
            }
            @Override
            public void onError(int code, String message) {
                hideProgress();
            }
        };

        // Loads the next page when the list is scrolled to its end. It does nothing before any
        // venue is shown, or when nextPage returns null because no page remains.
        endlessListener = new EndlessListView.OnEndListener() {
            @Override
            public void onEndReached() {
                if (venues.size() == 0) {
                    return;
                }

                JSONObject query = venueSearch.nextPage();
                if (query != null) {
                    VenueApi.getInstance().search(query, false, responseListener);
                }
            }
        };

        // Callbacks from the list and map fragments. onListClosed installs them on both.
        mapListener = new BaseListMapFragment.MapCallbacks() {

            @Override
            public void onMapClosed() {
                filterController.openDrawer();
            }

            @Override
            public void onMapShown() {
                // Showing the map clears any filters and reloads the nearby search around the
                // filter panel's stored location.
                filterController.resetFilters();

                showProgress(progressWheel);
                loadVenuesNear(filterController.latitude, filterController.longitude);
            }

            @Override
            public void onVenuesLoaded(Intent i) {
                // Intents that open a venue from the map carry the same request extras as the
                // search screen.
                putRequestExtras(i);
            }

            @Override
            public void onLocationSelected(LatLng location) {
                showProgress(progressWheel);
                // Searching a point picked on the map resets the list and runs a nearby search
                // around that point, with a translucent white overlay behind the progress wheel.
                progressWheel.setBackgroundColor(0xb3ffffff);

                loadVenuesNear((float) location.latitude, (float) location.longitude);
            }
        };

        setHasOptionsMenu(true);

        // Builds the client only. The connect happens in refreshLocation.
        connectLocationClient();

        // Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so the filter drawer can also be swiped
        // open.
        filterController.drawerLayout.setDrawerLockMode(0, filterController.navigationView);
        filterController.resetFilters();
        filterController.foodButton.setOnClickListener(new CuisineFilterClickListener(filterController));
        filterController.vibeButton.setOnClickListener(new VibeFilterClickListener(filterController));
        filterController.locationButton.setOnClickListener(new LocationFilterClickListener(filterController));
        filterController.showOptionsButton.setOnClickListener(new ApplyFilterClickListener(filterController));
        filterController.locationToggle.setOnClickListener(new DistanceSortClickListener(filterController));
        filterController.alphaToggle.setOnClickListener(new AlphaSortClickListener(filterController));
        filterController.resetButton.setOnClickListener(new ResetFilterClickListener(filterController));
        filterController.moneyToggle.setOnClickListener(new PriceSortClickListener(filterController));

        // Without permission 1, the explanation dialog is shown unless the date stored under
        // savedLocationAsking plus 30 days has not yet passed. With no stored date it is always
        // shown.
        if (!PermissionUtils.hasPermission(getActivity(), 1)) {
            getActivity();
            boolean shouldShow = true;

            String prefDate = AppPreferences.getInstance().prefs.getString("savedLocationAsking", "");
            if (!prefDate.isEmpty()) {
                Date today = new Date(Calendar.getInstance());
                Date lastAsked = new Date(prefDate);
                lastAsked.addDays(30);
                shouldShow = today.isLaterThan(lastAsked);
            }

            if (shouldShow) {
                FragmentManager fm = ((ReserveActivity)getActivity()).getSupportFragmentManager();
                LocationPermissionDialogFragment d = new LocationPermissionDialogFragment();
                d.show(fm, "fragment_permission_dialog");
                // While the dialog is up, the location lookup waits. onRequestPermissionsResult
                // calls refreshLocation when the answer arrives.
                return;
            } else {
                refreshLocation();
            }
        } else {
            refreshLocation();
        }
    }

    /**
     * With a client, the venues are loaded by its connection callbacks. Without one, the metro's
     * coordinates, if a metro exists, become the search point and the nearby load starts at once.
     */
    private void refreshLocation()
    {
        if (locationClient != null) {
            locationClient.connect();
        } else {

            if (metro != null) {
                double latitude = metro.latitude;
                double longitude = metro.longitude;
                filterController.setLocation(latitude, longitude);
            }
            loadVenuesNear(filterController.latitude, filterController.longitude);
        }
    }

    /**
     * Loads the venue groups for the current metro into VenueGroupCache and wraps each one in a
     * VenueGroupPager. Returns false without a metro, otherwise true once the request is sent.
     * onVenuesResult uses that result to decide whether drawing waits for the groups.
     */
    private boolean fetchVenues() {
        if (metro == null) {
            return false;
        }

        ApiCallback c = new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                boolean isFromCache = data.getBooleanExtra("isFromCache", false);
                // Pagers are rebuilt for a network result, or when there are none yet. A cached
                // result reuses the existing ones. Without a repository, groups stays as it was.
                boolean isPrimaryMissing = groups == null;

                if (!isFromCache || isPrimaryMissing) {
                    RealmStore realmStore = getBookingRepository();
                    if (realmStore != null) {
                        groups = new ArrayList<>();
                        for (VenueGroup g : VenueGroupCache.getInstance().groups) {
                            groups.add(new VenueGroupPager(getActivity(), g, g.getVenuesForMetro(realmStore, metro.metroId), metro.metroId));
                        }
                    }
                }

                // Groups are only drawn for a nearby search that already has venues.
                // extraItemCount grows only the first time groups arrive. For example, a first
                // load of 3 adds 3 and sets groupCount to 3, and a later load of 4 only changes
                // groupCount.
                if (venues.size() > 0 && venueSearch.sortOrder == VenueSearch.Kind.NEARBY) {
                    if (groups != null) {
                        int count = groups.size();
                        if (venueListFragment.groupCount == 0) {
                            venueListFragment.listView.extraItemCount += count;
                        }
                        venueListFragment.groupCount = count;
                    }
                    venueMapFragment.showVenues(venues, groups);
                    hideProgress();
                }
            }

            @Override
            public void onError(int code, String error) {
                // If groups never loaded, the nearby venues are still drawn without them so the
                // progress indicator clears.
                if (groups == null && venues.size() > 0 && venueSearch.sortOrder == VenueSearch.Kind.NEARBY) {
                    venueMapFragment.showVenues(venues, groups);
                    hideProgress();
                }
            }
        };

        // The cache is emptied before reloading so groups from another metro do not remain.
        VenueGroupCache.getInstance().clear();
        VenueGroupCache cache = VenueGroupCache.getInstance();
        int metroId = metro.metroId;
        // With no account, the primary group is set empty and the buckets load directly. Otherwise
        // favorites load first, and BucketsCallback carries on to the buckets with the same
        // callback.
        if (AccountManager.getInstance().hasNoAccount()) {
            cache.setPrimaryGroup(new JsonArray());
            cache.loadBuckets(metroId, c);
        } else {
            // fetch the groups once the bootstrap data has arrived
            cache.loadFavorites(new BucketsCallback(cache, metroId, c));
        }
        return true;
    }

    /**
     * Booking requests pass only their container id. Other requests pass ISO 8601 times from
     * VenueSearch's start date and use its page size as the party size.
     */
    void putRequestExtras(Intent i) {
        if (isBookingRequest()) {
            i.putExtra("bookingRequestContainerID", getBookingContainerId());
        } else {
            i.putExtra("startTime", VenueSearch.getInstance().startDate.getISO8601Format());
            i.putExtra("endTime", VenueSearch.getInstance().startDate.getISO8601Format());
            i.putExtra("people", VenueSearch.getInstance().getPageSize());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean settings_changed = false;

        // Runs once per group load: loaded is cleared at the end. The first pager is rebuilt from
        // the current primary group, then the map redraws, with groups only for nearby searches.
        // Missing groups trigger a fetch.
        if (VenueGroupCache.getInstance().loaded && venues.size() > 0) {
            VenueGroup primary = VenueGroupCache.getInstance().getPrimaryGroup();
            if (groups != null && groups.size() > 0 && primary != null) {
                groups.set(0, new VenueGroupPager(getActivity(), primary, primary.getVenuesForMetro(getBookingRepository(), metro.metroId), metro.metroId));
            }

            if (venueSearch.sortOrder == VenueSearch.Kind.NEARBY) {
                if (groups != null) {
                    venueMapFragment.showVenues(venues, groups);
                } else {
                    showProgress(progressWheel);
                    fetchVenues();
                }
            } else {
                venueMapFragment.showVenues(venues, null);
            }

            VenueGroupCache.getInstance().loaded = false;
        }

        // When the request controller's date or party size differs from VenueSearch, compared by
        // ISO string and by value, VenueSearch wins. Its values are copied into the controller,
        // and the current search, filtered or nearby, is run again.
        if (flowController != null && !isBookingRequest() && BookingSocketManager.getInstance().isConnected()) {
            if (flowController.selectedDate != null) {
                if (
                    flowController.partySize != VenueSearch.getInstance().getPageSize() ||
                    !flowController.selectedDate.getISO8601Format().equals(VenueSearch.getInstance().startDate.getISO8601Format())
                ) {
                    VenueSearch search = VenueSearch.getInstance();
                    flowController.selectedDate.setCalendarDate(search.startDate.getCalendar());
                    flowController.shiftDate(0);
                    flowController.shiftTime(0);
                    flowController.setPartySize(search.getPageSize());
                    settings_changed = true;
                }
            }

            if (settings_changed) {
                if (filterController.hasActiveFilters()) {
                    searchWithParams(filterController.venueQuery);
                } else {
                    loadVenuesNear(filterController.latitude, filterController.longitude);
                }
            }
        }
    }

    /**
     * Empties every per-search collection and resets the adapter. Raising maxMarkers to 999
     * effectively uncaps the map until a top-up response sets it to the shown count.
     */
    private void resetList()
    {
        VenueGroupCache.getInstance().clear();
        pendingIds.clear();
        searchedIds.clear();

        venueListFragment.resetAdapter(true);
        // The caller decides what loads next. The group cache is cleared here too, so
        // onVenuesResult will fetch groups again for a nearby search.
        mapsFragment.maxMarkers = 999;
        venues.clear();
    }

    @Override
    final void onVenuesResult(Intent data) {
        if (!viewsReady) {
            pendingIntent = data;
            return;
        }

        ArrayList<Integer> ids = new ArrayList<>();
        boolean fetch_groups = false;

        // Nearby ids come from the intent's "data" extra, which is absent when the search found
        // nothing. Filtered and no-match results ignore the intent and use every id collected in
        // searchedIds.
        switch (venueSearch.sortOrder) {
            case VenueSearch.Kind.NEARBY:
                // A nearby search with no hits at all comes here without an intent.
                if (data != null) {
                    ids = data.getIntegerArrayListExtra("data");
                }
                // Short-circuit: fetchVenues runs only when the group cache is empty. fetch_groups
                // true then means the venues will be drawn by that fetch's callback.
                fetch_groups = VenueGroupCache.getInstance().groups.size() == 0 && fetchVenues();
                break;
            case VenueSearch.Kind.NO_MATCHES:
            case VenueSearch.Kind.FILTERED:
                ids.addAll(searchedIds);
                break;
        }

        // Under distance sort, venues are measured from the picked recent location when both of
        // its coordinates are non-zero, otherwise from the filter location. Other sorts pass 0,0.
        ArrayList<Venue> resultVenues = filterController.isDistanceSort() ?
            (filterController.recentLocation != null && filterController.recentLocation.latitude != 0.0 && filterController.recentLocation.longitude != 0.0) ?
                VenueSearch.loadVenues(ids, getBookingRepository(), filterController.recentLocation.latitude, filterController.recentLocation.longitude) :
                    VenueSearch.loadVenues(ids, getBookingRepository(), filterController.latitude, filterController.longitude) :
                    VenueSearch.loadVenues(ids, getBookingRepository(), 0, 0);

        // An empty venue list marks the first result since resetList, so the list, header and map
        // are set up for the search kind. Later pages only append.
        if (venues.size() == 0) {
            venueListFragment.setEndListener(endlessListener);
            venueListFragment.selectIndex(filterController.sortOrder);

            venues.addAll(resultVenues);

            switch (venueSearch.sortOrder) {
                case VenueSearch.Kind.NEARBY:
                    venueListFragment.updateLoadingCount(venueSearch.total);
                    mapsFragment.showSearchInArea();
                    break;
                case VenueSearch.Kind.NO_MATCHES:
                    // A no-match search caps the list at 0 and shows a "0 matches" header with the
                    // no-results panel. Its reset and edit buttons step the list back or forward.
                    venueListFragment.listView.setMax(0);
                    venueListFragment.headerView.setVisibility(View.VISIBLE);
                    venueListFragment.titleView.setText(venueListFragment.getResources().getQuantityString(R.plurals.matches, 0, Integer.valueOf(0)));
                    venueListFragment.noResultsView.setVisibility(View.VISIBLE);
                    ((Button) venueListFragment.noResultsView.findViewById(R.id.reset_filter_button))
                            .setOnClickListener(new PreviousPageClickListener(venueListFragment));
                    ((Button) venueListFragment.noResultsView.findViewById(R.id.edit_filter_button))
                            .setOnClickListener(new NextPageClickListener(venueListFragment));
                    mapsFragment.showNoMatches();
                    break;
                case VenueSearch.Kind.FILTERED:
                    venueListFragment.showResultCount(venueSearch.total);
                    mapsFragment.showResultsCount(venueSearch.total);
                    break;
            }

            venueListFragment.listView.hideLoadingView();
            venueMapFragment.displayMap();
        } else {
            venues.addAll(resultVenues);
        }

        // Drawing waits only when a group fetch is in flight and no groups exist yet. For example,
        // after a metro change cleared groups, a nearby result with an empty cache is drawn by
        // fetchVenues' callback instead.
        if (!fetch_groups || groups != null) {
            venueMapFragment.showVenues(venues, (venueSearch.sortOrder == VenueSearch.Kind.NEARBY) ? groups : null);
            hideProgress();
        }
    }


    /////// LOCATION SERVICES ///////
    private synchronized void connectLocationClient()
    {
        locationClient = new GoogleApiClient.Builder(getActivity())
            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    boolean mayChangeMetro = false;
                    // The last known fix may be null, for example when no location has been
                    // recorded.
                    Location mLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);

                    if (mLocation != null) {
                        filterController.setLocation(mLocation.getLatitude(), mLocation.getLongitude());
                        // A metro switch is only considered with a fix and when the time stored
                        // under savedMetroChangeCheck is more than 43,200,000 ms (12 h) old. A
                        // stored 0 always qualifies.
                        long lastCheck = AppPreferences.getInstance().prefs.getLong("savedMetroChangeCheck", 0L);
                        lastCheck += 12*3600000; // 12 hrs
                        mayChangeMetro = lastCheck < System.currentTimeMillis();
                    } else {
                        // no location available, fall back to the metro's location
                        if (metro != null) {
                            filterController.setLocation(metro.latitude, metro.longitude);
                        }

                        // The rationale snackbar appears at most once a day. Today's date is saved
                        // under savedLocationSnackbar before it is shown.
                        boolean shouldShow = true;

                        String prefDate = AppPreferences.getInstance().prefs.getString("savedLocationSnackbar", "");
                        if (!prefDate.isEmpty()) {
                            Date today = new Date(Calendar.getInstance());
                            Date lastAsked = new Date(prefDate);
                            lastAsked.addDays(1);
                            shouldShow = today.isLaterThan(lastAsked);
                        }

                        if (shouldShow) {
                            AppPreferences prefs = AppPreferences.getInstance();
                            Date today = new Date(Calendar.getInstance());
                            SharedPreferences.Editor editor = prefs.prefs.edit();
                            editor.putString("savedLocationSnackbar", today.getISO8601Format());
                            editor.apply();
                            PermissionUtils.showPermissionRationale(getView(), 1);
                        }
                    }

                    // Measures the distance in miles to every active metro and keeps the nearest.
                    // The strict comparison keeps the earlier key on ties. For example, {4: 12.0,
                    // 7: 3.5, 9: 3.5} picks 7. mLocation is non-null here, because mayChangeMetro
                    // is only set when there is a fix.
                    if (mayChangeMetro && getBookingRepository() != null) {
                        RealmStore realmStore = getBookingRepository();
                        RealmResults<Route> activeMetros = realmStore.realm.where(Route.class).equalTo("active", Boolean.valueOf(true)).findAll();
                        final MetroDetails best;

                        if (activeMetros.size() == 0) {
                            best = null;
                        } else {
                            // distance from the current location to each active metro, keyed by metro id
                            SparseArray<Double> distances = new SparseArray<>();
                            for (int i = 0; i < activeMetros.size(); i++) {
                                Route candidate = activeMetros.get(i);
                                double distance = LocationUtils.distanceInMiles(mLocation.getLatitude(), mLocation.getLongitude(), candidate.getLatitude(), candidate.getLongitude());
                                distances.put(candidate.getId(), distance);
                            }
                            int nearestId = distances.keyAt(0);
                            for (int i = 1; i < distances.size(); i++) {
                                nearestId = distances.valueAt(i) < distances.get(nearestId) ? distances.keyAt(i) : nearestId;
                            }
                            best = realmStore.getMetro(nearestId);
                        }

                        // Switching returns early because switchMetro runs its own nearby load.
                        // locationResolved stays false, so a later callback can still load.
                        if (best != null && metro.metroId != best.metroId) {
                            switchMetro(best);
                            return;
                        }
                    }

                    if (!locationResolved) {
                        locationResolved = true;
                        loadVenuesNear(filterController.latitude, filterController.longitude);
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            })
            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    new StringBuilder("Failed: ").append(connectionResult.toString());

                    // set to the metro location
                    if (metro != null) {
                        filterController.setLocation(metro.latitude, metro.longitude);
                    }

                    // Falls back to the metro's coordinates and starts the first nearby load if no
                    // callback has done so yet.
                    if (!locationResolved) {
                        locationResolved = true;
                        loadVenuesNear(filterController.latitude, filterController.longitude);
                    }
                }
            })
            .addApi(LocationServices.API)
            .addApi(Places.GEO_DATA_API)
            .build();
    }


    /////// METROS ///////
    public final void switchMetro(MetroDetails newMetro) {
        AppPreferences.getInstance().setActiveMetroId(newMetro.metroId);

        // clear cache if new metro
        if (newMetro.metroId != metro.metroId) {
            Image.clearMemory(getActivity());
        }

        showProgress(progressWheel);
        applyMetro(newMetro);

        // reset the request to the current settings
        flowController.timeZone = newMetro.timeZone;
        flowController.venue = newMetro;
        VenueSearch.getInstance().setSearchDate(2, null);
        flowController.setDefaultDateTime();

        resetList();
        venueListFragment.pendingScrollToTop = true;
        loadVenuesNear(filterController.latitude, filterController.longitude);
        ((MainActivity)getActivity()).refreshDrawerHeader();
    }

    private void applyMetro(MetroDetails newMetro) {
        // "Now" is computed in the metro's own time zone and checked against its opening and
        // closing limits. Past the end, the default metro is stored and used instead, with a
        // toast.
        Date nowDate = new Date(Calendar.getInstance(newMetro.timeZone));
        nowDate.setLimiters(newMetro.openingTime, newMetro.closingTime);

        if (nowDate.isAfterEndLimit()) {
            metro = AppPreferences.getInstance().getDefaultMetro(getBookingRepository());
            AppPreferences.getInstance().setActiveMetroId(metro.metroId);
            Toast.makeText(getActivity(), "This special event is over.", Toast.LENGTH_LONG).show();
        } else {
            // A first metro or a different metro drops the old groups, so fetchVenues builds
            // pagers for the new one.
            if (metro == null || newMetro.metroId != metro.metroId) {
                groups = null;
                if (venueMapFragment instanceof VenueListFragment) {
                    venueListFragment.resetAdapter(true);
                }
            }
            metro = newMetro;
            metroController.selectedMetro = newMetro;
        }

        updateMetroTitle();
    }

    /**
     * Does nothing without a metro. Otherwise it closes the drawer, clears the list and filters,
     * marks the search as NEARBY, and sends a distance-sorted query around lat/lng.
     */
    private void loadVenuesNear(double lat, double lng)
    {
        if (metro == null) {
            return;
        }

        // save the request
        filterController.closeDrawer();
        resetList();
        refreshActivity();

        venueSearch.sortOrder = VenueSearch.Kind.NEARBY;
        filterController.resetFilters();

        ArrayList<String> vibes = new ArrayList<>();

        JSONObject distance = VenueSearch.buildDistanceSort(true, (float) lat, (float) lng);

        RequestGroup container;
        Date starts = null;
        Date ends = null;

        if (isBookingRequest()) {
            container = getBookingRepository().buildRequestContainer(getBookingContainerId());
            ends = container.first().endDate;
            starts = container.first().startDate;
        } else {
            starts = VenueSearch.getInstance().startDate;
        }

        // The same empty list fills both category slots, so a nearby search applies no cuisine or
        // vibe filter.
        JSONObject query = VenueSearch.buildSearchQuery(metro.name, vibes, vibes, distance, starts, ends, excludedIds);
        venueSearch.query = query;
        // A total of -1 tells responseListener the next response is the first page.
        venueSearch.total = -1;

        VenueApi.getInstance().search(query, true, responseListener);
    }

    /**
     * Needs a current metro for its name. It sends the panel's cuisines and vibes with the given
     * filter object, and leaves the search kind to responseListener, which classifies the first
     * page because total is reset to -1.
     */
    public final void searchWithParams(JSONObject filters) {
        Date starts = null;
        Date ends = null;

        showProgress(progressWheel);

        if (isBookingRequest()) {
            RequestGroup container = getBookingRepository().buildRequestContainer(getBookingContainerId());
            ends = container.first().endDate;
            starts = container.first().startDate;
        } else {
            starts = VenueSearch.getInstance().startDate;
        }

        JSONObject query = VenueSearch.buildSearchQuery(metro.name, filterController.cuisines, filterController.vibes, filters, starts, ends, excludedIds);
        VenueSearch.getInstance().query = query;
        resetList();
        venueListFragment.pendingScrollToTop = true;
        VenueSearch.getInstance().total = -1;
        VenueApi.getInstance().search(query, false, responseListener);
    }

    /**
     * Shows progress and reruns the nearby search from the filter panel's stored location.
     */
    public final void reloadVenues() {
        showProgress(progressWheel);
        loadVenuesNear(filterController.latitude, filterController.longitude);
    }

    @Override
    public void onStop() {
        // Disconnecting here means the next refreshLocation connects again and gets fresh
        // callbacks.
        if (locationClient != null) {
            locationClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public final void onListClosed() {
        venueListFragment.setEndListener(endlessListener);
        venueListFragment.callbacks = mapListener;
        mapsFragment.callbacks = mapListener;

        venueListFragment.titleView = (TextView) venueListFragment.headerView.findViewById(R.id.looking_for_button);
        TextView resetButton = (TextView) venueListFragment.headerView.findViewById(R.id.reset_filter_button);
        venueListFragment.titleView.setOnClickListener(new GuardedNextPageClickListener(venueListFragment));
        resetButton.setOnClickListener(new GuardedPreviousPageClickListener(venueListFragment));
        viewsReady = true;

        if (pendingIntent != null) {
            onVenuesResult(pendingIntent);
            pendingIntent = null;
        }
    }

    private Intent pendingIntent;
    private EndlessListView.OnEndListener endlessListener;
    private BaseListMapFragment.MapCallbacks mapListener;
    private boolean viewsReady = false;

    @Override
    protected final void showProgress(ProgressWheel wheel) {
        super.showProgress(wheel);
        venueListFragment.setFilterEnabled(false);
    }

    @Override
    protected final void hideProgress() {
        super.hideProgress();
        venueListFragment.setFilterEnabled(true);

        // Checks for event metros only when savedEventCheck is more than 43,200,000 ms (12 h) old
        // and savedEventShown is more than 259,200,000 ms (3 days) old. MetroSelectHandler handles
        // the socket reply for the current metro.
        if (!isBookingRequest()) {
            AppPreferences prefs = AppPreferences.getInstance();
            long lastEventCheck = prefs.prefs.getLong("savedEventCheck", 0L);
            long thirdDayCheck = prefs.prefs.getLong("savedEventShown", 0L);

            lastEventCheck += 2*21600000; // 12 hrs
            long now = System.currentTimeMillis();
            boolean mayChangeMetro = thirdDayCheck + 3 * 86400000 < now && lastEventCheck < now; // 3 days
            if (mayChangeMetro) {
                MetroLoader loader = MetroLoader.getInstance();
                AppPreferences eventPrefs = AppPreferences.getInstance();
                int metroId = metro.metroId;
                MetroSwitcherCallback eventCallback = new MetroSwitcherCallback(metroController);
                loader.client.emit("get", "/mobile/consumer/metros?event=true", "", new MetroSelectHandler(loader, eventPrefs, metroId, eventCallback), eventCallback);
            }
        }

        // The message snackbar appears only when the list, not the map, is showing, and only once.
        if (!TextUtils.isEmpty(message) && venueMapFragment == venueListFragment) {
            Snackbar snackbar = Snackbar.make(venueListFragment.coordinatorView, message, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(venueListFragment.getResources().getColor(R.color.reserve_gold));
            snackbar.show();
            message = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    int metro_id = data.getIntExtra("metroID", 1);
                    MetroDetails best = getBookingRepository().getMetro(metro_id);
                    switchMetro(best);
                    break;

                case 11:
                    filterController.recentLocation = (SearchRecentLocation) data.getParcelableExtra("searchRecentLocation");
                    filterController.locationButton.setText(filterController.recentLocation.name);
                    break;
                case 7:
                    ArrayList<String> checked = data.getStringArrayListExtra("filterPreviouslyChecked");
                    int choice = data.getIntExtra("filterChoice", -1);
                    if (choice != -1) {
                        Button button;
                        String label = null;
                        // Choice 8 replaces the cuisines and choice 10 the vibes. Any other choice
                        // changes no list or label.
                        if (choice == 8) {
                            button = filterController.foodButton;
                            label = filterController.activity.getString(R.string.filter_list_cuisine);
                            filterController.cuisines.clear();
                            filterController.cuisines.addAll(checked);
                        } else if (choice == 10) {
                            button = filterController.vibeButton;
                            label = filterController.activity.getString(R.string.filter_list_vibe);
                            filterController.vibes.clear();
                            filterController.vibes.addAll(checked);
                        } else {
                            button = null;
                        }

                        if (button != null) {
                            if (checked.size() == 0) {
                                button.setText(label);
                            } else if (checked.size() == 1) {
                                button.setText(checked.get(0));
                            } else {
                                // "a, b & c"
                                String last = checked.get(checked.size() - 1);
                                checked.remove(checked.size() - 1);
                                button.setText(TextUtils.join(", ", checked) + " & " + last);
                            }
                        }
                    }
                    break;

                case 12:
                    flowController.loadFromIntent(data);
                    if (filterController.hasActiveFilters()) {
                        searchWithParams(filterController.venueQuery);
                    } else {
                        loadVenuesNear(filterController.latitude, filterController.longitude);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The location lookup restarts whether or not the permission was granted. refreshLocation
        // falls back to the metro when no fix is available.
        if (requestCode == 1) {
            PermissionUtils.handlePermissionResult(requestCode, grantResults);
            refreshLocation();
        }
    }

    @Override
    public boolean hasPendingRequests() {

        if (venueMapFragment instanceof MapsFragment) {
            showList();
            return true;
        } else if (filterController.drawerLayout.isDrawerOpen(filterController.navigationView)) {
            filterController.closeDrawer();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Hides the switcher arrow and stops the header and dropdown from reacting after this
        // fragment is gone.
        super.onDestroy();
        if (metroController.arrowView != null) {
            metroController.arrowView.setVisibility(View.GONE);
        }
        if (metroController.headerView != null) {
            metroController.headerView.setClickable(false);
        }
        if (metroController.dropdown != null) {
            metroController.dropdown.setClickable(false);
        }
    }

    /**
     * Shows the selected metro's name in the header and limits its width to the dropdown.
     */
    void updateMetroTitle() {
        if (metroController != null) {
            if (metroController.selectedMetro != null) {
                metroController.headerView.setTitles(metroController.selectedMetro.name, "");
                metroController.headerView.setMaxWidth(metroController.dropdown);
            }
        }
    }

    /**
     * Runs only when both the dropdown and arrow views exist. It blanks the activity header,
     * attaches the metro switcher to the dropdown and shows the arrow.
     */
    void refreshMetroBanner() {
        if (metroController != null) {
            if (metroController.dropdown != null && metroController.arrowView != null) {
                ((MainActivity) metroController.fragment.getActivity()).setHeaderText(" ", null);
                metroController.dropdown.setOnClickListener(new MetroSwitcherClickListener(metroController));
                metroController.arrowView.setVisibility(View.VISIBLE);
            }
        }
    }


}
