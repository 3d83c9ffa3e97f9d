package com.lornevan.android.ui.requests.chat;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.type;
import static com.lornevan.android.ui.startup.ScreenDriver.visibleTexts;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lornevan.android.R;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.flow.AdjustRequestTimeActivity;
import com.lornevan.android.ui.requests.flow.ConfirmRequestActivity;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.model.ConversationMessage;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.requests.model.RequestItem;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.venues.model.Venue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * A table request from start to booking against the stand-in backend: a signed-in user asks a
 * request-only venue for a table tomorrow, widens the time, sends it, opens the request's chat and
 * finds the concierge's message and two offers at the venue's times, declines one and takes the
 * other, which becomes a booking. The phone is in another zone than the venue.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJourneyTest {
    public static final long WAIT = ScreenDriver.WAIT;
    /** A New York venue that takes requests only (no slots). */
    public static final int VENUE_ID = 101;

    @Before
    public void signedIn() throws Exception {
        StandInServer.ensureRunning();
        ScreenDriver.clearAppData();
        signIn();
    }

    /**
     * Makes a new member at the service (no bookings yet, so no rating prompt takes over the main
     * screen) and logs in as them through the login screen, which then starts the main screen.
     * Returns the member's id.
     */
    public static int signIn() throws Exception {
        long n = System.nanoTime() % 10000000L;
        String email = "diner" + n + "@example.com";
        String user = StandInServer.request("POST", "/mobile/consumer/signup", "{\"email\":\"" + email
                + "\",\"password\":\"secret123\",\"firstName\":\"Dana\",\"lastName\":\"Diner\","
                + "\"postalCode\":\"10012\",\"phone\":\"+1917" + String.format("%07d", n) + "\",\"tipRate\":0.2}");
        int id = new JsonParser().parse(user).getAsJsonObject().get("id").getAsInt();
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.email, email);
        type(login, R.id.password, "secret123");
        tap(login, R.id.login_button);
        Intent next = waitForStartedActivity(WAIT);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login reconnects the app's socket; the next screens find it connected.
        waitUntil("the socket", WAIT, () -> BookingSocketManager.getInstance().isConnected());
        return id;
    }

    /** Loads the venue as its details screen does, so the request screens find it stored. */
    public static Venue fetchVenue(int venueId) throws Exception {
        // The app's socket connection (opened by the login or the launcher; a second connect here
        // while that one is under way would open two sockets and get every push twice).
        waitUntil("the socket", WAIT, () -> BookingSocketManager.getInstance().isConnected());
        final boolean[] done = new boolean[1];
        final RealmStore store = new RealmStore();
        VenueApi.getInstance().fetchVenue(venueId, store, new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError("venue " + venueId + " not loaded: " + code + " " + message);
            }
        });
        waitUntil("the venue", WAIT, () -> done[0]);
        store.refresh();
        Venue venue = store.getVenue(venueId);
        assertNotNull(venue);
        return venue;
    }

    /** Tomorrow at the given time in the venue's zone. */
    public static Date tomorrowAt(Venue venue, int hour, int minute) {
        Date date = new Date(Calendar.getInstance(venue.timeZone));
        date.addDays(1);
        date.setTime(hour, minute);
        return date;
    }

    /**
     * Opens the time-window screen as the venue screen's request slot does (a venue without a
     * restaurant gets a placeholder one named after it), and returns it.
     */
    static AdjustRequestTimeActivity openRequestFor(Venue venue, int people, Date time) throws Exception {
        Restaurant placeholder = new Restaurant();
        placeholder.setName(venue.name);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AdjustRequestTimeActivity.start(from, venue.id, placeholder, people,
                new SlotItem(SlotItem.SlotType.Request, new Slot(time), true));
        Intent next = waitForStartedActivity(WAIT);
        assertEquals(AdjustRequestTimeActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the screen out as a phone's window would (the pager adds its page on layout). */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The chat page inside the main screen's request page. */
    static RequestConversationFragment chat(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RequestConversationFragment) {
                return (RequestConversationFragment) fragment;
            }
        }
        return null;
    }

    static int positionOfOffer(RequestConversationFragment chat, int offerId) {
        for (int i = 0; i < chat.adapter.items.size(); i++) {
            ConversationMessage message = chat.adapter.items.get(i);
            if (message.getType() == ConversationMessage.MessageType.OFFER && message.offerId == offerId) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a button of the offer card as shown in the chat list. */
    static void tapOfferButton(RequestConversationFragment chat, int offerId, int buttonId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        offerCard(chat, offerId).findViewById(buttonId).performClick();
        ScreenDriver.idle();
    }

    /** The offer's card as shown in the chat list. */
    static View offerCard(RequestConversationFragment chat, int offerId) {
        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.conversation_recycler_view);
        int position = positionOfOffer(chat, offerId);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("offer card " + offerId + " on screen", holder);
        return holder.itemView;
    }

    @Test
    public void requestBecomesABookingThroughTheChat() throws Exception {
        // The phone is in another zone than the venue: times are shown in the venue's.
        TimeZone phoneZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            requestToBooking();
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    private void requestToBooking() throws Exception {
        Venue venue = fetchVenue(VENUE_ID);
        Date time = tomorrowAt(venue, 19, 0);

        // The window screen offers 6:30 to 7:30 around the asked 7:00.
        AdjustRequestTimeActivity window = openRequestFor(venue, 4, time);
        assertEquals(venue.name, text(window, R.id.venue_name));
        assertEquals("6:30", text(window, R.id.early_time_text));
        assertEquals("7:30", text(window, R.id.late_time_text));
        tap(window, R.id.continue_button);

        // The review screen shows what will be sent.
        Intent confirmIntent = waitForStartedActivity(WAIT);
        assertEquals(ConfirmRequestActivity.class.getName(), confirmIntent.getComponent().getClassName());
        ConfirmRequestActivity confirm = open(confirmIntent);
        assertEquals("Party of 4", text(confirm, R.id.party_size_label));
        assertTrue(text(confirm, R.id.time_label), text(confirm, R.id.time_label).startsWith("Anytime between 6:30"));
        type(confirm, R.id.request_note_input, "Window table, please");
        tap(confirm, R.id.send_reservation_request_button);

        // Sent: the main screen opens on the new request.
        Intent requestIntent = waitForStartedActivity(WAIT);
        assertEquals(MainActivity.class.getName(), requestIntent.getComponent().getClassName());
        assertEquals(2, requestIntent.getIntExtra("hostActivity", -1));
        assertTrue(requestIntent.getBooleanExtra("newRequest", false));
        int containerId = requestIntent.getIntExtra("bookingRequestContainerID", -1);
        RequestGroup group = new RealmStore().buildRequestContainer(containerId);
        assertNotNull(group);
        BookingRequest request = group.first();
        assertEquals(4, request.partySize);
        assertEquals(18, request.startDate.getHour());
        assertEquals(30, request.startDate.getMinute());
        assertEquals(BookingRequest.BookingRequestStatus.PENDING, group.maxStatus());

        // The request's chat: the concierge writes and makes two offers.
        final MainActivity main = open(requestIntent);
        waitUntil("the chat page", WAIT, () -> {
            layout(main);
            return chat(main) != null && chat(main).adapter != null;
        });
        final RequestConversationFragment chat = chat(main);
        try {
            waitUntil("two offers in the chat", WAIT, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
                return chat.adapter.offers.size() == 2 && offerMessages(chat).size() == 2;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + describe(chat), e);
        }
        List<Integer> offers = offerMessages(chat);
        boolean conciergeWrote = false;
        for (ConversationMessage message : chat.adapter.items) {
            conciergeWrote |= message.getType() == ConversationMessage.MessageType.STRING && message.text != null
                    && message.sender != null && message.sender.id == 1;
        }
        assertTrue("the concierge's message is shown", conciergeWrote);
        RequestItem first = chat.adapter.offers.get(offers.get(0));
        assertEquals(venue.name, first.venue.name);
        assertEquals("At 6:30 PM", ((TextView) offerCard(chat, offers.get(0)).findViewById(R.id.alt_time_label)).getText().toString());
        assertEquals(RequestItem.RequestStatus.PENDING, first.computeStatus());

        // Decline the first offer.
        tapOfferButton(chat, offers.get(0), R.id.button1);
        waitUntil("the declined offer", WAIT,
                () -> chat.adapter.offers.get(offers.get(0)).computeStatus() == RequestItem.RequestStatus.REJECTED);

        // Take the second: it becomes a booking.
        tapOfferButton(chat, offers.get(1), R.id.button2);
        waitUntil("the booking", WAIT, () -> chat.getView().findViewById(R.id.booking_button).getVisibility() == View.VISIBLE
                && new RealmStore().getResponse(offers.get(1)).computeStatus() == RequestItem.RequestStatus.ACCEPTED);
        assertEquals(View.INVISIBLE, chat.getView().findViewById(R.id.cancel_button).getVisibility());
        waitUntil("the stored booking", WAIT, () -> {
            RealmStore store = new RealmStore();
            store.refresh();
            return store.buildRequestContainer(containerId).maxStatus() == BookingRequest.BookingRequestStatus.ACCEPTED;
        });
        assertTrue(visibleTexts(main).toString(), visibleTexts(main).contains(main.getString(R.string.chat_view_booking)));
    }

    /** What the chat holds, for a failure message. */
    static String describe(RequestConversationFragment chat) {
        StringBuilder text = new StringBuilder("chat of ").append(chat.conversationId).append(":");
        for (ConversationMessage message : chat.adapter.items) {
            text.append(" [").append(message.getType()).append(' ').append(message.text != null ? message.text : message.offerId).append(']');
        }
        return text.append(" offers ").append(chat.adapter.offers.size()).toString();
    }

    static List<Integer> offerMessages(RequestConversationFragment chat) {
        List<Integer> ids = new ArrayList<>();
        for (ConversationMessage message : chat.adapter.items) {
            if (message.getType() == ConversationMessage.MessageType.OFFER) {
                ids.add(message.offerId);
            }
        }
        return ids;
    }
}
