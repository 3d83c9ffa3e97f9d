/*
 * Keeps one process-wide search state plus the helpers that build and page its JSON query. Static
 * builders assemble query objects from a metro, filters, a start and end time, and a sort object
 * made by the sort builders; once a query is held in the public query field, nextPage and
 * withLimit edit that same object in place and return it. Response helpers pull venue ids and
 * facet counts out of Gson trees, and loadVenues turns ids back into Venue objects from a
 * RealmStore. Dates follow a save-and-restore order: saveAndSetDates remembers the start date and
 * page size before switching to a temporary range, and restoreDates puts them back.
 */
package com.lornevan.android.ui.venues.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.model.LatLng;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.requests.model.Recommendation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VenueSearch {
    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static VenueSearch instance;
    public Date endDate;
    private int pageSize;
    /**
     * Copy of startDate taken by saveAndSetDates and cleared by restoreDates.
     */
    private Date savedStartDate;
    private int savedPageSize;
    public Date startDate;
    /**
     * parseAggregations replaces a list only when the response carries that aggregation; otherwise
     * the previous facets stay.
     */
    public final ArrayList<FacetCount> cuisineFacets = new ArrayList<>();
    public final ArrayList<FacetCount> vibeFacets = new ArrayList<>();
    public JSONObject query;

    /**
     * Holds one of the Kind constants, starting at NEARBY (1).
     */
    public int sortOrder = VenueSearch.Kind.NEARBY;
    public int total;
    public TimeZone timeZone;

    private VenueSearch() {
        // The device's default zone when getInstance first runs.
        this.timeZone = Calendar.getInstance().getTimeZone();
    }

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized VenueSearch getInstance() {
        VenueSearch venueSearch;
        if (instance != null) {
            venueSearch = instance;
        } else {
            venueSearch = new VenueSearch();
            instance = venueSearch;
        }
        return venueSearch;
    }

    /**
     * Leaves distance unchanged when no location is saved.
     */
    public static void applyLocation(Venue venue) {
        LatLng location = AppPreferences.getInstance().location;
        if (location != null) {
            venue.updateDistance(location.latitude, location.longitude);
        }
    }
    
    /**
     * Returns venues in ids order, skipping ids the store lacks. With a null store the loop stops
     * at the first id, so the result is empty. A lat of exactly 0.0 counts as no location and
     * skips distance updates, whatever lng is.
     */
    public static ArrayList<Venue> loadVenues(ArrayList<Integer> ids, RealmStore realmSession, double lat, double lng) {
        ArrayList<Venue> venues = new ArrayList<>();
        for (Integer id : ids) {
            Venue venue = null;
            if (realmSession != null) {
                venue = realmSession.getVenue(id);
            } else {
                break;
            }
            if (venue != null) {
                if (lat != 0.0d) {
                    venue.updateDistance(lat, lng);
                }
                venues.add(venue);
            } else {
                // the not-found message is built but never logged
                new StringBuilder().append(id.intValue()).append(" was not found in realm");
            }
        }
        return venues;
    }

    /**
     * Null entries are skipped; order and duplicates are kept.
     */
    public static ArrayList<Integer> venueIds(ArrayList<Venue> venues) {
        ArrayList<Integer> ids = new ArrayList();
        for (Venue venue : venues) {
            if (venue != null) {
                ids.add(venue.id);
            }
        }
        return ids;
    }

    /**
     * metro is sent as a one-element array. "closed" carries closed as passed. "exclude"
     * and "end" are omitted when null. If JSON building fails, an empty object is returned.
     */
    public static JSONObject buildMetroQuery(String metro, String term, JSONObject sort, Date startDate, Date endDate, boolean closed, ArrayList<Integer> exclude) {
        JSONObject result;
        try {
            result = new JSONObject();
            JSONObject filters = new JSONObject();
            ArrayList bucket = new ArrayList();
            bucket.add(metro);
            JSONObject hours = new JSONObject();
            // day and start come from startDate, which must be non-null; end uses endDate's
            // four-digit time.
            hours.put("day", startDate.getDayOfWeekID());
            hours.put("start", startDate.get4DigitTime());
            if (endDate != null) {
                hours.put("end", endDate.get4DigitTime());
            }
            hours.put("closed", closed);
            filters.put("metro", new JSONArray(bucket));
            result.put("query", term);
            if (exclude != null) {
                result.put("exclude", new JSONArray(exclude));
            }
            result.put("filters", filters);
            result.put("hours", hours);
            result.put("sort", sort);
        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }

    /**
     * Builds a first page: empty text query, skip 0, limit 20 and closed false, with the cuisine
     * and vibe lists as JSON arrays next to the metro under filters.
     */
    public static JSONObject buildSearchQuery(String metro, ArrayList<String> cuisine, ArrayList<String> vibe, JSONObject sort, Date startDate, Date endDate, ArrayList<Integer> exclude) {
        JSONObject result;
        try {
            result = new JSONObject();
            JSONObject filters = new JSONObject();
            ArrayList bucket = new ArrayList();
            bucket.add(metro);
            filters.put("metro", new JSONArray(bucket));
            filters.put("cuisine", new JSONArray(cuisine));
            filters.put("vibe", new JSONArray(vibe));
            JSONObject hours = new JSONObject();
            hours.put("day", startDate.getDayOfWeekID());
            hours.put("start", startDate.get4DigitTime());
            if (endDate != null) {
                hours.put("end", endDate.get4DigitTime());
            }
            hours.put("closed", false);
            result.put("query", "");
            result.put("exclude", new JSONArray(exclude));
            // nextPage relies on skip and limit being present here.
            result.put("skip", 0);
            result.put("limit", 20);
            result.put("filters", filters);
            result.put("hours", hours);
            result.put("sort", sort);
        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }

    /**
     * buildPriceSort(true) gives {"price":{"order":"asc"}}; on JSONException an empty object is
     * returned.
     */
    public static JSONObject buildPriceSort(boolean ascending) {
        String order = ascending ? "asc" : "desc";
        JSONObject obj;
        try {
            obj = new JSONObject();
            JSONObject sort = new JSONObject();
            sort.put("order", order);
            obj.put("price", sort);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }

    public static JSONObject buildNameSort(boolean ascending) {
        String order = ascending ? "asc" : "desc";
        JSONObject obj;
        try {
            obj = new JSONObject();
            JSONObject sort = new JSONObject();
            sort.put("order", order);
            obj.put("name", sort);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * Same shape as the other sort builders, with the reference point added under "location" as
     * lat and lon.
     */
    public static JSONObject buildDistanceSort(boolean ascending, float latitude, float longitude) {
        String order = ascending ? "asc" : "desc";
        JSONObject obj;
        try {
            JSONObject coord = new JSONObject();
            coord.put("lat", latitude);
            coord.put("lon", longitude);
            obj = new JSONObject();
            JSONObject sort = new JSONObject();
            sort.put("order", order);
            sort.put("location", coord);
            obj.put("_geo_distance", sort);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * Expects response.aggregations to exist; each entry is an object such as {"key": "Italian",
     * "count": 12} and becomes one FacetCount in array order.
     */
    public final void parseAggregations(JsonObject response) {
        JsonObject aggregations = response.get("aggregations").getAsJsonObject();
        if (aggregations.has("cuisine")) {
            this.cuisineFacets.clear();
            JsonArray cuisineAggregations = aggregations.get("cuisine").getAsJsonArray();

            for (int i = 0; i < cuisineAggregations.size(); i++) {
                this.cuisineFacets.add(new FacetCount(cuisineAggregations.get(i).getAsJsonObject().get("key").getAsString(), cuisineAggregations.get(i).getAsJsonObject().get("count").getAsInt()));
            }
        }

        if (aggregations.has("vibe")) {
            this.vibeFacets.clear();
            JsonArray vibeAggregations = aggregations.get("vibe").getAsJsonArray();
            for (int i = 0; i < vibeAggregations.size(); i++) {
                this.vibeFacets.add(new FacetCount(vibeAggregations.get(i).getAsJsonObject().get("key").getAsString(), vibeAggregations.get(i).getAsJsonObject().get("count").getAsInt()));
            }
        }
    }

    /**
     * Sets the page size and copies date into startDate, reusing the existing Date object when
     * there is one; endDate is cleared every time, so the search uses a single start time.
     */
    public final void setSearchDate(int maxVenues, Date date) {
        this.pageSize = maxVenues;
        if (date == null) {
            this.startDate = null;
        } else if (this.startDate == null) {
            this.startDate = new Date(date.getISO8601Format(), date.getTimeZone());
        } else {
            this.startDate.setCalendarDate(date.getCalendar());
        }
        this.endDate = null;
    }

    public final int getPageSize() {
        // A non-positive size, such as the initial 0, is replaced by 2 and stored.
        if (this.pageSize <= 0) {
            this.pageSize = 2;
        }
        return this.pageSize;
    }

    /**
     * True when the stored query's hours.closed is false; a query without hours or closed prints
     * the exception and gives false.
     */
    public final boolean isOpen() {
        boolean result = false;
        try {
            result = !this.query.getJSONObject("hours").getBoolean("closed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Saves a copy of the current start date and the page size, then switches to the given range
     * in timezone; both dates must be non-null. The zone check compares references, so a different
     * TimeZone object, even for the same zone, makes fresh copies instead of in-place updates.
     */
    public final void saveAndSetDates(int pageSize, Date startDate, Date endDate, TimeZone timezone) {
        if (this.startDate != null) {
            if (this.savedStartDate == null) {
                this.savedStartDate = new Date(this.startDate.getISO8601Format(), this.startDate.getTimeZone());
            } else {
                this.savedStartDate.setCalendarDate(this.startDate.getCalendar());
            }
        }
        this.savedPageSize = this.pageSize;
        if (this.startDate == null || this.startDate.getTimeZone() != timezone) {
            this.startDate = new Date(startDate.getISO8601Format(), timezone);
            this.endDate = new Date(endDate.getISO8601Format(), timezone);
        } else {
            this.startDate.setCalendarDate(startDate.getCalendar());
            if (this.endDate == null) {
                this.endDate = new Date(endDate.getISO8601Format(), timezone);
            } else {
                this.endDate.setCalendarDate(endDate.getCalendar());
            }
        }
        this.pageSize = pageSize;
    }

    /**
     * Restores start date and page size only when both a current and a saved start exist; without
     * a prior save, startDate and pageSize stay as they are. Saved values and endDate are cleared
     * either way.
     */
    public final void restoreDates(TimeZone timezone) {
        if (!(this.startDate == null || this.savedStartDate == null)) {
            if (this.startDate.getTimeZone() == timezone) {
                this.startDate.setCalendarDate(this.savedStartDate.getCalendar());
            } else {
                this.startDate = new Date(this.savedStartDate 
                		.getISO8601Format(), timezone);
            }
            this.pageSize = this.savedPageSize;
        }
        this.savedStartDate = null;
        this.endDate = null;
        this.savedPageSize = 0;
    }

    /**
     * Same as venueIds, collecting Recommendation.venueId values.
     */
    public static ArrayList<Integer> reservationIds(ArrayList<Recommendation> reservations) {
        ArrayList<Integer> ids = new ArrayList();
        for (Recommendation rec : reservations) {
            if (rec != null) {
                ids.add(rec.venueId);
            }
        }
        return ids;
    }

    /**
     * Reads results.venues[].id in array order; each level must be present.
     */
    public static ArrayList<Integer> parseVenueIds(JsonObject results) {
        JsonArray jsonVenues = results.get("results").getAsJsonObject().get("venues").getAsJsonArray();
        ArrayList<Integer> venues = new ArrayList();
        for (int i = 0; i < jsonVenues.size(); i++) {
            int id = jsonVenues.get(i).getAsJsonObject().get("id").getAsInt();
            venues.add(id);
        }
        return venues;
    }

    /**
     * Advances the stored query in place and returns it. After a short first page (limit under 20,
     * as after withLimit(5)) the next request is skip 5, limit 20; otherwise skip grows by 20,
     * e.g. 0, 20, 40. A query without skip or limit, such as one from buildMetroQuery, makes
     * getInt throw and the method returns null.
     */
    public final JSONObject nextPage() {
        JSONObject result = null;
        try {
            int skip = this.query.getInt("skip");
            int limit = this.query.getInt("limit");
            if (limit < 20) {
                this.query.put("skip", limit);
                this.query.put("limit", 20);
            } else {
                this.query.put("skip", skip + 20);
            }
            result = this.query;
        } catch (JSONException nfe) {
        }
        return result;
    }

    /**
     * Resets the stored query to its first page with the given limit and sets hours.closed to
     * true; returns the same object, or null when the query has no hours.
     */
    public final JSONObject withLimit(int limit) {
        JSONObject result = null;
        try {
            this.query.getJSONObject("hours").put("closed", true);
            this.query.put("skip", 0);
            this.query.put("limit", limit);
            result = this.query;
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * The kind of the current result list: a nearby search (the only kind that shows venue groups),
     * a filtered search without matches, or a filtered search with matches.
     */
    public static final class Kind {
        public static final int NEARBY = 1;
        public static final int NO_MATCHES = 2;
        public static final int FILTERED = 3;
        /**
         * GROUPED and DEFAULT are aliases of NEARBY, so VALUES holds only the three distinct
         * kinds.
         */
        public static final int GROUPED = NEARBY;
        public static final int DEFAULT = NEARBY;
        private static final int[] VALUES = new int[]{
                NEARBY,
                NO_MATCHES,
                FILTERED
        };

        protected Kind() {
        }

        /**
         * Returns a copy so callers cannot change VALUES.
         */
        public static int[] getValues() {
            return Kind.VALUES.clone();
        }
    }

    /**
     * A second name for an existing Kind value: BEST_MATCH equals FILTERED (3).
     */
    public static final class SortOrder {
        /** Filtered results, listed by how well they match. */
        public static final int BEST_MATCH = Kind.FILTERED;

        private SortOrder() {
        }
    }
}
