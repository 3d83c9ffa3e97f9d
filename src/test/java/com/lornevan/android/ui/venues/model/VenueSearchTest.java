/*
 * Checks, with no network, how VenueSearch builds the JSON query the venue list sends, how
 * VenueFilterPanel.buildQuery turns a sort code into a sort clause, and how venue ids and facet
 * counts are read from a reply. Most checks are pure: build a query or parse a reply, then assert
 * on single JSON keys. The paging test instead drives the object returned by
 * VenueSearch.getInstance(): it sets its query field, then calls nextPage and withLimit in a set
 * order, each result depending on the skip the call before left behind. The reply test stores
 * facets on that same object.
 */
package com.lornevan.android.ui.venues.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.venues.filters.VenueFilterPanel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The rules of the venue search: the query the list sends, its paging and top-up with closed
 * venues, the sort each sort code asks for, and reading the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueSearchTest {

    /**
     * Pins the search time to a Tuesday at the given hour and minute in the America/New_York zone,
     * so the day and time the query carries do not depend on when or where the test runs; the
     * first test expects day "2" for it.
     */
    private static Date tuesdayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        calendar.set(2026, Calendar.DECEMBER, 15, hour, minute, 0);
        return new Date(calendar);
    }

    @Test
    public void aFilteredSearchAsksForTheFirstTwentyOpenVenuesOfTheMetro() throws Exception {
        JSONObject sort = VenueFilterPanel.buildQuery(4, 0f, 0f);
        // The arguments go metro, cuisines, vibes, sort clause, search time, a sixth argument
        // passed as null, and the venue ids to exclude; with that null the hours built below carry
        // no end key.
        JSONObject query = VenueSearch.buildSearchQuery("New York", new ArrayList<>(Arrays.asList("Italian")),
                new ArrayList<String>(), sort, tuesdayAt(19, 30), null, new ArrayList<>(Arrays.asList(12)));

        // A filter-only search sends an empty free-text query, and each filter is an array, empty
        // when nothing is chosen, as the vibe list shows.
        assertEquals("", query.getString("query"));
        assertEquals("New York", query.getJSONObject("filters").getJSONArray("metro").getString(0));
        assertEquals("Italian", query.getJSONObject("filters").getJSONArray("cuisine").getString(0));
        assertEquals(0, query.getJSONObject("filters").getJSONArray("vibe").length());
        assertEquals(12, query.getJSONArray("exclude").getInt(0));
        // The first page starts at skip 0 and asks for 20 venues.
        assertEquals(0, query.getInt("skip"));
        assertEquals(20, query.getInt("limit"));
        // 19:30 on the Tuesday becomes day "2" and start "1930", four digits with no separator;
        // closed is false because the first pass asks only for open venues.
        assertEquals("2", query.getJSONObject("hours").getString("day"));
        assertEquals("1930", query.getJSONObject("hours").getString("start"));
        assertFalse(query.getJSONObject("hours").has("end"));
        assertFalse(query.getJSONObject("hours").getBoolean("closed"));
        assertEquals("asc", query.getJSONObject("sort").getJSONObject("name").getString("order"));
    }

    @Test
    public void eachSortCodeAsksForItsOrder() throws Exception {
        // Codes 0 and 1 sort by _geo_distance from the given point, ascending then descending;
        // codes 2 and 3 sort by price, descending then ascending; codes 4 and 5 sort by name,
        // ascending then descending.
        JSONObject nearest = VenueFilterPanel.buildQuery(0, 40.5f, -73.5f).getJSONObject("_geo_distance");
        assertEquals("asc", nearest.getString("order"));
        // The float coordinates are read back as doubles within 1e-6; 40.5 and -73.5 are exact in
        // binary, so widening changes nothing.
        assertEquals(40.5, nearest.getJSONObject("location").getDouble("lat"), 1e-6);
        assertEquals(-73.5, nearest.getJSONObject("location").getDouble("lon"), 1e-6);
        assertEquals("desc", VenueFilterPanel.buildQuery(1, 0f, 0f).getJSONObject("_geo_distance").getString("order"));
        assertEquals("desc", VenueFilterPanel.buildQuery(2, 0f, 0f).getJSONObject("price").getString("order"));
        assertEquals("asc", VenueFilterPanel.buildQuery(3, 0f, 0f).getJSONObject("price").getString("order"));
        assertEquals("asc", VenueFilterPanel.buildQuery(4, 0f, 0f).getJSONObject("name").getString("order"));
        assertEquals("desc", VenueFilterPanel.buildQuery(5, 0f, 0f).getJSONObject("name").getString("order"));
    }

    @Test
    public void pagesMoveOnByTwentyAndAShortPageIsToppedUpWithClosedVenues() throws Exception {
        VenueSearch search = VenueSearch.getInstance();
        // The query is assigned straight to the field, so paging starts from the skip of 0 that
        // buildSearchQuery set.
        search.query = VenueSearch.buildSearchQuery("New York", new ArrayList<String>(), new ArrayList<String>(),
                VenueFilterPanel.buildQuery(0, 40f, -73f), tuesdayAt(12, 0), null, new ArrayList<Integer>());
        // A freshly built query is in the open-venue phase.
        assertTrue(search.isOpen());

        // Each nextPage adds the limit of 20 to skip and returns the query: 0 becomes 20, then 40.
        assertEquals(20, search.nextPage().getInt("skip"));
        assertEquals(40, search.nextPage().getInt("skip"));

        // 14 open venues came back: the other 6 of the page are venues closed at that time.
        JSONObject topUp = search.withLimit(6);
        assertEquals(0, topUp.getInt("skip"));
        assertEquals(6, topUp.getInt("limit"));
        assertFalse(search.isOpen());

        // The next page of closed venues starts after those 6.
        JSONObject next = search.nextPage();
        // Skip moves on by the 6 the top-up took rather than by 20, and the limit goes back to 20;
        // the page after that adds 20, so 6 becomes 26.
        assertEquals(6, next.getInt("skip"));
        assertEquals(20, next.getInt("limit"));
        assertEquals(26, search.nextPage().getInt("skip"));
    }

    @Test
    public void theReplyGivesTheVenueIdsInOrderAndTheFacets() {
        // The reply lists venue ids 14, 11 and 12 under results.venues, and key/count facets for
        // cuisine and vibe under aggregations.
        JsonObject reply = JsonParser.parseString("{\"results\":{\"total\":3,\"venues\":[{\"id\":14},{\"id\":11},{\"id\":12}]},"
                + "\"aggregations\":{\"cuisine\":[{\"key\":\"Italian\",\"count\":2},{\"key\":\"Sushi\",\"count\":1}],"
                + "\"vibe\":[{\"key\":\"Date night\",\"count\":3}]}}").getAsJsonObject();

        // parseVenueIds is static and keeps the reply's order, not numeric order: 14, 11, 12.
        assertEquals(Arrays.asList(14, 11, 12), VenueSearch.parseVenueIds(reply));

        VenueSearch search = VenueSearch.getInstance();
        // parseAggregations is an instance method that stores the facets in fields, so they are
        // read back from the instance; the cuisine facets stay in reply order, with Italian first
        // at count 2.
        search.parseAggregations(reply);
        assertEquals(2, search.cuisineFacets.size());
        assertEquals("Italian", search.cuisineFacets.get(0).key);
        assertEquals(2, search.cuisineFacets.get(0).count);
        assertEquals("Date night", search.vibeFacets.get(0).key);
    }
}
