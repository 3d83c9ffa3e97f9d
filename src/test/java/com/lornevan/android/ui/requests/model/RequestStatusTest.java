/*
 * Robolectric tests that save JSON arrays through RemoteSync.saveBookingRequests, as the app saves
 * the server's replies. They read the records back through RealmStore and check the statuses
 * computed from them. They use only the local store, not the backend.
 */
package com.lornevan.android.ui.requests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.session.RemoteSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Status of a request group and of an offer, from records stored the way the app stores the
 * server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestStatusTest {

    /**
     * Each array element is one request record keyed by "id" and grouped by "container". The other
     * fields may be left out.
     */
    private static void saveRequests(String json) {
        JsonArray requests = new JsonParser().parse(json).getAsJsonArray();
        RemoteSync.saveBookingRequests(requests);
    }

    @Test
    public void groupShowsItsHighestStatus() {
        // Two requests share container 5, one pending and one expired. The group's maximum comes
        // out EXPIRED, so the status order ranks EXPIRED above PENDING. first() is request 11.
        saveRequests("[{\"id\":11,\"container\":5,\"guests\":4,\"status\":\"pending\","
                + "\"start\":\"2026-12-20T19:00:00-05:00\",\"end\":\"2026-12-20T20:00:00-05:00\"},"
                + "{\"id\":12,\"container\":5,\"guests\":4,\"status\":\"expired\","
                + "\"start\":\"2026-12-20T19:00:00-05:00\",\"end\":\"2026-12-20T20:00:00-05:00\"}]");

        RequestGroup group = new RealmStore().buildRequestContainer(5);
        assertNotNull(group);
        assertEquals(5, group.containerId);
        assertEquals(2, group.requests.size());
        // The party size travels in bookingRequestId, the record id in offerId.
        assertEquals(4, group.first().partySize);
        assertEquals(11, group.first().offerId);
        assertEquals(BookingRequest.BookingRequestStatus.PENDING, group.first().computeStatus());
        assertEquals(BookingRequest.BookingRequestStatus.EXPIRED, group.maxStatus());

        // One request accepted: the whole group counts as accepted.
        saveRequests("[{\"id\":12,\"container\":5,\"status\":\"accepted\"}]");
        // A reply holding only id, container and status for request 12 is enough to raise the
        // group's maximum to ACCEPTED.
        assertEquals(BookingRequest.BookingRequestStatus.ACCEPTED, new RealmStore().buildRequestContainer(5).maxStatus());
    }

    @Test
    public void requestStatusFromItsState() {
        // Four requests, each in its own container. Request 22 has no status, and request 24 has
        // "on_hold".
        saveRequests("[{\"id\":21,\"container\":8,\"status\":\"canceled\",\"start\":\"2026-12-20T19:00:00-05:00\"},"
                + "{\"id\":22,\"container\":9,\"start\":\"2026-12-20T19:00:00-05:00\"},"
                + "{\"id\":23,\"container\":10,\"status\":\"closed\",\"start\":\"2026-12-20T19:00:00-05:00\"},"
                + "{\"id\":24,\"container\":11,\"status\":\"on_hold\",\"start\":\"2026-12-20T19:00:00-05:00\"}]");
        RealmStore store = new RealmStore();

        // "canceled" and "closed" map to their own statuses, as the checks below show.
        assertEquals(BookingRequest.BookingRequestStatus.CANCELED, store.getRequest(21).computeStatus());
        // No state yet counts as pending; a state the app does not know stays active.
        assertEquals(BookingRequest.BookingRequestStatus.PENDING, store.getRequest(22).computeStatus());
        assertEquals(BookingRequest.BookingRequestStatus.CLOSED, store.getRequest(23).computeStatus());
        assertEquals(BookingRequest.BookingRequestStatus.ACTIVE, store.getRequest(24).computeStatus());
    }
}
