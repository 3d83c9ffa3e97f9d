/*
 * Static helpers that send venue detail analytics events, each with category "venue_detail" and
 * properties keyed by venue ID and, when known, restaurant ID. Most entry points go through
 * trackVenueEvent or sendEvent, which add restaurant_id only when it is non-empty.
 * trackSlotClicked also reads guests, date and time from the VenueSearch singleton, and
 * trackAdjustPdtTapped picks its event from the static RequestSlotManager.lastSlotType, so both
 * depend on state set elsewhere.
 */
package com.lornevan.android.ui.venues.details;

import android.text.TextUtils;

import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.requests.slots.RequestSlotManager;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.segment.analytics.Properties;

public final class VenueDetailTracker {

    private static String venueIdKey = "venue_id";
    private static String restaurantIdKey = "restaurant_id";

    private static String screenName = "venue_detail";

    /**
     * Requires a non-null venue, restaurant and slot item, and a set VenueSearch start date. The
     * search start is sent as an ISO 8601 date plus a time, and the slot time as both a time and
     * ISO 8601.
     */
    public static void trackSlotClicked(Venue venue, Restaurant restaurant, SlotItem slotItem) {

        Properties properties = new Properties();

        properties.putValue(venueIdKey, venue.id);
        properties.putValue(restaurantIdKey, restaurant.getId());
        properties.putValue("guests", VenueSearch.getInstance().getPageSize());
        properties.putValue("date", VenueSearch.getInstance().startDate.getISO8601Format());
        properties.putValue("time", VenueSearch.getInstance().startDate.getTime());
        properties.putValue("slot_index", slotItem.position);
        properties.putValue("slot_time", slotItem.slot.getDateTime().getTime());
        properties.putValue("slot_time_iso", slotItem.slot.getDateTime().getISO8601Format());

        AnalyticsUtils.trackEventWithCategory("choose_reservation_time_screen_slot_clicked", screenName, properties);
    }

    public static void trackRequestTapped(Venue venue) {

        Properties properties = new Properties();

        // Only the venue ID is sent; no restaurant ID is attached to this event.
        properties.putValue(venueIdKey, venue.id);

        AnalyticsUtils.trackEventWithCategory("venue_detail_request_tapped", screenName, properties);
    }

    public static void trackWaitlistTapped(Venue venue, Restaurant restaurant) {
        VenueDetailTracker.trackVenueEvent("venue_detail_waitlist_tapped", venue, restaurant);
    }

    public static void trackAdjustPdtTapped(Venue venue, RequestSlotManager slotManager) {

        // If no slot type has been recorded, or it is none of the three checked below, nothing is
        // sent. A null slotManager.restaurant is allowed, since trackVenueEvent then leaves out
        // the restaurant ID.
        if (RequestSlotManager.lastSlotType != null) {
            if (RequestSlotManager.lastSlotType == SlotItem.SlotType.Normal) {
                trackVenueEvent("venue_detail_inventory_adjust_pdt_tapped", venue, slotManager.restaurant);
            } else if (RequestSlotManager.lastSlotType == SlotItem.SlotType.Waitlist) {
                trackVenueEvent("venue_detail_waitlist_adjust_pdt_tapped", venue, slotManager.restaurant);
            } else if (RequestSlotManager.lastSlotType == SlotItem.SlotType.Request) {
                trackVenueEvent("venue_detail_request_adjust_pdt_tapped", venue, slotManager.restaurant);
            }
        }
    }

    public static void trackAdjustTapped(int adjustType, int venueID, String restaurantID) {

        // Each AdjustField constant that has a case sends one event. PARTY, and any value outside
        // the constants, matches no case and sends nothing.
        switch (adjustType) {
            case (AdjustField.DATE):
                VenueDetailTracker.sendEvent("venue_detail_adjust_pdt_party_tapped", venueID, restaurantID);
                break;
            case (AdjustField.TIME):
                VenueDetailTracker.sendEvent("venue_detail_adjust_pdt_date_tapped", venueID, restaurantID);
                break;
            case (AdjustField.SEARCH):
                VenueDetailTracker.sendEvent("venue_detail_adjust_pdt_time_tapped", venueID, restaurantID);
                break;
            case (AdjustField.CANCEL):
                VenueDetailTracker.sendEvent("venue_detail_adjust_pdt_search_tapped", venueID, restaurantID);
                break;
            case (AdjustField.OTHER):
                VenueDetailTracker.sendEvent("venue_detail_adjust_pdt_cancel_tapped", venueID, restaurantID);
                break;
        }
    }

    private static void trackVenueEvent(String event, Venue venue, Restaurant restaurant) {
        // A null restaurant becomes a null ID, which sendEvent leaves out of the properties.
        VenueDetailTracker.sendEvent(event, venue.id, restaurant == null ? null : restaurant.getId());
    }

    private static void sendEvent(String event, int venueId, String restaurantId) {

        Properties properties = new Properties();

        properties.putValue(venueIdKey, venueId);
        if (restaurantId != null && !TextUtils.isEmpty(restaurantId)) {
            properties.putValue(restaurantIdKey, restaurantId);
        }

        AnalyticsUtils.trackEventWithCategory(event, screenName, properties);
    }

    public static final class AdjustField {
        public static final int PARTY = 1;
        public static final int DATE = 2;
        public static final int TIME = 3;
        public static final int SEARCH = 4;
        public static final int CANCEL = 5;
        public static final int OTHER = 6;

        private static final int[] VALUES = new int[] {
                PARTY,
                DATE,
                TIME,
                SEARCH,
                CANCEL,
                OTHER
        };

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected AdjustField() {};
    }

}
