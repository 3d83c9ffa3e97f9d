/*
 * Walks the closed-booking screens under Robolectric, starting each test from a signed-in app and
 * the id of the stored closed booking. The first test goes from the history list to the receipt
 * and checks each receipt row against the invoice stored in Realm for that booking. The second
 * opens the thank-you screen directly, follows it to the rating screen, submits three star ratings
 * and a comment, then reads them back through the rating activity's booking repository. Screens
 * load asynchronously, so every check that depends on loaded data first polls with waitUntil under
 * the shared WAIT timeout.
 */
package com.lornevan.android.ui.bookings.closed;

import static com.lornevan.android.ui.bookings.BookingsTesting.WAIT;
import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.type;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.bookings.BookingsTesting;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.whinc.widget.ratingbar.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.Locale;

import io.realm.Realm;

/**
 * Closed bookings of the seeded user: the history, newest first, opening a receipt with the amounts
 * of the booking's invoice, and the thank-you screen leading to the rating, which the backend keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosedBookingsTest {
    /**
     * Signed-in activity returned by the fixture; used only as the context that starts the
     * closed-booking list.
     */
    private Activity main;
    /**
     * Id of the stored closed booking, looked up in setup so both tests compare the screens
     * against the same record.
     */
    private int bookingId;

    @Before
    public void signedInWithClosedBookings() throws Exception {
        main = BookingsTesting.signedIn();
        bookingId = BookingsTesting.storedBookingId("closed");
    }

    /**
     * Each receipt row is an included layout with its own text_secondary view. Looking up the row
     * first and then the view inside it picks that row's amount, not the first text_secondary in
     * the tree.
     */
    private static String rowAmount(View screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.text_secondary)).getText().toString();
    }

    @Test
    public void historyListsTheClosedBookingsAndTheReceiptShowsTheInvoiceAmounts() throws Exception {
        ClosedBookingListActivity.start(main);
        final ClosedBookingListActivity list = open(waitForStartedActivity(WAIT));
        final ClosedBookingEndlessListView view = (ClosedBookingEndlessListView) list.findViewById(R.id.bookings_list);
        // The list fills asynchronously, so its count is polled. Because the list is newest first,
        // position 0 is expected to hold the closed booking found in setup.
        waitUntil("two closed bookings, newest first", WAIT, () -> view.adapter3.getCount() == 2);
        assertEquals(bookingId, ((com.lornevan.android.ui.bookings.model.Booking) view.adapter3.getItem(0)).bookingId);

        android.widget.ListView rows = view.getWrappedList();
        // performItemClick needs a row view, so one is built from the wrapped ListView's own
        // adapter. This acts like a tap on the first row without a layout pass.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        final ClosedBookingDetailsActivity receipt = open(waitForStartedActivity(WAIT));
        // The receipt counts as loaded only when the progress wheel is hidden and the booking has
        // pricing. Reading the rows earlier would compare against empty text.
        waitUntil("the receipt", WAIT, () -> receipt.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE
                && receipt.booking.pricing != null);

        Realm realm = Realm.getDefaultInstance();
        // Expected amounts come from the Trip stored under the same bookingId, so the test follows
        // the stored data rather than fixed literals.
        com.lornevan.android.model.Trip invoice = realm.where(com.lornevan.android.model.Trip.class)
                .equalTo("bookingId", bookingId).findFirst();
        // US currency formatting, for example 42.5 becomes "$42.50". Each assertion holds only if
        // the receipt formats its amounts the same way.
        NumberFormat money = NumberFormat.getCurrencyInstance(Locale.US);
        View root = receipt.getWindow().getDecorView();
        assertEquals(money.format(invoice.getSubtotal()), rowAmount(root, R.id.subtotal));
        assertEquals(money.format(invoice.getTax()), rowAmount(root, R.id.tax));
        assertEquals(money.format(invoice.getTip()), rowAmount(root, R.id.tip));
        assertEquals(money.format(invoice.getTotal()), rowAmount(root, R.id.grand_total));
        // The payer's portion is expected to equal the full total.
        assertEquals(money.format(invoice.getTotal()), rowAmount(root, R.id.your_portion));
        // Ensures the stored invoice has a total above its subtotal, so a screen that put the
        // subtotal in the total row would fail.
        assertTrue(invoice.getTotal() > invoice.getSubtotal());
        // Closes the Realm instance opened above for this test.
        realm.close();
    }

    @Test
    public void thankYouLeadsToARatingTheBackendKeeps() throws Exception {
        // Opens the thank-you screen straight from an intent carrying only the bookingId extra,
        // skipping the app flow that would normally lead there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThankYouActivity.class);
        intent.putExtra("bookingId", bookingId);
        final ThankYouActivity thanks = open(intent);
        // The invoice label is filled after loading, so it is polled until non-empty before its
        // prefix is checked.
        waitUntil("the check total", WAIT, () -> ((TextView) thanks.findViewById(R.id.thank_you_invoice_label)).getText().length() > 0);
        assertTrue(((TextView) thanks.findViewById(R.id.thank_you_invoice_label)).getText().toString().startsWith("The check total is $"));

        tap(thanks, R.id.thank_you_rate_button);
        final RateVenueActivity rate = open(waitForStartedActivity(WAIT));
        // The rate button stays disabled until all three categories have a rating: it is still
        // disabled after food and service and becomes enabled only after ambience.
        assertFalse(rate.findViewById(R.id.rate_button).isEnabled());
        star(rate, R.id.include_food, 4);
        star(rate, R.id.include_service, 5);
        assertFalse(rate.findViewById(R.id.rate_button).isEnabled());
        star(rate, R.id.include_ambience, 3);
        assertTrue(rate.findViewById(R.id.rate_button).isEnabled());
        type(rate, R.id.comment_input, "Lovely evening");
        tap(rate, R.id.rate_button);

        // Submitting the rating is expected to start MainActivity.
        Intent home = waitForStartedActivity(WAIT);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The booking is read back through the activity's repository, and each stored rating must
        // match the star tapped for its category.
        com.lornevan.android.ui.bookings.model.Booking rated = rate.getBookingRepository().getBooking(bookingId);
        assertEquals(4, rated.foodRating);
        assertEquals(5, rated.serviceRating);
        assertEquals(3, rated.ambienceRating);
        assertEquals("Lovely evening", rated.comment);
    }

    /** Taps the n-th star of the rating bar inside an included row. */
    private static void star(RateVenueActivity rate, int row, int stars) {
        // Stars are the rating bar's children in order, so the n-th star is child n-1; for stars =
        // 4, child 3 is clicked and getCount must then report 4.
        RatingBar bar = (RatingBar) rate.findViewById(row).findViewById(R.id.rating_bar);
        bar.getChildAt(stars - 1).performClick();
        assertEquals(stars, bar.getCount());
    }
}
