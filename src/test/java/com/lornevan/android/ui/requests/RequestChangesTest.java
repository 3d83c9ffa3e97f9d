package com.lornevan.android.ui.requests;

import static com.lornevan.android.network.ServerPushTest.WAIT;
import static com.lornevan.android.network.ServerPushTest.chat;
import static com.lornevan.android.network.ServerPushTest.closeScreens;
import static com.lornevan.android.network.ServerPushTest.listen;
import static com.lornevan.android.network.ServerPushTest.open;
import static com.lornevan.android.network.ServerPushTest.page;
import static com.lornevan.android.network.ServerPushTest.sendRequest;
import static com.lornevan.android.network.ServerPushTest.signUpAndConnect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.model.BookingRequest;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.booking.RecommendationRepository;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.mainactivity.MainActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Changes to a sent table request through the app's screens: adding a venue the service
 * recommended (recommendation list, cancellation-policy dialog, add to the request container),
 * cancelling the request from its page and turning the device on that page. Each test is a new
 * user who asked venue 101 (New York) for a table tomorrow at 19:00 and got the service's two
 * recommendations.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestChangesTest {
    /**
     * The venue is fetched and stored in setup before sendRequest runs.
     */
    static final int VENUE_ID = 101;

    /**
     * Set in setup from the first stored BookingRequest's booking id. It is passed as the
     * "bookingRequestContainerID" extra and used to build the container from the store.
     */
    int containerId;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any @Before sign-up needs the server.
        StandInServer.ensureRunning();
    }

    @Before
    public void userWithSentRequest() throws Exception {
        // With stored data cleared, the findFirst at the end of setup can only find the request
        // this test sends.
        ScreenDriver.clearAppData();
        signUpAndConnect();
        final List<Intent> venue = new ArrayList<>();
        RealmStore venueStore = new RealmStore();
        // The venue loads into a store of its own through collect; the wait below ends once
        // onSuccess has added the result to the list.
        VenueApi.getInstance().fetchVenue(VENUE_ID, venueStore, collect(venue));
        ScreenDriver.waitUntil("the venue", WAIT, () -> !venue.isEmpty());
        venueStore.realm.close();
        // The listener is registered before sendRequest so that pushes arriving right after the
        // send are counted; the wait needs exactly two.
        List<Intent> recommendations = listen("bookingRequestRecommendation");
        sendRequest();
        ScreenDriver.waitUntil("the recommendations", WAIT, () -> recommendations.size() == 2);
        RealmStore store = new RealmStore();
        // The booking id of the stored request is the container id that the screens and
        // buildRequestContainer take.
        containerId = store.realm.where(BookingRequest.class).findFirst().getBookingId();
        store.realm.close();
    }

    @After
    public void closeSocket() {
        // Screens are closed first, then the socket is disconnected, then the user is logged out.
        closeScreens();
        BookingSocketManager.getInstance().disconnect();
        AuthManager.getInstance().logout(true);
    }

    /**
     * Appends each successful Intent to the given list so that a waitUntil on the list can follow.
     * onError fails the test by throwing an AssertionError that carries the code and message.
     */
    static ApiCallback collect(final List<Intent> results) {
        return new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                results.add(data);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        };
    }

    @Test
    public void recommendationsOpenFromTheRequestPageAndAnAddedOneJoinsTheRequest() throws Exception {
        Intent intent = new Intent(ReserveApplication.getContext(), MainActivity.class);
        intent.putExtra("bookingRequestContainerID", containerId);
        // hostActivity 2 together with the container id opens MainActivity on the request page, as
        // the next assertion checks.
        intent.putExtra("hostActivity", 2);
        MainActivity main = open(intent);
        assertTrue(page(main) instanceof RequestViewFragment);
        // The request page's action bar item opens the group's recommendations.
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(R.id.action_recommendations).isVisible());
        // The menu item is fired as a tap would fire it; the activity it asks for is only recorded
        // by the shadow, so the test opens it by hand below.
        bar.getMenu().performIdentifierAction(R.id.action_recommendations, 0);
        Intent recommendations = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendationActivity.class.getName(), recommendations.getComponent().getClassName());
        assertEquals(containerId, recommendations.getIntExtra("bookingRequestContainerID", -1));
        final RecommendationActivity screen = open(recommendations);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recommendation_recycleview);
        // Two recommendations and the list's footer row.
        ScreenDriver.waitUntil("the recommendations", WAIT, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Osteria Lucia (venue 11, booked through RFR) has a cancellation policy for two guests.
        int venueId = 11;
        int row = 0;
        // The adapter row is taken as the venue's index in the repository's list for this
        // container. If venue 11 were absent, get would throw once row ran past the end.
        while (RecommendationRepository.getInstance().recommendationsByBookingId.get(containerId).get(row).venueId != venueId) {
            row++;
        }
        // The container must not include the venue before the tap, so the later wait shows that
        // the add did it.
        assertFalse(new RealmStore().buildRequestContainer(containerId).venueIds().contains(venueId));

        // The row on screen, as the user sees it before tapping its add button.
        list.scrollToPosition(row);
        // Advances the clock two seconds so the app's one-second tap guard does not drop the click
        // on the add button.
        tapSoon();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.add_button).performClick();
        ScreenDriver.waitUntil("the cancellation policy", WAIT,
                () -> screen.getSupportFragmentManager().findFragmentByTag("reco_cancel_policy") != null);
        // Lets the dialog finish building its view before the message text is read.
        ScreenDriver.idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("reco_cancel_policy");
        String policy = ((TextView) ((DialogFragment) dialog).getDialog().findViewById(R.id.message)).getText().toString();
        assertTrue("the venue's cancellation policy: " + policy, policy.startsWith("Free cancellation until 2 hours before; $25 per person after."));
        ((DialogFragment) dialog).getDialog().findViewById(R.id.go_button).performClick();

        // The server adds the request to the container and pushes it ("bookingrequest" created).
        ScreenDriver.waitUntil("the added venue", WAIT,
                () -> new RealmStore().buildRequestContainer(containerId).venueIds().contains(venueId));
        // Two requests now: the one sent in setup and the one added for venue 11.
        assertEquals(2, new RealmStore().buildRequestContainer(containerId).requests.size());
        // The row's "added" mark fades in; when it has, the request's page opens.
        final List<Intent> started = new ArrayList<>();
        // Each pass idles the main looper 100 ms so the fade advances, then takes any activity
        // started since. The wait ends on the first one found.
        ScreenDriver.waitUntil("the request's page", WAIT, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        Intent requestPage = started.get(0);
        assertEquals(MainActivity.class.getName(), requestPage.getComponent().getClassName());
        assertEquals(containerId, requestPage.getIntExtra("bookingRequestContainerID", -1));
    }

    @Test
    public void cancelledRequestLeavesThePageAndTheDrawer() throws Exception {
        // Setup leaves exactly one pending reservation; the test expects none after the cancel.
        assertEquals(1, new RealmStore().getPendingReservations().size());
        Intent intent = new Intent(ReserveApplication.getContext(), MainActivity.class);
        intent.putExtra("bookingRequestContainerID", containerId);
        intent.putExtra("hostActivity", 2);
        final MainActivity main = open(intent);
        assertTrue(page(main) instanceof RequestViewFragment);
        // The cancel button lives in the chat page's view, so that view must exist before the
        // click.
        ScreenDriver.waitUntil("the chat", WAIT, () -> chat(main) != null && chat(main).getView() != null);

        final ListView drawer = (ListView) main.findViewById(R.id.drawer_nav_list);
        final String noRequests = main.getString(R.string.drawer_no_requests);
        // Before the cancel, the drawer lists the request and so lacks the no-requests text.
        assertFalse(ScreenDriver.listTexts(drawer).contains(noRequests));
        tapSoon();
        chat(main).getView().findViewById(R.id.cancel_button).performClick();
        ScreenDriver.idle();
        // This cancel_button belongs to the confirmation dialog, not to the chat page clicked
        // above.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_cancel_dialog");
        dialog.getDialog().findViewById(R.id.cancel_button).performClick();

        // After the cancel, the page switches to the venue list and the drawer shows its
        // no-requests text. The store then has no pending reservation, and the request's status is
        // "canceled".
        ScreenDriver.waitUntil("the cancelled request to leave the page", WAIT, () -> page(main) instanceof VenueListMapFragment);
        ScreenDriver.waitUntil("the cancelled request to leave the drawer", WAIT, () -> ScreenDriver.listTexts(drawer).contains(noRequests));
        assertTrue(new RealmStore().getPendingReservations().isEmpty());
        assertEquals("canceled", new RealmStore().realm.where(BookingRequest.class).findFirst().getStatus());
    }

    /** Turning the device on the request's page keeps the page and the connection. */
    @Test
    public void theRequestPageOutlivesARotation() throws Exception {
        Intent intent = new Intent(ReserveApplication.getContext(), MainActivity.class);
        intent.putExtra("bookingRequestContainerID", containerId);
        intent.putExtra("hostActivity", 2);
        // Built through a controller rather than open so that the same activity can be recreated
        // below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();
        ScreenDriver.waitUntil("the chat", WAIT, () -> chat(main) != null && chat(main).getView() != null);
        // Drains the started-activity queue so that the check after recreate sees only what the
        // rebuild starts.
        shadowOf(main).getNextStartedActivity();

        // recreate tears the activity down and builds a new one, as a configuration change does;
        // controller.get() then returns the new instance.
        controller.recreate();
        ScreenDriver.idle();
        // The rebuild starts no other screen, does not finish, keeps the socket connected and
        // shows the request page again.
        assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        assertTrue(BookingSocketManager.getInstance().isConnected());
        assertTrue(page(controller.get()) instanceof RequestViewFragment);
        // Takes the rebuilt activity through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    /**
     * The app drops taps within a second of the last one (and of the clock's start): Robolectric's
     * clock starts near 0, where a device's time since boot is long past that.
     */
    static void tapSoon() {
        // Moving the clock two seconds past its start or the last tap clears the one-second
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

}
