package com.lornevan.android.ui.bookings;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.type;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.ScreenDriver;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import io.realm.Realm;

/**
 * Steps the booking tests share: a fresh backend, the seeded user signed in through the login
 * screen, and the ids of the bookings the app has stored for that user.
 */
public final class BookingsTesting {
    public static final long WAIT = ScreenDriver.WAIT;

    private BookingsTesting() {
    }

    /**
     * The seeded user (jane@example.com) signed in through the login screen on a fresh install
     * against a fresh backend, then the app started again from the launcher, which connects with
     * that session and starts the main screen; returns the launcher screen.
     */
    public static Activity signedIn() throws Exception {
        StandInServer.ensureRunning();
        StandInServer.reset();
        ScreenDriver.clearAppData();
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.email, "jane@example.com");
        type(login, R.id.password, "secret123");
        tap(login, R.id.login_button);
        Intent next = waitForStartedActivity(WAIT);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The app started again: the launcher resumes the session and connects the socket.
        Context context = RuntimeEnvironment.getApplication();
        Activity launcher = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Intent main = waitForStartedActivity(WAIT);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return launcher;
    }

    /**
     * A guest in the app: a fresh install (location allowed) started from the launcher, which
     * connects to the backend and starts the venue list; returns the main screen's intent.
     */
    public static Intent guestInTheApp() throws Exception {
        StandInServer.ensureRunning();
        StandInServer.reset();
        ScreenDriver.clearAppData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppPreferences.getInstance().setGotoVenueList();
        Context context = RuntimeEnvironment.getApplication();
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Intent next = waitForStartedActivity(WAIT);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The id of the first stored booking with that status, once the app has synced it. */
    public static int storedBookingId(final String status) throws Exception {
        final int[] id = new int[1];
        waitUntil("a stored " + status + " booking", WAIT, () -> {
            Realm realm = Realm.getDefaultInstance();
            com.lornevan.android.model.Booking booking = realm.where(com.lornevan.android.model.Booking.class)
                    .equalTo("status", status).findFirst();
            id[0] = booking == null ? 0 : booking.getId();
            realm.close();
            return id[0] > 0;
        });
        return id[0];
    }

    /** The status the app has stored for a booking. */
    public static String storedStatus(int bookingId) {
        Realm realm = Realm.getDefaultInstance();
        com.lornevan.android.model.Booking booking = realm.where(com.lornevan.android.model.Booking.class)
                .equalTo("id", bookingId).findFirst();
        String status = booking == null ? null : booking.getStatus();
        realm.close();
        return status;
    }

    /**
     * Turns the user's closed bookings into no-shows on the backend (test route), so no booking
     * waits for a rating: the main screen then opens the page it is asked for instead of the
     * thank-you screen of the last unrated booking.
     */
    public static void noBookingWaitsForARating() throws Exception {
        final java.util.List<Integer> closed = new java.util.ArrayList<>();
        // The closed bookings come with the sync after sign-in; give them a moment to arrive.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && storedStatusCount("closed") == 0) {
            ScreenDriver.idle();
            Thread.sleep(50);
        }
        Realm realm = Realm.getDefaultInstance();
        for (com.lornevan.android.model.Booking booking : realm.where(com.lornevan.android.model.Booking.class)
                .equalTo("status", "closed").findAll()) {
            closed.add(booking.getId());
        }
        realm.close();
        for (int id : closed) {
            StandInServer.request("POST", "/test/bookings/" + id + "/status", "{\"status\":\"noshow\"}");
        }
        waitUntil("no closed booking", WAIT, () -> {
            Realm r = Realm.getDefaultInstance();
            boolean none = r.where(com.lornevan.android.model.Booking.class).equalTo("status", "closed").findFirst() == null;
            r.close();
            return none;
        });
    }

    private static int storedStatusCount(String status) {
        Realm realm = Realm.getDefaultInstance();
        int count = realm.where(com.lornevan.android.model.Booking.class).equalTo("status", status).findAll().size();
        realm.close();
        return count;
    }
}
