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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The location picker of the filter drawer: the current location comes back as picked, and a place
 * found by its name comes back with coordinates and stays in the recent locations.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNearbyLocationActivityTest {
    private static final double LAT = 40.7359;
    private static final double LNG = -73.9911;

    private static SearchNearbyLocationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchNearbyLocationActivity.class)
                .putExtra("lat", LAT).putExtra("lng", LNG);
        SearchNearbyLocationActivity activity = Robolectric.buildActivity(SearchNearbyLocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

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
        assertEquals(activity.getString(R.string.filter_list_my_location), location.name);
        assertEquals(LAT, location.latitude, 1e-9);
        assertEquals(LNG, location.longitude, 1e-9);
    }

    @Test
    public void aPlaceFoundByNameIsPickedAndKeptInTheRecentLocations() throws Exception {
        SearchNearbyLocationActivity activity = open();
        ((EditText) activity.findViewById(R.id.autocomplete_places)).setText("Union Square");
        ListView list = (ListView) activity.findViewById(R.id.search_nearby_recent_locations_list);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // No geocoder answer here, so the place is the typed text at the centre of the searched area.
        SearchRecentLocation location = picked(activity);
        assertEquals("Union Square", location.name);
        assertEquals(LAT, location.latitude, 1e-6);
        assertEquals(LNG, location.longitude, 1e-6);

        // The next time the picker opens, the place is among the recent locations.
        SearchNearbyLocationActivity again = open();
        ListView recent = (ListView) again.findViewById(R.id.search_nearby_recent_locations_list);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Union Square", ((SearchRecentLocation) recent.getAdapter().getItem(0)).name);
    }
}
