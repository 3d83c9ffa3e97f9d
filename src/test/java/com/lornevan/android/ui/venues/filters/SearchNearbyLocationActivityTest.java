/*
 * Tests the location picker directly in Robolectric, giving it a fixed starting latitude and
 * longitude in its intent. The pick is read back from the finished activity's result as a
 * SearchRecentLocation. One test taps the current-location row. The other types a place name,
 * picks the single suggestion and then reopens the picker twice to check that the place is kept
 * once in the recent list. Recent locations carry over between openings within the test, so the
 * order of its steps matters.
 */
package com.lornevan.android.ui.venues.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lornevan.android.R;
import com.lornevan.android.ui.startup.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The location picker of the filter drawer: the current location comes back as picked, and a place
 * found by its name comes back with its coordinates, stays in the recent locations and is picked
 * from there again.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNearbyLocationActivityTest {
    /**
     * Passed as the lat and lng extras; the current-location row must hand back exactly these
     * values.
     */
    private static final double LAT = 40.7359;
    private static final double LNG = -73.9911;

    private static SearchNearbyLocationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchNearbyLocationActivity.class)
                .putExtra("lat", LAT).putExtra("lng", LNG);
        // setup() takes the activity through create, start and resume. The looper is then moved a
        // second ahead so that work posted during start-up has run before the test touches views.
        SearchNearbyLocationActivity activity = Robolectric.buildActivity(SearchNearbyLocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    /**
     * Shared check for a finished pick: the activity must be finishing with RESULT_OK, and its
     * result intent carries the location under "searchRecentLocation". Calling it before a pick
     * fails the isFinishing assertion.
     */
    private static SearchRecentLocation picked(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getParcelableExtra("searchRecentLocation");
    }

    @Test
    public void myLocationComesBackAsPicked() {
        SearchNearbyLocationActivity activity = open();
        activity.findViewById(R.id.search_nearby_current_location_layout).performClick();

        SearchRecentLocation location = picked(activity);
        // The current location is named with the app's own my-location string rather than a place
        // name, and it keeps the intent's coordinates to 1e-9.
        assertEquals(activity.getString(R.string.filter_list_my_location), location.name);
        assertEquals(LAT, location.latitude, 1e-9);
        assertEquals(LNG, location.longitude, 1e-9);
    }

    @Test
    public void aPlaceFoundByNameIsPickedAndCanBePickedAgainFromTheRecentLocations() throws Exception {
        SearchNearbyLocationActivity activity = open();
        ((EditText) activity.findViewById(R.id.autocomplete_places)).setText("union square");
        // Typed text fills the same list that shows recent locations, so the list is polled until
        // a suggestion arrives.
        ListView list = (ListView) activity.findViewById(R.id.search_nearby_recent_locations_list);
        long end = System.currentTimeMillis() + ScreenDriver.WAIT;
        // Polls by hand: it runs the queued main-looper tasks, sleeps 20 ms and looks again, until
        // an item appears or ScreenDriver.WAIT has passed. Exactly one suggestion is then
        // required.
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // performItemClick needs a row view, so one is built from the adapter for position 0, with
        // id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // No geocoder answer here: the named place of the places stand-in, at its own coordinates.
        SearchRecentLocation location = picked(activity);
        // The longitude differs from the picker's own LNG, which shows that the value comes from
        // the found place and not from the intent.
        assertEquals("Union Square, New York, NY", location.name);
        assertEquals(40.7359, location.latitude, 1e-6);
        assertEquals(-73.9906, location.longitude, 1e-6);

        // The next times the picker opens, the place is listed once among the recent locations and
        // picked again.
        for (int time = 0; time < 2; time++) {
            // Each of the two later openings must list the place once and pick it again, so
            // picking a recent location does not add a second entry.
            SearchNearbyLocationActivity again = open();
            ListView recent = (ListView) again.findViewById(R.id.search_nearby_recent_locations_list);
            assertEquals(1, recent.getAdapter().getCount());
            assertEquals("Union Square, New York, NY", ((SearchRecentLocation) recent.getAdapter().getItem(0)).name);
            recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(40.7359, picked(again).latitude, 1e-6);
        }
    }
}
