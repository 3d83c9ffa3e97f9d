/*
 * Checks RequestConversationAdapter against data saved through RemoteSync into the store. Setup
 * stores one booking request in container 40, builds its RequestGroup and makes an adapter whose
 * other arguments are null. Messages go in as JSON, are read back with RealmStore.getMessages and
 * handed to addItems or addItem. bind then makes and binds item views as a RecyclerView would, and
 * the tests read header positions, item order, the offer card's labels and its enabled states.
 */
package com.lornevan.android.ui.requests.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonParser;
import com.lornevan.android.model.Review;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.ui.requests.model.ConversationMessage;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.requests.model.RequestItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The chat list: time headers that open a new 15-minute block, and the offer card's countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestConversationAdapterTest {
    /**
     * The base time; message times are offsets from it in milliseconds (60000 per minute).
     */
    private static final long T0 = 1797793200000L; // 2026-12-20 19:00 UTC

    private Activity activity;
    private RequestConversationAdapter adapter;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // A plain Activity supplies the context for inflating; parent is the view group passed to
        // onCreateViewHolder.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        // Request 31 in container 40 gives buildRequestContainer(40) a group. The offer in the
        // second test refers to request 31.
        RemoteSync.saveBookingRequests(new JsonParser().parse("[{\"id\":31,\"container\":40,\"guests\":2,"
                + "\"status\":\"pending\",\"start\":\"2026-12-20T19:00:00-05:00\",\"end\":\"2026-12-20T20:00:00-05:00\"}]")
                .getAsJsonArray());
        RequestGroup group = new RealmStore().buildRequestContainer(40);
        adapter = new RequestConversationAdapter(activity, group, null, null, null, null);
    }

    /**
     * Builds a message in conversation c-40. The body goes through JsonPrimitive, so the inner
     * JSON is embedded as a quoted, escaped string.
     */
    private static String message(String id, long createdAt, String body) {
        return "{\"id\":\"" + id + "\",\"conversation\":\"c-40\",\"read\":false,\"createdAt\":" + createdAt
                + ",\"author\":{\"id\":900},\"user\":{\"id\":1},\"body\":" + new com.google.gson.JsonPrimitive(body) + "}";
    }

    /**
     * The text is inserted unescaped, so it must not contain quotes.
     */
    private static String text(String id, long createdAt, String text) {
        return message(id, createdAt, "{\"type\":\"text\",\"text\":\"" + text + "\"}");
    }

    /**
     * Saves one message and returns the last one getMessages lists. It is used only for messages
     * newer than any already stored.
     */
    private ConversationMessage stored(String json) {
        RemoteSync.saveMessages(new JsonParser().parse("[" + json + "]").getAsJsonArray());
        ArrayList<ConversationMessage> all = new RealmStore().getMessages("c-40");
        return all.get(all.size() - 1);
    }

    /**
     * Creates a holder for the position's view type and binds it, returning the item view to
     * inspect.
     */
    private View bind(int position) {
        RequestConversationAdapter.BaseViewHolder holder =
                adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void messagesAreGroupedUnderTimeHeaders() {
        RemoteSync.saveMessages(new JsonParser().parse("[" + text("m1", T0, "We got your request")
                + "," + text("m2", T0 + 10 * 60000L, "Checking with the restaurant")
                + "," + text("m3", T0 + 20 * 60000L, "Still waiting") + "]").getAsJsonArray());
        ArrayList<ConversationMessage> messages = new RealmStore().getMessages("c-40");
        assertEquals(3, messages.size());

        adapter.addItems(messages);

        // 10 minutes after a header stays in its block; 20 minutes after opens a new one.
        assertEquals(3, adapter.getItemCount());
        // Trace: m1 at T0 opens a header at 0. m2, 10 minutes later, stays in that block. m3, 20
        // minutes after the header, opens a header at 2.
        assertEquals(2, adapter.dateSeparatorPositions.size());
        assertEquals(Integer.valueOf(0), adapter.dateSeparatorPositions.get(0));
        assertEquals(Integer.valueOf(2), adapter.dateSeparatorPositions.get(1));

        View first = bind(0);
        View second = bind(1);
        assertEquals("We got your request", ((android.widget.TextView) first.findViewById(com.lornevan.android.R.id.message_label)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(com.lornevan.android.R.id.timestamp).getVisibility());
        String header = ((android.widget.TextView) first.findViewById(com.lornevan.android.R.id.timestamp)).getText().toString();
        assertTrue(header, header.startsWith("December 2") && (header.endsWith("am") || header.endsWith("pm")));
        // The second message falls inside the first block, so its timestamp is hidden.
        assertEquals(View.GONE, second.findViewById(com.lornevan.android.R.id.timestamp).getVisibility());

        // A listed message that arrives again (read from the store, then pushed) stays listed once.
        adapter.addItem(messages.get(1));
        assertEquals(3, adapter.getItemCount());

        // A message arriving later is measured from the last header (m3), not from the newest message.
        adapter.addItem(stored(text("m4", T0 + 30 * 60000L, "Almost there")));
        // m4 is 30 minutes after T0 but only 10 after the last header (m3 at +20), so no header is
        // added.
        assertEquals(2, adapter.dateSeparatorPositions.size());
        adapter.addItem(stored(text("m5", T0 + 36 * 60000L, "Here are your options")));
        // m5 is 16 minutes after m3, so a third header opens at its index 4.
        assertEquals(3, adapter.dateSeparatorPositions.size());
        assertEquals(Integer.valueOf(4), adapter.dateSeparatorPositions.get(2));
        assertEquals("Here are your options", adapter.items.get(4).text);

        // A message older than every listed one goes first.
        RemoteSync.saveMessages(new JsonParser().parse("[" + text("m0", T0 - 60000L, "Hello") + "]").getAsJsonArray());
        // m0 is one minute before T0, so getMessages lists it first; the adapter puts it at index
        // 0, making six items.
        adapter.addItem(new RealmStore().getMessages("c-40").get(0));
        assertEquals(6, adapter.getItemCount());
        assertEquals("Hello", adapter.items.get(0).text);
    }

    @Test
    public void offerCardCountsDown() {
        // Venue 3 has a name and a zone; review 77 below is the offer for request 31 at that
        // venue.
        RemoteSync.saveArray(UserProfile2.class, new JsonParser().parse(
                "[{\"id\":3,\"name\":\"Chez Lorne\",\"timeZone\":\"America/New_York\",\"images\":[]}]").getAsJsonArray());
        RemoteSync.saveArray(Review.class, new JsonParser().parse(
                "[{\"id\":77,\"venue\":{\"id\":3},\"bookingRequest\":31,\"status\":\"pending\","
                        + "\"createdAt\":\"2026-12-20T19:00:00-05:00\",\"title\":\"2026-12-20T19:30:00-05:00\","
                        + "\"type\":\"Bar seating\",\"rating\":1800,\"score\":754}]").getAsJsonArray());
        // Starts from an empty list, so the offer message m9 sits at position 0.
        adapter.addItems(new ArrayList<ConversationMessage>());
        adapter.addItem(stored(message("m9", T0, "{\"type\":\"offer\",\"id\":77}")));

        RequestItem offer = new RealmStore().getResponse(77);
        assertEquals(RequestItem.RequestStatus.PENDING, offer.computeStatus());
        // addOffer registers the offer so that binding m9 can find it by id.
        adapter.addOffer(offer);
        View card = bind(0);
        assertEquals("Offer Expires in: 12m", label(card));
        assertEquals("Chez Lorne", ((android.widget.TextView) card.findViewById(com.lornevan.android.R.id.venue_name)).getText().toString());
        assertEquals("Bar seating", ((android.widget.TextView) card.findViewById(com.lornevan.android.R.id.alt_seating_label)).getText().toString());
        assertTrue(card.findViewById(com.lornevan.android.R.id.button2).isEnabled());

        // Under five minutes the seconds show too; under a minute only seconds.
        offer.remainingSeconds = 125;
        assertEquals("Offer Expires in: 2m 5s", label(bind(0)));
        offer.remainingSeconds = 42;
        assertEquals("Offer Expires in: 42s", label(bind(0)));

        // Time up: the offer counts as expired and its buttons are off.
        offer.remainingSeconds = 0;
        assertEquals(RequestItem.RequestStatus.EXPIRED, offer.computeStatus());
        card = bind(0);
        assertEquals("Offer Expired", label(card));
        assertFalse(card.findViewById(com.lornevan.android.R.id.button2).isEnabled());
        assertEquals(View.VISIBLE, card.findViewById(com.lornevan.android.R.id.overlay_layout).getVisibility());

        // An offer the card has no record of is shown as expired.
        adapter.offers.clear();
        card = bind(0);
        assertEquals(View.VISIBLE, card.findViewById(com.lornevan.android.R.id.overlay_layout).getVisibility());
    }

    /**
     * Reads the countdown text from the card's progress_label.
     */
    private static String label(View card) {
        return ((android.widget.TextView) card.findViewById(com.lornevan.android.R.id.progress_label)).getText().toString();
    }
}
