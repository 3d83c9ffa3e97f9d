package com.lornevan.android.ui.requests.flow;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.lornevan.android.R;
import com.lornevan.android.model.BookingRequest;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.account.suspension.SuspendedActivity;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.chat.RequestJourneyTest;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.venues.model.Venue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * The gates in front of a request (RequestFlow and ConfirmRequestActivity): a guest is sent to sign
 * up (logging in there instead sends the kept request), a time already gone today is refused on
 * the phone, a party the service will not take is refused by it, a second request for a meal that
 * already has one asks to see that one, and a suspended account gets its suspension screen. None
 * of the refusals opens a request.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRefusalsTest {

    @Before
    public void freshServer() throws Exception {
        // The backend is started at most once. clearAppData drops the driver's screen, the socket,
        // the session and the preferences, so each test sees a fresh install.
        StandInServer.ensureRunning();
        ScreenDriver.clearAppData();
    }

    /** The review screen for a request, opened as the time-window screen opens it. */
    private static ConfirmRequestActivity review(Venue venue, int people, Date start, Date end) throws Exception {
        // A Restaurant with only the venue's name set goes under "restaurantId" next to the venue
        // id, party size and Normal flow mode.
        Restaurant placeholder = new Restaurant();
        placeholder.setName(venue.name);
        Bundle extras = new Bundle();
        extras.putInt("venueID", venue.id);
        extras.putSerializable("restaurantId", placeholder);
        extras.putInt("people", people);
        extras.putSerializable("requestType", RequestFlow.FlowMode.Normal);
        // A plain throwaway activity is the launching context for startWithTimes. The intent it
        // starts is taken from the application's started-activity queue, checked to name
        // ConfirmRequestActivity, and opened through ScreenDriver.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmRequestActivity.startWithTimes(from, extras, start, end);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfirmRequestActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /**
     * The store is refreshed before counting, so rows written on the app's own threads are seen.
     * The count covers every BookingRequest, whatever its status.
     */
    private static int storedRequests() {
        RealmStore store = new RealmStore();
        store.refresh();
        return store.realm.where(BookingRequest.class).findAll().size();
    }

    /** Idles a few seconds and returns whatever screen was started meanwhile (null: none). */
    private static Intent startedWithin(long millis) throws InterruptedException {
        // Unlike waitForStartedActivity this returns null instead of failing, which lets a test
        // assert that nothing was started. Each round advances the main looper by 100 ms of
        // simulated time, then sleeps 20 ms of real time so the network threads can answer.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void guestIsSentToSignUpWithTheRequestKept() throws Exception {
        // A guest's app connects as the launcher does.
        BookingSocketManager.getInstance().connect();
        Venue venue = RequestJourneyTest.fetchVenue(RequestJourneyTest.VENUE_ID);
        Date time = RequestJourneyTest.tomorrowAt(venue, 20, 0);
        // Start and end are the same moment, a single-time window for 20:00 tomorrow.
        ConfirmRequestActivity confirm = review(venue, 2, time, time);
        ScreenDriver.type(confirm, R.id.request_note_input, "Birthday");
        tap(confirm, R.id.send_reservation_request_button);

        // The sign-up screen receives the kept request as extras (note, venue names, party). With
        // no stored rows, nothing was sent.
        Intent next = waitForStartedActivity(RequestJourneyTest.WAIT);
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Birthday", next.getStringExtra("requestNote"));
        assertEquals(venue.name, next.getStringExtra("venueNames"));
        assertEquals(2, next.getIntExtra("people", -1));
        assertEquals(0, storedRequests());
    }

    /** The guest logs in from the sign-up screen instead, leaving the login screen while it works: the kept request is sent. */
    @Test
    public void guestWhoLogsInInsteadHasTheKeptRequestSent() throws Exception {
        BookingSocketManager.getInstance().connect();
        Venue venue = RequestJourneyTest.fetchVenue(RequestJourneyTest.VENUE_ID);
        Date time = RequestJourneyTest.tomorrowAt(venue, 20, 0);
        tap(review(venue, 2, time, time), R.id.send_reservation_request_button);
        Activity signUp = open(waitForStartedActivity(RequestJourneyTest.WAIT));
        tap(signUp, R.id.login_button);
        Activity login = open(waitForStartedActivity(RequestJourneyTest.WAIT));
        // nanoTime makes the email unique on a backend shared across runs. The phone number ends
        // in nanoTime modulo 10^7, zero-padded by %07d, so 42 becomes "0000042".
        String email = "guest" + System.nanoTime() + "@example.com";
        // The account is created straight on the backend, so the login screen can be used with
        // credentials that already exist.
        StandInServer.request("POST", "/mobile/consumer/signup", "{\"email\":\"" + email + "\",\"password\":\"secret123\","
                + "\"firstName\":\"Gus\",\"lastName\":\"Guest\",\"postalCode\":\"10012\",\"phone\":\"+1646"
                + String.format("%07d", System.nanoTime() % 10000000L) + "\",\"tipRate\":0.2}");
        ScreenDriver.type(login, R.id.email, email);
        ScreenDriver.type(login, R.id.password, "secret123");
        tap(login, R.id.login_button);
        // Leaving while the login call is in flight and then returning is the case under test.
        // comeBack destroys the screen if it finishes on resume.
        ScreenDriver.leave();
        ScreenDriver.comeBack();

        Intent next = waitForStartedActivity(RequestJourneyTest.WAIT);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, storedRequests());
    }

    @Test
    public void timeAlreadyGoneTodayIsRefused() throws Exception {
        RequestJourneyTest.signIn();
        Venue venue = RequestJourneyTest.fetchVenue(RequestJourneyTest.VENUE_ID);
        // Now, in the venue's zone: by the time send is tapped the moment has passed today.
        Date now = new Date(Calendar.getInstance(venue.timeZone));
        ConfirmRequestActivity confirm = review(venue, 2, now, now);
        tap(confirm, R.id.send_reservation_request_button);

        // The dialog is read right after the tap with no waiting, since this refusal happens on
        // the phone.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirm.getString(R.string.sorry_late_request_msg), shadowOf(dialog).getMessage().toString());
        // For two seconds no screen is started, the wheel is hidden again and nothing is stored.
        assertNull(startedWithin(2000));
        assertEquals(View.GONE, confirm.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(0, storedRequests());
    }

    @Test
    public void partyOfNoneIsRefusedByTheService() throws Exception {
        RequestJourneyTest.signIn();
        Venue venue = RequestJourneyTest.fetchVenue(RequestJourneyTest.VENUE_ID);
        Date time = RequestJourneyTest.tomorrowAt(venue, 20, 0);
        // A party of 0 passes the phone's checks, so the refusal has to come from the service.
        ConfirmRequestActivity confirm = review(venue, 0, time, time);
        tap(confirm, R.id.send_reservation_request_button);

        // The reply is an error: its message is shown, no request is opened and nothing is stored.
        assertNull(startedWithin(4000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        assertEquals(View.GONE, confirm.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(0, storedRequests());
    }

    @Test
    public void aSecondRequestForTheSameMealAsksToSeeThePendingOne() throws Exception {
        RequestJourneyTest.signIn();
        Venue venue = RequestJourneyTest.fetchVenue(RequestJourneyTest.VENUE_ID);
        Date time = RequestJourneyTest.tomorrowAt(venue, 20, 0);
        // Both requests fall on the day after tomorrow, 20:00 and then 20:30. The expected message
        // counts them as the same meal.
        time.addDays(1);
        tap(review(venue, 2, time, time), R.id.send_reservation_request_button);
        // The first request must be answered and stored before the second is sent. Otherwise there
        // would be no pending one to point to.
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(RequestJourneyTest.WAIT).getComponent().getClassName());

        Date later = RequestJourneyTest.tomorrowAt(venue, 20, 30);
        later.addDays(1);
        tap(review(venue, 2, later, later), R.id.send_reservation_request_button);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message names the first request's meal and day, not the second's.
        assertEquals("You already have a pending " + time.getMealNameString() + " request on "
                + time.getTodayTomorrowOrDayOfWeek(true) + ". Would you like to see it?", message);
        // Still one row: the second request was not stored.
        assertEquals(1, storedRequests());
    }

    @Test
    public void suspendedAccountGetsTheSuspensionScreen() throws Exception {
        // signIn returns the member id, which is used to flag that user on the backend.
        int member = RequestJourneyTest.signIn();
        Venue venue = RequestJourneyTest.fetchVenue(RequestJourneyTest.VENUE_ID);
        // The flag is set after sign-in, so the session on the phone is still valid and the
        // refusal comes from the service when the request is sent.
        StandInServer.request("POST", "/test/users/" + member, "{\"fraud\":true}");
        Date time = RequestJourneyTest.tomorrowAt(venue, 20, 0);
        ConfirmRequestActivity confirm = review(venue, 2, time, time);
        tap(confirm, R.id.send_reservation_request_button);

        Intent next = waitForStartedActivity(RequestJourneyTest.WAIT);
        assertEquals(SuspendedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, storedRequests());
    }
}
