/*
 * Drives the app's network layer against StandInServer under Robolectric and checks that each
 * pushed event reaches both Realm and the screen. Before each test, userWithAnsweredRequest clears
 * app data, signs up, logs in and connects the socket, fetches the venue, sends a request, and
 * waits for two offers and two recommendations. It records userId, requestId, containerId and
 * offerIds, which later helpers read. Each test then makes the server push one event and polls
 * until the stored row and the visible page change. open records every screen in the static
 * screens list, and closeScreens empties it in @After. Helpers are public static so
 * MyGcmListenerServiceTest can reuse the same setup.
 */
package com.lornevan.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.model.BookingRequest;
import com.lornevan.android.model.Message;
import com.lornevan.android.model.Review;
import com.lornevan.android.network.booking.AcceptOfferCallback;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.RecommendationRepository;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.bookings.open.YoureConfirmedFragment;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.chat.RequestConversationFragment;
import com.lornevan.android.ui.requests.chat.RequestViewFragment;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.venues.lists.RecommendationActivity;
import com.lornevan.android.ui.venues.lists.VenueListMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Pushes sent by the stand-in backend over the app's socket: each kind the app handles (booking,
 * bookingrequest, bookingoffer, conversationmessage, bookingrequestrecommendation, bookingsource)
 * is stored and reaches the screen or table that shows it. Each test is a new user who asked
 * venue 101 for a table tomorrow at 19:00 and got the service's answer (two offers, a message, two
 * recommendations); the server's /test/push and /test/bookings routes then push as the service would.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {
    /**
     * Every waitUntil here and in MyGcmListenerServiceTest uses this one limit, taken from
     * ScreenDriver.
     */
    public static final long WAIT = ScreenDriver.WAIT;
    /** A New York venue that takes requests only. */
    static final int VENUE_ID = 101;

    /**
     * These are filled only by userWithAnsweredRequest; they are public so another test class can
     * call that method directly and then read them.
     */
    public int userId;
    public int requestId;
    public int containerId;
    /**
     * Ids are in the order the bookingOffers broadcasts arrived; acceptFirstOffer and
     * expiredOfferShowsExpiredInTheChat both use index 0.
     */
    public List<Integer> offerIds;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server keeps its state between tests, which is why signUpAndConnect makes a new
        // email each time.
        StandInServer.ensureRunning();
    }

    @Before
    public void userWithAnsweredRequest() throws Exception {
        // Clearing first leaves the request sent below as the only BookingRequest row, which is
        // what lets askForTable use findFirst.
        ScreenDriver.clearAppData();
        userId = signUpAndConnect();
        askForTable();
    }

    @After
    public void closeSocket() {
        // Screens are destroyed before the socket closes and the user logs out, so no live
        // receiver reacts to the disconnect or logout.
        closeScreens();
        BookingSocketManager.getInstance().disconnect();
        AuthManager.getInstance().logout(true);
    }

    /**
     * Static because open and closeScreens are static and shared with the GCM test. Controllers
     * that open already destroyed are kept too; closeScreens skips them.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Starts the activity an intent names through create, start and resume, as Android does; one
     * that finishes in onCreate is destroyed without being resumed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so an intent without one fails
        // here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // MainActivity can finish during onCreate (bookingNotificationOpensThatBooking relies on
        // this), so such an activity is destroyed here. Its returned instance still reports
        // isFinishing.
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            // postCreate and visible complete the lifecycle, so fragment views are attached before
            // tests inspect them.
            controller.start().postCreate(null).resume().visible();
        }
        screens.add(controller);
        ScreenDriver.idle();
        return controller.get();
    }

    /**
     * Pauses and destroys the screens a test opened, so their receivers (LocalBroadcastManager is
     * one per JVM) do not hear the next test's broadcasts.
     */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /**
     * Returns a live list that grows as broadcasts with this action arrive; callers poll its size.
     * It must be registered before the step that triggers the broadcast, or an early broadcast is
     * missed.
     */
    public static List<Intent> listen(String action) {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(ReserveApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /**
     * A new user (signed up as CreateAccountActivity does), signed in through AuthManager and
     * connected as the start screen connects; returns the user's id.
     */
    public static int signUpAndConnect() throws Exception {
        // nanoTime keeps the email unique across sign-ups on the long-running server.
        String email = "push" + System.nanoTime() + "@example.com";
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", "secret123");
        body.addProperty("firstName", "Grace");
        body.addProperty("lastName", "Hopper");
        body.addProperty("postalCode", "10001");
        // For a non-negative nanoTime the suffix is between 10000000 and 19999999, always eight
        // digits. For example, a time ending in 1234567 gives +164611234567.
        body.addProperty("phone", "+1646" + (System.nanoTime() % 10000000L + 10000000L));
        body.addProperty("tipRate", 0.2f);
        // The sign-up reply is not read; the login below is what shows the account works.
        StandInServer.request("POST", "/mobile/consumer/signup", body.toString());

        final AtomicReference<JsonObject> token = new AtomicReference<>();
        AuthManager.getInstance().login(email, "secret123", new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed login yields no result; storing an empty object ends the wait at once,
                // and the assertTrue then reports the failure instead of timing out.
                token.set(result != null ? result : new JsonObject());
            }
        });
        ScreenDriver.waitUntil("login", WAIT, () -> token.get() != null);
        assertTrue("signed in: " + token.get(), token.get().has("access_token"));
        AuthManager.getInstance().saveAccessToken(token.get().get("access_token").getAsString());

        // The listener is registered before connect so a fast serviceReady is not missed.
        List<Intent> ready = listen("serviceReady");
        BookingSocketManager.getInstance().connect();
        ScreenDriver.waitUntil("serviceReady", WAIT, () -> !ready.isEmpty());
        // A missing "error" extra reads as false, so only an explicit error fails here.
        assertFalse(ready.get(0).getBooleanExtra("error", false));
        // Returns the user id AppPreferences holds once login and connect have finished.
        return AppPreferences.getInstance().getUserId();
    }

    /**
     * Sends a request for two at venue 101 tomorrow from 19:00 to 21:00 (New York) through the app's
     * BookingRequestApi, and waits for its reply.
     */
    public static void sendRequest() throws Exception {
        // Building from a New York calendar makes "tomorrow at 19:00" the venue's local time
        // whatever the JVM's default zone. start and end are built separately, each one day ahead.
        Date start = new Date(Calendar.getInstance(TimeZone.getTimeZone("America/New_York")));
        start.addDays(1);
        start.setTime(19, 0);
        Date end = new Date(Calendar.getInstance(TimeZone.getTimeZone("America/New_York")));
        end.addDays(1);
        end.setTime(21, 0);
        final List<Intent> sent = new ArrayList<>();
        BookingRequestApi.getInstance().submitRequest(start, end, 2, "", VENUE_ID, new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                sent.add(data);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError("request refused: " + code + " " + message);
            }
        });
        // Waits only for the reply to the request; askForTable waits for the offers and
        // recommendations that follow.
        ScreenDriver.waitUntil("the request", WAIT, () -> !sent.isEmpty());
    }

    /** A table request through the app's BookingRequestApi, and the service's whole answer. */
    void askForTable() throws Exception {
        // The venue, as its details screen stores it before the request is made there.
        final List<Intent> venue = new ArrayList<>();
        // This store exists only for the fetch, and its realm is closed as soon as the venue has
        // arrived.
        RealmStore venueStore = new RealmStore();
        VenueApi.getInstance().fetchVenue(VENUE_ID, venueStore, new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                venue.add(data);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError("venue not loaded: " + code + " " + message);
            }
        });
        ScreenDriver.waitUntil("the venue", WAIT, () -> !venue.isEmpty());
        venueStore.realm.close();
        // Both listeners go up before sendRequest, because the answer can be pushed as soon as the
        // request reaches the server.
        List<Intent> offers = listen("bookingOffers");
        List<Intent> recommendations = listen("bookingRequestRecommendation");
        sendRequest();
        // Two and two is the answer the server gives for venue 101; the wait ends only when both
        // counts match.
        ScreenDriver.waitUntil("the service's answer", WAIT, () -> offers.size() == 2 && recommendations.size() == 2);
        RealmStore store = new RealmStore();
        BookingRequest request = store.realm.where(BookingRequest.class).findFirst();
        // The request id and its container id (getBookingId) differ; push targets the request,
        // while screens and chat lookups take the container.
        requestId = request.getId();
        containerId = request.getBookingId();
        offerIds = new ArrayList<>();
        for (Intent offer : offers) {
            // -1 marks an offer broadcast that lacked the extra.
            offerIds.add(offer.getIntExtra("bookingOfferId", -1));
        }
        store.realm.close();
    }

    /** Accepts the first offer as the chat's accept button does; returns the new booking's id. */
    public int acceptFirstOffer() throws Exception {
        final List<Intent> accepted = new ArrayList<>();
        BookingRequestApi api = BookingRequestApi.getInstance();
        int offerId = offerIds.get(0);
        // Emits on the socket the same post the accept button sends. AcceptOfferCallback wraps the
        // ApiCallback, so this test sees what the chat would.
        api.client.emit("post", "/mobile/consumer/bookingoffers/" + offerId + "/accept", "{}", new AcceptOfferCallback(api, offerId, new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                accepted.add(data);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError("accept refused: " + code + " " + message);
            }
        }), null);
        ScreenDriver.waitUntil("the accepted offer", WAIT, () -> !accepted.isEmpty());
        final int bookingId = accepted.get(0).getIntExtra("bookingId", -1);
        // The server pushes the new booking ("booking" created).
        ScreenDriver.waitUntil("the pushed booking", WAIT, () -> new RealmStore().getBooking(bookingId) != null);
        return bookingId;
    }

    /** POST /test/push: the server pushes {verb, id, data} as the event to this user's sockets. */
    void push(String event, String verb, Object id, JsonObject data) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("user", userId);
        body.addProperty("event", event);
        body.addProperty("verb", verb);
        // Bookings, requests and offers have int ids; messages have string ids.
        if (id instanceof Integer) {
            body.addProperty("id", (Integer) id);
        } else {
            body.addProperty("id", String.valueOf(id));
        }
        body.add("data", data);
        StandInServer.request("POST", "/test/push", body.toString());
    }

    /**
     * MainActivity keeps its current page under this tag; tests compare the class of what it
     * returns to see which page is shown.
     */
    public static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    /**
     * Returns the first RequestConversationFragment in the activity's fragment manager, or null
     * until one is added; callers poll it.
     */
    public static RequestConversationFragment chat(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RequestConversationFragment) {
                return (RequestConversationFragment) fragment;
            }
        }
        return null;
    }

    /** The texts of every row of a list, laid out tall enough to bind them all. */
    static List<String> rowTexts(RecyclerView list) {
        // An exact 1080×40000 size makes the RecyclerView bind as many rows as fit in that height,
        // not only a phone screen's worth. For example, 200-pixel rows allow up to 200 rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Walks depth-first and skips the whole subtree of any view that is INVISIBLE or GONE, so
     * hidden labels never count as shown text.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The main screen on the request's page, opened as MainActivity.launchRequest opens it. */
    MainActivity openRequestPage() throws Exception {
        Intent intent = new Intent(ReserveApplication.getContext(), MainActivity.class);
        intent.putExtra("bookingRequestContainerID", containerId);
        intent.putExtra("hostActivity", 2);
        final MainActivity main = open(intent);
        assertTrue(page(main) instanceof RequestViewFragment);
        // Waits for the chat fragment, its view and at least one bound row, so that later
        // assertions and pushes act on a loaded chat.
        ScreenDriver.waitUntil("the chat", WAIT, () -> chat(main) != null && chat(main).getView() != null
                && rowTexts((RecyclerView) chat(main).getView().findViewById(R.id.conversation_recycler_view)).size() > 0);
        // Checked again after loading, so a page that switched away during load fails here rather
        // than in the test.
        assertTrue("a pending request stays on screen", page(main) instanceof RequestViewFragment);
        return main;
    }

    @Test
    public void bookingStatusChangeShowsOnTheOpenBookingScreen() throws Exception {
        final int bookingId = acceptFirstOffer();
        Intent intent = new Intent(ReserveApplication.getContext(), MainActivity.class);
        intent.putExtra("bookingId", bookingId);
        intent.putExtra("hostActivity", 3);
        final MainActivity main = open(intent);
        assertTrue(page(main) instanceof YoureConfirmedFragment);
        assertNotNull("the booking is shown", page(main).getView());
        // The push is sent only after loading ends, so the status change reaches a settled screen.
        ScreenDriver.waitUntil("the booking's details", WAIT, () -> !((YoureConfirmedFragment) page(main)).isLoading());
        assertTrue("an open booking stays on screen", page(main) instanceof YoureConfirmedFragment);

        // The venue cancels: the server pushes "booking" updated with the full booking.
        StandInServer.request("POST", "/test/bookings/" + bookingId + "/status", "{\"status\":\"canceled\"}");
        // Leaving the booking means MainActivity swapped its page for the venue list.
        ScreenDriver.waitUntil("the canceled booking to leave the screen", WAIT, () -> page(main) instanceof VenueListMapFragment);
        // The canceled status must also be stored on the local booking row.
        assertEquals("canceled", new RealmStore().realm.where(com.lornevan.android.model.Booking.class)
                .equalTo("id", bookingId).findFirst().getStatus());
    }

    @Test
    public void canceledRequestLeavesTheRequestScreen() throws Exception {
        final MainActivity main = openRequestPage();
        JsonObject data = new JsonObject();
        data.addProperty("status", "canceled");
        // The push targets requestId, not containerId, and carries only the new status.
        push("bookingrequest", "updated", requestId, data);
        ScreenDriver.waitUntil("the canceled request to leave the screen", WAIT, () -> page(main) instanceof VenueListMapFragment);
        assertEquals("canceled", new RealmStore().realm.where(BookingRequest.class).equalTo("id", requestId).findFirst().getStatus());
    }

    @Test
    public void expiredOfferShowsExpiredInTheChat() throws Exception {
        final MainActivity main = openRequestPage();
        final RecyclerView list = (RecyclerView) chat(main).getView().findViewById(R.id.conversation_recycler_view);
        // Checking the text is absent first proves that the later match comes from the push.
        assertFalse(rowTexts(list).contains("This option has expired"));

        JsonObject data = new JsonObject();
        data.addProperty("status", "expired");
        push("bookingoffer", "updated", offerIds.get(0), data);
        ScreenDriver.waitUntil("the expired offer in the chat", WAIT, () -> rowTexts(list).contains("This option has expired"));
        // The offer is stored as a Review row whose comment holds the pushed status.
        assertEquals("expired", new RealmStore().realm.where(Review.class).equalTo("id", offerIds.get(0)).findFirst().getComment());
    }

    @Test
    public void pushedMessageShowsInTheOpenChat() throws Exception {
        final MainActivity main = openRequestPage();
        final RecyclerView list = (RecyclerView) chat(main).getView().findViewById(R.id.conversation_recycler_view);
        RealmStore store = new RealmStore();
        // The message must name this chat's conversation, which is looked up from the container;
        // the store is closed right after.
        String conversationId = store.getConversationId(containerId);
        store.realm.close();

        String messageId = "m-push-" + System.nanoTime();
        JsonObject author = new JsonObject();
        author.addProperty("id", 1);
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        JsonObject body = new JsonObject();
        body.addProperty("type", "text");
        body.addProperty("text", "Your window table is held until 7:15.");
        JsonObject data = new JsonObject();
        data.addProperty("id", messageId);
        data.addProperty("conversation", conversationId);
        data.addProperty("read", false);
        data.addProperty("createdAt", System.currentTimeMillis());
        data.add("author", author);
        data.add("user", user);
        // body is sent as a JSON string inside data, not as a nested object.
        data.addProperty("body", body.toString());
        push("conversationmessage", "created", messageId, data);

        ScreenDriver.waitUntil("the message in the chat", WAIT,
                () -> rowTexts(list).contains("Your window table is held until 7:15."));
        // The pushed message must be saved to Realm under its pushed id, as well as shown.
        assertNotNull(new RealmStore().realm.where(Message.class).equalTo("id", messageId).findFirst());
    }

    @Test
    public void pushedRecommendationJoinsTheRecommendationList() throws Exception {
        Intent intent = new Intent(ReserveApplication.getContext(), RecommendationActivity.class);
        intent.putExtra("bookingRequestContainerID", containerId);
        final RecommendationActivity screen = open(intent);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recommendation_recycleview);
        // Two recommendations and the list's footer row.
        ScreenDriver.waitUntil("the two recommendations", WAIT, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Venue 110 (New York) is neither asked nor recommended yet.
        JsonObject data = new JsonObject();
        // For a non-negative nanoTime the id falls between 990000 and 990999. For example, a time
        // ending in 437 gives 990437.
        data.addProperty("id", 990000 + (int) (System.nanoTime() % 1000));
        data.addProperty("venue", 110);
        data.addProperty("description", "A quiet room with space for two at 7.");
        data.addProperty("bookingRequest", requestId);
        // The push id repeats the id inside data.
        push("bookingrequestrecommendation", "created", data.get("id").getAsInt(), data);

        // Four items means three recommendations plus the footer.
        ScreenDriver.waitUntil("the third recommendation", WAIT, () -> list.getAdapter().getItemCount() == 4);
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("A quiet room with space for two at 7."));
        // The pushed recommendation sits at index 0 of the repository's list for this container,
        // ahead of the two from the answer.
        assertEquals(110, RecommendationRepository.getInstance().recommendationsByBookingId.get(containerId).get(0).venueId);
    }

    @Test
    public void bookingSourceGivesTheBookingItsReservationCode() throws Exception {
        final int bookingId = acceptFirstOffer();
        JsonObject booking = new JsonObject();
        booking.addProperty("id", bookingId);
        JsonObject data = new JsonObject();
        data.addProperty("name", "RFR");
        data.add("booking", booking);
        data.addProperty("externalId", "R-push-" + bookingId);
        // The push is keyed by the booking id, which is also nested in data.booking.id; externalId
        // is what should become the booking's code.
        push("bookingsource", "created", bookingId, data);

        // ReservationApi.labels gaining an entry for this booking marks the push as handled; the
        // saved booking row is then checked.
        ScreenDriver.waitUntil("the reservation code", WAIT, () -> ReservationApi.getInstance().labels != null
                && ReservationApi.getInstance().labels.get(bookingId) != null);
        // The booking the confirmed-booking screen reads (its cancellation policy is asked by this code).
        assertEquals("R-push-" + bookingId, new RealmStore().getBooking(bookingId).getReferralCode());
    }
}
