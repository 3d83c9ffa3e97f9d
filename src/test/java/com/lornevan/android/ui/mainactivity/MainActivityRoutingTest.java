/*
 * Checks which page MainActivity shows for a given start. launched runs a launcher against a bare
 * activity and captures the intent it starts; page builds MainActivity from that intent, drains
 * the main looper and returns the fragment under "fragmentTag". The help test does this without
 * signing in. The drawer test signs in, finds the widget reservation's row in the drawer adapter,
 * clicks it, and checks that the booking page carries that row's booking reference.
 */
package com.lornevan.android.ui.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevan.android.R;

import com.lornevan.android.ui.about.AboutFragment;
import com.lornevan.android.ui.bookings.BookingsTesting;
import com.lornevan.android.ui.bookings.open.YoureConfirmedFragment;
import com.lornevan.android.ui.startup.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity shows the page its launcher asked for (the "hostActivity" extra): the help page for
 * launchHelp, also as a guest before any data is loaded; a drawer row opens its page, also the row
 * of a reservation made on a restaurant's widget.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRoutingTest {

    /** The intent a launcher starts, as started from another screen. */
    private static Intent launched(java.util.function.Consumer<Activity> launcher) {
        // A plain Activity set up by Robolectric acts as the caller. Its shadow records the
        // activity the launcher starts instead of running it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    private static Fragment page(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Fragment transactions are committed asynchronously; draining the looper ensures the
        // tagged fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    @Test
    public void launchHelpShowsTheHelpPage() {
        assertTrue(page(launched(MainActivity::launchHelp)) instanceof AboutFragment);
    }

    @Test
    public void theDrawersWidgetReservationOpensItsBookingPage() throws Exception {
        BookingsTesting.signedIn();
        final MainActivity main = ScreenDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A one-element array, because the lambda can only change an effectively final local; -1
        // means not yet found. The scan keeps the last matching row.
        final int[] row = {-1};
        ScreenDriver.waitUntil("the widget reservation in the drawer", BookingsTesting.WAIT, () -> {
            for (int i = 0; i < main.drawerAdapter.getCount(); i++) {
                DrawerItem item = main.drawerAdapter.getItemAt(i);
                // A Reservation row whose itemId is 0 is the row this test treats as the widget
                // reservation.
                if (item.type == DrawerAdapter.ItemType.Reservation && item.itemId == 0) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        String widgetBookingId = main.drawerAdapter.getItemAt(row[0]).bookingRef;
        ListView drawer = (ListView) main.findViewById(R.id.drawer_nav_list);
        // ListView positions count header views before the adapter rows, so the row index is
        // offset by the header count; for example, row 3 with one header is position 4.
        int position = row[0] + drawer.getHeaderViewsCount();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);

        ScreenDriver.waitUntil("the widget reservation's page", BookingsTesting.WAIT, () -> {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
            return page instanceof YoureConfirmedFragment && page.getView() != null
                    && ((TextView) page.getView().findViewById(R.id.venue_label)).getText().length() > 0;
        });
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
        // The opened page must carry the clicked row's bookingRef as its widgetBookingId argument.
        assertEquals(widgetBookingId, page.getArguments().getString("widgetBookingId"));
    }
}
