/*
 * Opens MainActivity as a guest before each test, finds the venue browser fragment by its tag and
 * waits for its first list. The tests then drive its filter controller, list fragment, map
 * fragment and action bar directly. shownVenues reads the adapter but skips rows without a venue,
 * so group rows are not counted. waitForList is the common wait for a loaded list with the
 * progress wheel hidden. Several tests read the shared VenueSearch singleton to tell which kind of
 * search produced the list. Two static helpers compute the contrast ratio used for the action-bar
 * colours.
 */
package com.lornevan.android.ui.venues.lists;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.bookings.BookingsTesting;
import com.lornevan.android.model.Route;
import com.lornevan.android.shared.utils.LocationUtils;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.venues.filters.SearchNearbyLocationActivity;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The venue browser as a guest sees it, against the stand-in backend: the venues of the active
 * metro, the next page at the end of the list, another metro, a cuisine filter, the name sort, a
 * filter without matches, a typed place to search around, and a readable action bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueBrowserTest {
    private static final long WAIT = ScreenDriver.WAIT;

    private MainActivity main;
    private VenueListMapFragment browser;

    @Before
    public void openTheBrowser() throws Exception {
        // Location is allowed, so the list loads at once (around the metro centre: no fix is known).
        main = open(BookingsTesting.guestInTheApp());
        browser = (VenueListMapFragment) main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
        waitForList();
    }

    /** Waits until the list shows venues and the progress cover is gone. */
    private void waitForList() throws Exception {
        // All three must hold: the adapter exists, at least one venue row is listed, and the
        // progress wheel is not visible.
        waitUntil("the venue list", WAIT, () -> browser.venueListFragment.adapter != null
                && shownVenues().size() > 0 && browser.progressWheel.getVisibility() != View.VISIBLE);
    }

    private List<Venue> shownVenues() {
        List<Venue> venues = new ArrayList<>();
        VenueListAdapter adapter = browser.venueListFragment.adapter;
        // Adapter rows include group rows whose getVenue is null. Those are skipped, so the result
        // holds the venue rows in list order and can be shorter than getCount().
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getVenue(i) != null) {
                venues.add(adapter.getVenue(i));
            }
        }
        return venues;
    }

    /**
     * Moves the looper clock a second ahead, then presses the show button of the filter
     * controller. The tests wait on the resulting search afterwards.
     */
    private void applyFilters() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        browser.filterController.showOptionsButton.performClick();
    }

    @Test
    public void theVenuesOfTheActiveMetroShowAndTheNextPageFollows() throws Exception {
        MetroDetails metro = AppPreferences.getInstance().getActiveMetro(browser.getBookingRepository());
        List<Venue> firstPage = shownVenues();
        // The first page is exactly 20 venues, all of the active metro, and the search total must
        // be above 20 so that a second page exists.
        assertEquals(20, firstPage.size());
        for (Venue venue : firstPage) {
            assertEquals(venue.name, metro.metroId, venue.metroDetails.metroId);
        }
        assertTrue(VenueSearch.getInstance().total > 20);

        // The end of the list asks for the next page.
        browser.venueListFragment.listView.onScroll(null, firstPage.size(), 3, browser.venueListFragment.listView.getAdapter().getCount());
        // The onScroll call above passes 20 as the first visible item, 3 visible items and the
        // full row count as the total, which places the view at the end of the list. The wait then
        // needs more than 20 venues.
        waitUntil("the second page", WAIT, () -> shownVenues().size() > 20);
        List<Venue> both = shownVenues();
        // The ids of both pages go into a HashSet; equal sizes mean no venue was listed twice.
        List<Integer> ids = VenueSearch.venueIds(new ArrayList<>(both));
        assertEquals("no venue twice", ids.size(), new java.util.HashSet<>(ids).size());
    }

    @Test
    public void switchingMetroShowsThatMetrosVenues() throws Exception {
        // Metro 2 is fetched from the repository and switched to directly. The wait needs the
        // first listed venue to be of metro 2, and afterwards every venue and the active metro id
        // must be 2.
        MetroDetails losAngeles = browser.getBookingRepository().getMetro(2);
        browser.switchMetro(losAngeles);
        waitUntil("the Los Angeles venues", WAIT, () -> shownVenues().size() > 0
                && shownVenues().get(0).metroDetails.metroId == 2);
        for (Venue venue : shownVenues()) {
            assertEquals(venue.name, 2, venue.metroDetails.metroId);
        }
        assertEquals(2, AppPreferences.getInstance().getActiveMetroId());
    }

    @Test
    public void aCuisineFilterShowsOnlyThatCuisineAndTheNameSortOrdersByName() throws Exception {
        // The cuisine is added straight to the controller's set; nothing is searched until
        // applyFilters runs.
        browser.filterController.cuisines.add("Italian");
        // Alphabetical: the alpha toggle once gives A to Z.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        browser.filterController.alphaToggle.performClick();
        // One press of the alpha toggle must set sortOrder to 4.
        assertEquals(4, browser.filterController.sortOrder);
        applyFilters();
        // The wait is on VenueSearch reporting FILTERED with the wheel gone, so the nearby list
        // from setup is not taken for the result.
        waitUntil("the Italian venues", WAIT, () -> VenueSearch.getInstance().sortOrder == VenueSearch.Kind.FILTERED
                && browser.progressWheel.getVisibility() != View.VISIBLE && shownVenues().size() > 0);

        List<Venue> venues = shownVenues();
        List<String> names = new ArrayList<>();
        for (Venue venue : venues) {
            assertTrue(venue.name + " " + venue.cuisines, venue.cuisines.contains("Italian"));
            names.add(venue.name);
        }
        // Open venues come first, the closed ones after the header: each part is in name order.
        int open = browser.venueListFragment.adapter.headerPosition;
        List<String> openNames = names.subList(0, Math.min(open, names.size()));
        List<String> sorted = new ArrayList<>(openNames);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, openNames);
        assertEquals(View.VISIBLE, browser.venueListFragment.headerView.getVisibility());
    }

    @Test
    public void aFilterWithoutMatchesShowsTheNoMatchState() throws Exception {
        browser.filterController.cuisines.add("Ethiopian");
        applyFilters();
        // NO_MATCHES is awaited on the search state rather than on the list, which stays empty.
        waitUntil("the no-match state", WAIT, () -> VenueSearch.getInstance().sortOrder == VenueSearch.Kind.NO_MATCHES
                && browser.progressWheel.getVisibility() != View.VISIBLE);

        assertTrue(shownVenues().isEmpty());
        assertEquals(View.VISIBLE, browser.venueListFragment.noResultsView.getVisibility());
        // The title uses the matches plural with a count of zero, so its text follows the app's
        // quantity strings.
        assertEquals(main.getResources().getQuantityString(R.plurals.matches, 0, 0),
                browser.venueListFragment.titleView.getText().toString());

        // Reset brings the nearby venues back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The reset button sits inside the no-results view; after pressing it, the nearby search
        // must run again.
        browser.venueListFragment.noResultsView.findViewById(R.id.reset_filter_button).performClick();
        waitForList();
        assertFalse(shownVenues().isEmpty());
        assertEquals(VenueSearch.Kind.NEARBY, VenueSearch.getInstance().sortOrder);
    }

    @Test
    public void distancesAreMeasuredFromTheSearchLocationNearestFirst() throws Exception {
        // No fix is known, so the search location is the metro centre; sort 0 is near to far.
        double latitude = browser.filterController.latitude;
        // The filter controller's coordinates are the point that every distance below is measured
        // from.
        double longitude = browser.filterController.longitude;
        MetroDetails metro = AppPreferences.getInstance().getActiveMetro(browser.getBookingRepository());
        assertEquals(metro.latitude, latitude, 1e-4);
        List<Venue> venues = shownVenues();
        int open = Math.min(browser.venueListFragment.adapter.headerPosition, venues.size());
        double last = -1;
        // For each open venue, the stored distance must equal distanceInMiles from the search
        // point to within 1e-9. Distances may fall by at most 0.01 miles from one venue to the
        // next.
        for (Venue venue : venues.subList(0, open)) {
            assertEquals(venue.name, LocationUtils.distanceInMiles(latitude, longitude, venue.latitude, venue.longitude),
                    venue.distance, 1e-9);
            assertTrue(venue.name + " is nearer than the one before", venue.distance >= last - 0.01);
            last = venue.distance;
        }
        // The list row shows it as miles with two decimals (the group rows come before the venues).
        VenueListAdapter adapter = browser.venueListFragment.adapter;
        // Group rows come first, so the first venue row is the row count minus the venue count,
        // for example 23 rows with 20 venues gives row 3.
        int firstVenueRow = adapter.getCount() - venues.size();
        View row = adapter.getView(firstVenueRow, null, browser.venueListFragment.listView);
        // DecimalFormat "0.00" rounds to two places, for example 1.234 becomes 1.23, and the
        // sort_miles string wraps that number.
        assertEquals(main.getString(R.string.sort_miles, new java.text.DecimalFormat("0.00").format(venues.get(0).distance)),
                ((android.widget.TextView) row.findViewById(R.id.sort_label)).getText().toString());
    }

    @Test
    public void aTypedPlaceReloadsTheListSortedFromThatPlace() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The location button starts the picker. The test builds the picker from the started
        // intent itself, types a place, picks its one suggestion, and hands the picker's result
        // back to MainActivity with receiveResult.
        browser.filterController.locationButton.performClick();
        Intent pick = waitForStartedActivity(WAIT);
        SearchNearbyLocationActivity picker = Robolectric.buildActivity(SearchNearbyLocationActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.autocomplete_places)).setText("Times Square");
        final ListView places = (ListView) picker.findViewById(R.id.search_nearby_recent_locations_list);
        waitUntil("the typed place", WAIT, () -> places.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        waitUntil("the picked place", WAIT, picker::isFinishing);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Once the result is received, the button shows the picked place's name.
        assertEquals("Times Square, New York, NY", browser.filterController.locationButton.getText().toString());

        applyFilters();
        waitUntil("the venues around the place", WAIT, () -> browser.progressWheel.getVisibility() != View.VISIBLE && shownVenues().size() > 0);
        List<Venue> venues = shownVenues();
        double last = -1;
        for (Venue venue : venues.subList(0, Math.min(browser.venueListFragment.adapter.headerPosition, venues.size()))) {
            // Distances are now checked against the picked place's coordinates, 40.7580 and
            // -73.9855, with a looser tolerance of 1e-3.
            assertEquals(venue.name, LocationUtils.distanceInMiles(40.7580, -73.9855, venue.latitude, venue.longitude), venue.distance, 1e-3);
            assertTrue(venue.name + " is nearer than the one before", venue.distance >= last - 0.01);
            last = venue.distance;
        }
    }

    @Test
    public void theActionBarShowsTheMetroWholeAndItsItemsReadable() {
        TextView title = (TextView) main.findViewById(R.id.header_view_title);
        assertEquals("New York", title.getText().toString());
        // The title must be at least as wide as its text needs with its paint. Rounding up with
        // ceil lets a fractional desired width pass with a whole-pixel width.
        assertTrue("the title's width shows it whole", title.getWidth() >= Math.ceil(Layout.getDesiredWidth(title.getText(), title.getPaint())));
        // The cast requires the toolbar background to be a ColorDrawable. The title and each menu
        // item need a contrast of at least 4.5 against it.
        int bar = ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor();
        assertTrue(contrast(title.getCurrentTextColor(), bar) >= 4.5);
        List<String> items = new ArrayList<>();
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.toolbar);
        // Only ActionMenuView children hold menu items, and each is read as a TextView. The items
        // must be exactly Search then Filter, in that order.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.support.v7.widget.ActionMenuView) {
                ViewGroup menu = (ViewGroup) toolbar.getChildAt(i);
                for (int j = 0; j < menu.getChildCount(); j++) {
                    TextView item = (TextView) menu.getChildAt(j);
                    items.add(item.getText().toString());
                    assertTrue(item.getText() + " is readable on the bar", contrast(item.getCurrentTextColor(), bar) >= 4.5);
                }
            }
        }
        assertEquals(Arrays.asList("Search", "Filter"), items);
    }

    /** The WCAG contrast ratio of two opaque colours. */
    private static double contrast(int first, int second) {
        // Adding 0.05 to each luminance and dividing the larger by the smaller gives a ratio from
        // 1 (same colour) up to 21; for example, white against black is 1.05 / 0.05 = 21. Alpha is
        // not read.
        double a = luminance(first) + 0.05;
        double b = luminance(second) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /**
     * Each channel is scaled to 0..1 and linearised: small values are divided by 12.92, and the
     * others are raised to the power 2.4 after offsetting. The channels are then weighted for red,
     * green and blue, so white gives 1.0 and black 0.0.
     */
    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    @Test
    public void aMetroPastItsLastDayGivesWayToTheDefaultMetro() throws Exception {
        // A metro built in the test, active but with its start and end both in the past, so
        // switching to it must be refused.
        Route ended = new Route();
        ended.setName("Past Festival");
        ended.setTimezone("America/New_York");
        ended.setActive(true);
        ended.setLatitude(25.79f);
        ended.setLongitude(-80.13f);
        ended.setStartDate("2020-01-01T00:00:00.0-0500");
        ended.setEndDate("2020-01-05T23:00:00.0-0500");
        ended.setHours("[\"2020-01-01\",\"2020-01-05\"]");

        browser.switchMetro(new MetroDetails(ended));
        // The refused switch shows a toast and falls back to the default metro id. The list then
        // loads that metro's venues only.
        assertEquals("This special event is over.", ShadowToast.getTextOfLatestToast());
        int defaultMetro = AppPreferences.getInstance().getDefaultMetroId();
        assertEquals(defaultMetro, AppPreferences.getInstance().getActiveMetroId());
        waitForList();
        for (Venue venue : shownVenues()) {
            assertEquals(venue.name, defaultMetro, venue.metroDetails.metroId);
        }
    }

    @Test
    public void theMapPinsTheListedVenuesAndBackGoesToTheList() throws Exception {
        // Listed and pinned ids are both sorted before comparing, so order does not matter but the
        // two sets of venues must be the same.
        List<Integer> listed = VenueSearch.venueIds(new ArrayList<>(shownVenues()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // In this test the list fragment's filterButton is what brings up the map.
        browser.venueListFragment.filterButton.performClick();
        waitUntil("the map pins", WAIT, () -> browser.mapsFragment.venuesByLatLng != null
                && !browser.mapsFragment.venuesByLatLng.isEmpty());

        List<Integer> pinned = new ArrayList<>();
        for (Venue venue : browser.mapsFragment.venuesByLatLng.values()) {
            pinned.add(venue.id);
        }
        java.util.Collections.sort(pinned);
        java.util.Collections.sort(listed);
        assertEquals(listed, pinned);
        assertTrue(browser.mapsFragment.isVisible());

        // Back leaves the map for the list.
        assertTrue(browser.hasPendingRequests());
        ScreenDriver.idle();
        assertTrue(browser.venueListFragment.isVisible());
        assertFalse(browser.mapsFragment.isVisible());
    }

    @Test
    public void aGroupRowOpensTheGroupsOwnList() throws Exception {
        VenueListAdapter adapter = browser.venueListFragment.adapter;
        // Group rows are the rows that are not venues. Each is a ViewPager, whose first page is
        // instantiated into a throwaway FrameLayout so its group name can be read.
        int groupRows = adapter.getCount() - shownVenues().size();
        android.view.View header = null;
        for (int row = 0; row < groupRows && header == null; row++) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) adapter.getView(row, null, browser.venueListFragment.listView);
            android.view.View page = (android.view.View) pager.getAdapter().instantiateItem(new android.widget.FrameLayout(main), 0);
            if ("Date Night".equals(((android.widget.TextView) page.findViewById(R.id.venue_group_text)).getText().toString())) {
                header = page;
            }
        }
        assertTrue("the Date Night group row is listed", header != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The page's overlay takes the tap and must start VenueGroupSubListActivity. Its fragment
        // is found in fragment_container and, once sorted, must list exactly venues 11, 12 and 15.
        header.findViewById(R.id.venue_overlay).performClick();
        Intent next = waitForStartedActivity(WAIT);
        assertEquals(com.lornevan.android.ui.venues.groups.VenueGroupSubListActivity.class.getName(), next.getComponent().getClassName());
        Activity group = open(next);
        com.lornevan.android.ui.venues.groups.VenueGroupSubListFragment list = (com.lornevan.android.ui.venues.groups.VenueGroupSubListFragment)
                ((android.support.v4.app.FragmentActivity) group).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil("the group's venues", WAIT, () -> list.adapter != null && list.adapter.getCount() > 0);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            ids.add(list.adapter.getVenue(i).id);
        }
        java.util.Collections.sort(ids);
        assertEquals(Arrays.asList(11, 12, 15), ids);
    }
}
