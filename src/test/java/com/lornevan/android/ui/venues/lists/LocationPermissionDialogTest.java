/*
 * Starts the app from its launcher intent, after clearing its data and setting the venue-list
 * preference, and follows the started activity into MainActivity. There the permission explanation
 * and the venue browser fragment are found by their tags. The test presses the dialog's decline
 * button and waits for the list to load. It then checks that an answer time was stored and that
 * the search centre is the active metro's.
 */
package com.lornevan.android.ui.venues.lists;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Without the location permission the venue browser first explains why it asks; "Not now" loads
 * the venues around the metro centre and keeps the day of the answer (asked again after 30 days).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionDialogTest {
    private static final long WAIT = ScreenDriver.WAIT;

    private static MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent opens a first activity, which starts another; that second started
        // intent is opened and returned as MainActivity.
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return open(waitForStartedActivity(WAIT));
    }

    @Test
    public void notNowLoadsTheVenuesAndIsRemembered() throws Exception {
        // The server is made ready and app data cleared first, and the venue-list preference is
        // set afterwards, so it is present when the app starts.
        ScreenDriver.ensureServer();
        ScreenDriver.clearAppData();
        AppPreferences.getInstance().setGotoVenueList();
        MainActivity main = start();

        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_permission_dialog");
        assertNotNull("the permission explanation is shown", dialog);
        final VenueListMapFragment browser = (VenueListMapFragment) main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
        // Before any answer to the dialog, the browser has loaded no venues.
        assertTrue(browser.venues.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        dialog.getDialog().findViewById(R.id.nevermind_button).performClick();
        // Waits for the adapter, at least one row and a hidden progress wheel, so the list must
        // load even though location was declined.
        waitUntil("the venue list", WAIT, () -> browser.venueListFragment.adapter != null
                && browser.venueListFragment.adapter.getCount() > 0 && browser.progressWheel.getVisibility() != View.VISIBLE);
        // Any non-empty value passes; the check is only that the answer was recorded under
        // savedLocationAsking.
        assertFalse(AppPreferences.getInstance().prefs.getString("savedLocationAsking", "").isEmpty());
        // With no location, the filter's latitude must equal the active metro's to within 1e-4
        // degrees.
        assertEquals(AppPreferences.getInstance().getActiveMetro(browser.getBookingRepository()).latitude,
                browser.filterController.latitude, 1e-4);
    }
}
