/*
 * Drives the search screen end to end under Robolectric. Setup opens the main screen with the
 * intent from BookingsTesting.guestInTheApp(), waits for the venue browser fragment, fires its
 * search menu action, and opens SearchActivity from the intent that action starts. Each test then
 * types a text, submits it as the keyboard's search key would, and waits for the results to settle
 * before reading the list adapter and the title. ScreenDriver does the opening, typing and
 * waiting.
 */
package com.lornevan.android.ui.venues.search;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.bookings.BookingsTesting;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.venues.lists.VenueListAdapter;
import com.lornevan.android.ui.venues.model.Venue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-text search opened from the venue browser's search action, against the stand-in
 * backend: a name finds its venue, and a text nothing matches shows no venues and "0 matches".
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * ScreenDriver's timeout, used for every wait here.
     */
    private static final long WAIT = ScreenDriver.WAIT;

    /**
     * The screen opened in setup, which both tests search on.
     */
    private SearchActivity search;

    @Before
    public void openTheSearch() throws Exception {
        MainActivity main = open(BookingsTesting.guestInTheApp());
        // The browser's search action (waits until the browser has its metro and search time).
        waitUntil("the venue browser", WAIT, () -> main.getSupportFragmentManager().findFragmentByTag("fragmentTag") != null
                && main.getSupportFragmentManager().findFragmentByTag("fragmentTag").isResumed());
        ScreenDriver.idle();
        // The click goes straight to the fragment's onOptionsItemSelected as a RoboMenuItem
        // carrying action_search, with no toolbar involved.
        main.getSupportFragmentManager().findFragmentByTag("fragmentTag").onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent intent = waitForStartedActivity(WAIT);
        // The started intent must name SearchActivity and carry the sortMode and startTime extras
        // before the screen is opened from it.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("sortMode"));
        assertTrue(intent.hasExtra("startTime"));
        search = open(intent);
    }

    private void searchFor(String text) throws Exception {
        ScreenDriver.type(search, R.id.search_text, text);
        ((TextView) search.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results count as shown only once the list fragment has its title view, its header is
        // visible and the progress wheel is not, so a list still loading is not read.
        waitUntil("the search results", WAIT, () -> search.venueListFragment.titleView != null
                && search.venueListFragment.headerView.getVisibility() == View.VISIBLE
                && search.progressWheel.getVisibility() != View.VISIBLE);
    }

    /**
     * Gathers the venues the adapter holds and leaves out positions where getVenue returns null;
     * with no adapter the list is empty.
     */
    private List<Venue> shownVenues() {
        List<Venue> venues = new ArrayList<>();
        VenueListAdapter adapter = search.venueListFragment.adapter;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getVenue(i) != null) {
                venues.add(adapter.getVenue(i));
            }
        }
        return venues;
    }

    @Test
    public void aVenueNameFindsThatVenue() throws Exception {
        searchFor("Osteria Lucia");
        List<Venue> venues = shownVenues();
        // Exactly one venue matches the full name.
        assertEquals(1, venues.size());
        assertEquals("Osteria Lucia", venues.get(0).name);
        // The expected title comes from the same plurals resource with both quantity and argument
        // 1, so the test follows the app's wording.
        assertEquals(search.getResources().getQuantityString(R.plurals.matches, 1, 1),
                search.venueListFragment.titleView.getText().toString());
    }

    @Test
    public void aTextThatMatchesNothingShowsNoVenues() throws Exception {
        searchFor("no such restaurant anywhere");
        assertTrue(shownVenues().isEmpty());
        // With no match the title uses the plural for quantity 0, which is "0 matches".
        assertEquals(search.getResources().getQuantityString(R.plurals.matches, 0, 0),
                search.venueListFragment.titleView.getText().toString());
    }
}
