package com.lornevan.android.ui.bookings.closed;

import static com.lornevan.android.ui.bookings.BookingsTesting.WAIT;
import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lornevan.android.R;
import com.lornevan.android.ui.bookings.BookingsTesting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The history of past bookings: the seeded user's closed bookings, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosedBookingHistoryTest {
    private Activity main;
    private int bookingId;

    @Before
    public void signedInWithClosedBookings() throws Exception {
        main = BookingsTesting.signedIn();
        bookingId = BookingsTesting.storedBookingId("closed");
    }

    @Test
    public void historyListsTheClosedBookings() throws Exception {
        ClosedBookingListActivity.start(main);
        final ClosedBookingListActivity list = open(waitForStartedActivity(WAIT));
        final ClosedBookingEndlessListView view = (ClosedBookingEndlessListView) list.findViewById(R.id.bookings_list);

        waitUntil("two closed bookings", WAIT, () -> view.adapter3.getCount() == 2);
        assertEquals(bookingId, ((com.lornevan.android.ui.bookings.model.Booking) view.adapter3.getItem(0)).bookingId);
    }
}
