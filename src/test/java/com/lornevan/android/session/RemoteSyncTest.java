/*
 * Each test builds replies with ServerJson or inline JSON, hands them to RemoteSync's static save,
 * link or push methods, and asserts on the view models that the RealmStore query methods build.
 * Every test starts from a deleted Realm, with the signed-in account id set to ME, and the store
 * is opened only after that. tearDown closes the store's Realm so no instance of it stays open
 * when the next test deletes the file. Records that others point at are saved first, e.g. venue 7
 * before a booking or request that links it, so the links resolve to a stored venue with a name.
 */
package com.lornevan.android.session;

import static com.lornevan.android.session.ServerJson.account;
import static com.lornevan.android.session.ServerJson.array;
import static com.lornevan.android.session.ServerJson.booking;
import static com.lornevan.android.session.ServerJson.saveBookings;
import static com.lornevan.android.session.ServerJson.message;
import static com.lornevan.android.session.ServerJson.request;
import static com.lornevan.android.session.ServerJson.venue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.model.Booking;
import com.lornevan.android.model.PaymentMethod;
import com.lornevan.android.model.Review;
import com.lornevan.android.model.Route;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.model.Venue;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.shared.models.Reservation;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.requests.model.ConversationMessage;
import com.lornevan.android.ui.requests.model.RequestGroup;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Server JSON goes through RemoteSync into the store and comes back out through RealmStore. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSyncTest {
    /**
     * Account id of the signed-in user. The fixtures pass it as the user of bookings, requests and
     * offers and as one message author, and currentUserFromMe expects the account saved under this
     * id back from getCurrentUser.
     */
    private static final int ME = 5;
    private RealmStore store;

    @Before
    public void setUp() {
        // Deletes the file of the app's Realm configuration so every test starts with no rows. It
        // must run before the store below opens the Realm.
        Realm.deleteRealm(ReserveApplication.getRealm());
        // Set before any store call so that current-user lookups resolve to account 5.
        AccountManager.getInstance().accountId = ME;
        store = new RealmStore();
    }

    @After
    public void tearDown() {
        // Closes the store's Realm instance so it is not left open when the next setUp deletes the
        // file.
        store.realm.close();
    }

    @Test
    public void bookingsFromTheServerComeBackAsBookingsWithVenueAndCustomer() {
        // Venue 7 is stored first so the booking's bare {'id':7} link points at a venue that has a
        // name.
        RemoteSync.saveObject(UserProfile2.class, venue(7, "Blue Hill"));
        JsonArray bookings = new JsonArray();
        bookings.add(booking(1, "open", "2099-03-01T19:00:00Z", 7, ME));
        // saveBookings links each booking's relations before saving the whole array, as the app
        // does for a bookings reply.
        saveBookings(bookings);

        com.lornevan.android.ui.bookings.model.Booking booking = store.getBooking(1);
        // Traced through the fixture for booking 1: guests 2 becomes partySize, the stub
        // bookingRequest id 1 + 100 = 101 becomes requestId, and the 'source' tag's description
        // 'CODE1' becomes referralCode.
        assertEquals(1, booking.bookingId);
        assertEquals(2, booking.partySize);
        assertEquals("Blue Hill", booking.venue.name);
        assertEquals(101, booking.requestId);
        assertEquals("CODE1", booking.referralCode);
        // The fixture carries one participant for booking 1, with status 'accepted', and the
        // expected count is 1.
        assertEquals(1, store.countAcceptedBookingRequests(1));
        // The venue link did not wipe the stored venue.
        assertEquals("Blue Hill", store.getVenue(7).name);
    }

    @Test
    public void requestsFromTheServerFormOnePendingGroupPerContainer() {
        RemoteSync.saveObject(UserProfile2.class, venue(7, "Blue Hill"));
        RemoteSync.saveObject(UserProfile2.class, venue(8, "Red Farm"));
        JsonArray requests = new JsonArray();
        // Both requests share container 40 but point at different venues, 7 and 8.
        requests.add(request(11, 40, "pending", "2099-03-01T19:00:00Z", "2099-03-01T21:00:00Z", 7, ME));
        requests.add(request(12, 40, "pending", "2099-03-01T19:00:00Z", "2099-03-01T21:00:00Z", 8, ME));
        RemoteSync.saveBookingRequests(requests);

        // All requests with container 40 are gathered into one group, which holds 2 here.
        RequestGroup group = store.buildRequestContainer(40);
        assertEquals(40, group.containerId);
        assertEquals(2, group.requests.size());
        // The request JSON names its venue 'x', yet the group shows the stored name of venue 7, so
        // the nested venue did not overwrite it.
        assertEquals("Blue Hill", group.first().venue.name);
        // partySize comes from the fixture's fixed 'guests' value of 4.
        assertEquals(4, store.getRequest(12).partySize);
        // Two requests in one container give a single pending reservation, not one per request.
        ArrayList<Reservation> pending = store.getPendingReservations();
        assertEquals(1, pending.size());
        assertEquals(Reservation.ReservationStatus.PENDING, pending.get(0).getStatus());
    }

    @Test
    public void offersFromTheServerAreFoundAndAcceptedLocally() {
        RemoteSync.saveObject(UserProfile2.class, venue(7, "Blue Hill"));
        // The offer references booking request 11 and venue 7 by id only, and its status starts as
        // 'pending'.
        JsonArray offers = array("[{'id':70,'bookingRequest':11,'status':'pending','type':'booth','venue':{'id':7},"
                + "'user':{'id':" + ME + "},'title':'2099-03-01T19:30:00Z','rating':900,'score':600,"
                + "'createdAt':'2099-02-01T10:00:00Z','updatedAt':'2099-02-01T10:00:00Z'}]");
        // Each offer's user and venue stubs are linked before the array is saved, in the same way
        // saveBookings links bookings.
        for (JsonElement offer : offers) {
            RemoteSync.linkUserAndVenue(offer.getAsJsonObject());
        }
        RemoteSync.saveArray(Review.class, offers);

        assertEquals("Blue Hill", store.getResponse(70).venue.name);
        // While offer 70 is pending, request 11 has no accepted response.
        assertNull(store.getAcceptedResponse(11));
        // Setting offer 70's status to 'accepted' makes it the accepted response found under its
        // booking request, 11.
        RemoteSync.updateReviewComment(70, "accepted");
        assertNotNull(store.getAcceptedResponse(11));
    }

    @Test
    public void messagesFromTheServerAreReadBackByConversation() {
        // Container 40 is tied to conversation 'c1' first; both container-keyed reads below,
        // getConversationId and countUnreadMessages, rely on this link.
        RemoteSync.updateContainerText(40, "c1");
        JsonArray messages = new JsonArray();
        // m2 is added before m1 but has the later createdAt, 2000 against 1000, and is the only
        // unread one; its author is account 9.
        messages.add(message("m2", "c1", 2000L, false, 9));
        messages.add(message("m1", "c1", 1000L, true, ME));
        RemoteSync.saveMessages(messages);

        assertEquals("c1", store.getConversationId(40));
        ArrayList<ConversationMessage> read = store.getMessages("c1");
        // Messages come back ordered by createdAt, so m1 (1000) is first although it was added
        // second.
        assertEquals(2, read.size());
        assertEquals("hi m1", read.get(0).text);
        assertEquals("a9@example.com", read.get(1).sender.email);
        // Only m2 has read set to false, giving one unread message for container 40.
        assertEquals(1, store.countUnreadMessages(40));
    }

    /** Pushes that update a booking, request or message the store does not hold are skipped; later writes still go through. */
    @Test
    public void pushesForRecordsTheStoreDoesNotHoldAreSkipped() {
        // None of the ids 99, 98 or m9 exist in the freshly deleted store, and each handler call
        // is expected to return without throwing.
        RemoteSync.handleBookingPush(push("updated", "99", "{'status':'closed'}"));
        RemoteSync.handleBookingRequestPush(push("updated", "98", "{'status':'accepted'}"));
        RemoteSync.handleMessagePush(push("updated", "m9", "{'read':true}"));
        RemoteSync.saveObject(UserProfile2.class, venue(7, "Blue Hill"));
        assertEquals("Blue Hill", store.getVenue(7).name);
    }

    /** A created booking's push carries its request, whose status is stored with it. */
    @Test
    public void aCreatedBookingPushStoresItsRequestsStatus() {
        RemoteSync.saveObject(UserProfile2.class, venue(7, "Blue Hill"));
        JsonArray requests = new JsonArray();
        requests.add(request(101, 40, "pending", "2099-03-01T19:00:00Z", "2099-03-01T21:00:00Z", 7, ME));
        // Request 101 is stored as 'pending' first, so an 'accepted' status afterwards can only
        // come from the push.
        RemoteSync.saveBookingRequests(requests);
        JsonObject booking = booking(1, "open", "2099-03-01T19:00:00Z", 7, ME);
        // JsonObject.add replaces the fixture's stub {'id':101} with the full request, now marked
        // 'accepted'.
        booking.add("bookingRequest", request(101, 40, "accepted", "2099-03-01T19:00:00Z", "2099-03-01T21:00:00Z", 7, ME));
        JsonObject push = push("created", "1", "{}");
        // Replaces the empty data object the helper set with the booking itself.
        push.add("data", booking);
        RemoteSync.handleBookingPush(push);
        // The test refreshes the store before querying store.realm directly, and expects the push
        // handler's write to be visible there.
        store.refresh();
        assertEquals("accepted", store.realm.where(com.lornevan.android.model.BookingRequest.class)
                .equalTo("id", 101).findFirst().getStatus());
    }

    /**
     * Builds a push envelope whose id is always a string, even for numeric records:
     * push("updated", "99", "{'status':'closed'}") gives
     * {"verb":"updated","id":"99","data":{"status":"closed"}}.
     */
    private static JsonObject push(String verb, String id, String data) {
        JsonObject push = ServerJson.object("{'verb':'" + verb + "','id':'" + id + "'}");
        push.add("data", ServerJson.object(data));
        return push;
    }

    @Test
    public void metrosFromTheServerListOnlyActiveOnesByName() {
        // Three routes: Los Angeles (id 2) and Boston (id 1) are active, Austin (id 3) is not, and
        // only Los Angeles carries hours.
        RemoteSync.saveArray(Route.class, array("["
                + "{'id':2,'name':'Los Angeles','active':true,'event':false,'timezone':'America/Los_Angeles',"
                + "'latitude':34.05,'longitude':-118.24,'startDate':'2016-01-01T00:00:00Z','endDate':'2099-01-01T00:00:00Z',"
                + "'hours':['17:00','23:00'],'background':{'day':{'filename':'d.jpg'},'night':{'filename':'n.jpg'}}},"
                + "{'id':1,'name':'Boston','active':true,'event':false,'timezone':'America/New_York',"
                + "'startDate':'2016-01-01T00:00:00Z','endDate':'2099-01-01T00:00:00Z'},"
                + "{'id':3,'name':'Austin','active':false,'event':false,'timezone':'America/Chicago',"
                + "'startDate':'2016-01-01T00:00:00Z','endDate':'2099-01-01T00:00:00Z'}]"));

        ArrayList<MetroDetails> metros = RealmStore.toMetroList(store.realm.where(Route.class));
        // Austin is dropped as inactive, leaving 2, and Boston comes first although the reply
        // lists Los Angeles first.
        assertEquals(2, metros.size());
        assertEquals("Boston", metros.get(0).name);
        // openingTime is the first entry of the Los Angeles hours array.
        assertEquals("17:00", store.getMetro(2).openingTime);
    }

    @Test
    public void venueFromTheServerKeepsItsImagesAndStaysFresh() {
        RemoteSync.saveObject(UserProfile2.class, venue(7, "Blue Hill"));

        com.lornevan.android.ui.venues.model.Venue venue = store.getVenue(7);
        assertEquals("Blue Hill", venue.name);
        // The one image flagged primary in the venue fixture supplies primaryImage.
        assertEquals("a.jpg", venue.primaryImage.getFilename());
        assertNotNull(venue.lastUpdated);
        // A venue known only through a link has no localUpdatedAt: syncUpdatedVenues fetches it.
        RemoteSync.saveBookingRequests(array("[{'id':1,'container':2,'status':'pending','venue':{'id':8},'user':{'id':5}}]"));
        // Venue 7 came from a direct save and venue 8 only from the request's {'id':8} link, so
        // exactly one row has no localUpdatedAt.
        assertEquals(1, store.realm.where(UserProfile2.class).isNull("localUpdatedAt").count());
    }

    @Test
    public void cardsFromTheServerKeepOnePrimary() {
        // Card 1 is primary and card 2 is not before the primary account is replaced.
        RemoteSync.saveArray(PaymentMethod.class, array("[{'id':1,'last4':'4242','brand':'Visa','expiryMonth':4,"
                + "'expiryYear':2030,'primary':true},{'id':2,'last4':'1111','brand':'Visa','expiryMonth':5,'expiryYear':2031,'primary':false}]"));
        // The assertions then expect card 3 as the sole primary, with cards 1 and 2 both counted
        // as secondary.
        RemoteSync.savePrimaryAccount(ServerJson.object("{'id':3,'last4':'0005','brand':'American Express',"
                + "'expiryMonth':6,'expiryYear':2032,'primary':true}"));

        assertEquals(3, store.getPrimaryAccount().id);
        assertEquals(2, store.getSecondaryAccounts().size());
    }

    @Test
    public void currentUserFromMeIsTheSignedInAccount() {
        // Both accounts are saved through the Venue model class, and only id 5 matches the
        // signed-in account id.
        RemoteSync.saveObject(Venue.class, account(ME, "ann@example.com"));
        RemoteSync.saveObject(Venue.class, account(6, "bob@example.com"));

        Account me = store.getCurrentUser();
        assertEquals("ann@example.com", me.email);
        // postalCode, profile image and suspended come straight from the account fixture, which
        // gives every account the same values.
        assertEquals("10011", me.postalCode);
        assertEquals("me.jpg", me.profileImage.getFilename());
        assertFalse(me.suspended);
        // Two distinct ids give two stored rows, so the second save did not overwrite the first.
        assertTrue(store.realm.where(Venue.class).count() == 2);
    }
}
