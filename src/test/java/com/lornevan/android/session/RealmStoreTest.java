/*
 * Checks the lists RealmStore builds from data saved the way server replies are saved. Before each
 * test, setUp wipes the Realm, sets the account to ME, saves venue 7 "Blue Hill" and opens the
 * store. Each test then writes JSON built by ServerJson through RemoteSync and asserts on
 * RealmStore's queries. Dates in 2099 stand for future times and dates in 2016 for past ones.
 * tearDown closes the store's realm after each test.
 */
package com.lornevan.android.session;

import static com.lornevan.android.session.ServerJson.array;
import static com.lornevan.android.session.ServerJson.booking;
import static com.lornevan.android.session.ServerJson.saveBookings;
import static com.lornevan.android.session.ServerJson.message;
import static com.lornevan.android.session.ServerJson.request;
import static com.lornevan.android.session.ServerJson.venue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.model.Booking;
import com.lornevan.android.model.Review2;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.shared.models.Reservation;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules RealmStore applies when it builds the lists the screens show. */
@RunWith(RobolectricTestRunner.class)
public class RealmStoreTest {
    /**
     * Messages and bookings tied to this account id count as the user's own.
     */
    private static final int ME = 5;
    private RealmStore store;

    @Before
    public void setUp() {
        // The wipe happens before store opens its realm, so every test starts empty.
        Realm.deleteRealm(ReserveApplication.getRealm());
        AccountManager.getInstance().accountId = ME;
        // Venue 7 is saved as a UserProfile2 row; every booking and request below refers to it.
        RemoteSync.saveObject(UserProfile2.class, venue(7, "Blue Hill"));
        store = new RealmStore();
    }

    @After
    public void tearDown() {
        store.realm.close();
    }

    @Test
    public void upcomingHoldsOpenBookingsAndWidgetReservationsInTimeOrder() {
        JsonArray bookings = new JsonArray();
        // Bookings 1 and 3 are open and in the future, while booking 2 is closed and past.
        bookings.add(booking(1, "open", "2099-03-03T19:00:00Z", 7, ME));
        bookings.add(booking(2, "closed", "2016-03-01T19:00:00Z", 7, ME));
        bookings.add(booking(3, "open", "2099-03-01T19:00:00Z", 7, ME));
        saveBookings(bookings);
        // The widget reservation w1 falls on 03-02, between bookings 3 and 1.
        JsonArray reservations = array("[{'id':'w1','date_time':'2099-03-02T19:00:00Z','number_of_people':3,'status':'open','venue_id':7}]");
        // Linking w1 through venue_id before saving is what lets getBookingById("w1") return the
        // venue name below.
        RemoteSync.linkRelation(reservations.get(0).getAsJsonObject(), "venue_id", true);
        RemoteSync.saveArray(Review2.class, reservations);

        ArrayList<Reservation> upcoming = store.getUpcomingReservations();
        assertEquals(3, upcoming.size());
        // The expected order is booking 3 (03-01), then w1 with 3 guests (03-02), then booking 1
        // (03-03); closed booking 2 is left out.
        assertEquals(3, upcoming.get(0).getBooking().bookingId);
        assertEquals(3, upcoming.get(1).getGuests());
        assertEquals(1, upcoming.get(2).getBooking().bookingId);
        assertEquals("Blue Hill", store.getBookingById("w1").venue.name);
    }

    @Test
    public void closedBookingsComeNewestFirstAndAnUnratedOneAsksForARating() {
        JsonArray bookings = new JsonArray();
        bookings.add(booking(1, "closed", "2016-03-01T19:00:00Z", 7, ME));
        bookings.add(booking(2, "closed", "2016-05-01T19:00:00Z", 7, ME));
        bookings.add(booking(3, "open", "2099-03-01T19:00:00Z", 7, ME));
        // Only booking 1 is rated, so booking 2 is the newest closed booking without a rating.
        bookings.get(0).getAsJsonObject().addProperty("venueRating", 4);
        saveBookings(bookings);

        ArrayList<com.lornevan.android.ui.bookings.model.Booking> closed = store.getClosedBookings();
        assertEquals(2, closed.size());
        // Booking 2 (May) comes before booking 1 (March); open booking 3 is excluded.
        assertEquals(2, closed.get(0).bookingId);
        assertTrue(store.hasVenueRating());
        // The value matches booking 2's id, the unrated closed booking.
        assertEquals(2, store.getLastVenueRating());
    }

    @Test
    public void pendingListsOnlyPendingGroupsThatAreNotOver() {
        JsonArray requests = new JsonArray();
        // Request 11 is pending and in the future; 12 is pending but past; 13 is accepted; 14 is
        // pending and starts before 11. Only 11 and 14 qualify.
        requests.add(request(11, 40, "pending", "2099-03-02T19:00:00Z", "2099-03-02T21:00:00Z", 7, ME));
        requests.add(request(12, 41, "pending", "2016-03-01T19:00:00Z", "2016-03-01T21:00:00Z", 7, ME));
        requests.add(request(13, 42, "accepted", "2099-03-01T19:00:00Z", "2099-03-01T21:00:00Z", 7, ME));
        requests.add(request(14, 43, "pending", "2099-03-01T19:00:00Z", "2099-03-01T21:00:00Z", 7, ME));
        RemoteSync.saveBookingRequests(requests);

        ArrayList<Reservation> pending = store.getPendingReservations();
        assertEquals(2, pending.size());
        // Sorted by start: container 43 starts first.
        assertEquals(43, pending.get(0).getRequestContainer().containerId);
        assertEquals(40, pending.get(1).getRequestContainer().containerId);
    }

    @Test
    public void unreadCountsOnlyOthersUnreadMessagesOfTheGroup() {
        // Container 40 maps to conversation c1 and container 41 to c2.
        RemoteSync.updateContainerText(40, "c1");
        RemoteSync.updateContainerText(41, "c2");
        JsonArray messages = new JsonArray();
        // For c1: m1 (unread, from user 9) counts, m2 (unread, no author) counts, m3 (from ME) and
        // m4 (read) do not. That gives 2 for container 40, and m5 gives 1 for container 41.
        messages.add(message("m1", "c1", 1000L, false, 9));
        messages.add(message("m2", "c1", 2000L, false, null));
        messages.add(message("m3", "c1", 3000L, false, ME));
        messages.add(message("m4", "c1", 4000L, true, 9));
        messages.add(message("m5", "c2", 5000L, false, 9));
        RemoteSync.saveMessages(messages);
        RemoteSync.saveBookingRequests(array("[" + request(11, 40, "pending", "2099-03-02T19:00:00Z",
                "2099-03-02T21:00:00Z", 7, ME) + "]"));

        assertEquals(2, store.countUnreadMessages(40));
        assertEquals(1, store.countUnreadMessages(41));
        // The pending reservation for container 40 carries the same unread count.
        assertEquals(2, store.getPendingReservations().get(0).getUnreadRequestMessages());
        // With no closed bookings, there is no rating to ask for.
        assertFalse(store.hasVenueRating());
    }
}
