/*
 * Builds bookings in the default Realm from JSON strings, wraps each one in the screen's Booking
 * class, inflates the receipt summary layout and lets BookingDetailsBinder fill it, then reads the
 * texts back by row id and part id. setUp must run first: it supplies a themed context for
 * inflation, initializes Realm and sets the account id that the JSON's user and invoice sample
 * reuse. Each test stores under its own booking id, since createOrUpdate overwrites a booking
 * whose id is already stored.
 */
package com.lornevan.android.ui.bookings.closed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.ui.bookings.model.Booking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/**
 * The receipt rules: the amounts of the invoice land on their rows (subtotal, tax, tip, grand total,
 * credit, the card share), the tip and bid percentages are rounded to whole percents, and the booking
 * status strings map to Booking.Status.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingReceiptRulesTest {
    /**
     * Used as AccountManager's account id, the booking user's id and the invoice sample's
     * sampleCount; the three must stay equal.
     */
    private static final int ACCOUNT = 4242;

    private Context context;

    @Before
    public void setUp() {
        // The theme wrapper lets themed attributes in the receipt layout resolve when it is
        // inflated.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Realm.getDefaultInstance in stored needs this init to have run.
        Realm.init(RuntimeEnvironment.getApplication());
        AccountManager.getInstance().accountId = ACCOUNT;
    }

    private static Booking stored(int id, String status, double tipRate, double rating, String payment) {
        String venue = "{\"id\":77,\"name\":\"Chez Lorne\",\"street\":\"1 Main St\",\"address\":\"1 Main St\","
                + "\"city\":\"New York\",\"state\":\"NY\",\"postalCode\":\"10001\",\"timeZone\":\"America/New_York\"}";
        // When payment is null the key is left out entirely, which gives a booking without an
        // invoice.
        String json = "{\"id\":" + id + ",\"datetime\":\"2026-03-06T00:30:00.000Z\",\"guests\":4,\"status\":\"" + status
                + "\",\"user\":{\"id\":" + ACCOUNT + ",\"firstName\":\"Jane\",\"lastName\":\"Doe\",\"email\":\"jane@example.com\"}"
                + ",\"tipRate\":" + tipRate + ",\"rating\":" + rating + ",\"venue\":" + venue
                + (payment == null ? "" : ",\"payment\":" + payment) + "}";
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        com.lornevan.android.model.Booking booking =
                realm.createOrUpdateObjectFromJson(com.lornevan.android.model.Booking.class, json);
        realm.commitTransaction();
        // The wrapper is built from the managed object just committed, so it reflects the stored
        // values.
        return new Booking(booking);
    }

    private static String invoice(int bookingId, double subtotal, double tax, double tip, double discount, double total, double card) {
        // The pricing id is derived from the booking id (901 gives 1901); fee rate, deposit and
        // service fee are fixed, and a single "card" sample carries the card share.
        return "{\"pricingId\":" + (bookingId + 1000) + ",\"bookingId\":" + bookingId + ",\"subtotal\":" + subtotal
                + ",\"tax\":" + tax + ",\"feeRate\":8.875,\"tip\":" + tip + ",\"discount\":" + discount
                + ",\"deposit\":0,\"serviceFee\":5,\"total\":" + total
                + ",\"samples\":[{\"sampleIndex\":0,\"sampleLabel\":\"card\",\"sampleValue\":" + card
                + ",\"sampleCount\":" + ACCOUNT + "}],\"laps\":[]}";
    }

    private View bind(Booking booking, int split) {
        View receipt = LayoutInflater.from(context).inflate(R.layout.fragment_receipt_summary, null);
        // split is 0 for a check the user paid alone and 1 for one split with others, as the tests
        // below show.
        BookingDetailsBinder.bind(context, receipt, booking, split);
        return receipt;
    }

    private static String text(View receipt, int row, int part) {
        return ((TextView) receipt.findViewById(row).findViewById(part)).getText().toString();
    }

    @Test
    public void invoiceAmountsLandOnTheirRows() {
        // Amounts add up: 100 + 8.88 + 21.78 − 10 = 120.66, and the card share equals the total.
        View receipt = bind(stored(901, "closed", 0.2, 1.0, invoice(901, 100, 8.88, 21.78, 10, 120.66, 120.66)), 0);

        assertEquals("$100.00", text(receipt, R.id.subtotal, R.id.text_secondary));
        assertEquals("$21.78", text(receipt, R.id.tip, R.id.text_secondary));
        assertEquals("$120.66", text(receipt, R.id.grand_total, R.id.text_secondary));
        assertEquals("for your party of 4", text(receipt, R.id.grand_total, R.id.text_subtitle));
        assertEquals("-$10.00", text(receipt, R.id.discount, R.id.text_secondary));
        assertEquals("Your total", text(receipt, R.id.your_portion, R.id.text));
        assertEquals("$120.66", text(receipt, R.id.your_portion, R.id.text_secondary));
        // With rating 1.0 and split 0, the bid row and the split line stay hidden.
        assertEquals(View.GONE, receipt.findViewById(R.id.overage).getVisibility());
        assertEquals(View.GONE, receipt.findViewById(R.id.booking_guests).getVisibility());
    }

    @Test
    public void tipAndBidPercentagesAreRoundedToWholePercents() {
        // 100 + 8.88 + 31.58 = 140.46, of which the card pays half (70.23); a tip rate of 0.29
        // shows 29%, and rating 1.05 is expected to show as a 5% bid.
        View receipt = bind(stored(902, "closed", 0.29, 1.05, invoice(902, 100, 8.88, 31.58, 0, 140.46, 70.23)), 1);

        assertEquals("Tip (29%)", text(receipt, R.id.tip, R.id.text));
        assertEquals("Bid (5%)", text(receipt, R.id.overage, R.id.text));
        // The concierge row reads Waived even though the invoice carries serviceFee 5.
        assertEquals("Waived", text(receipt, R.id.concierge, R.id.text_secondary));
        assertEquals("Your portion", text(receipt, R.id.your_portion, R.id.text));
        assertEquals("Check was split with 2 guests", text(receipt, R.id.booking_guests, R.id.text));
    }

    @Test
    public void withoutAnInvoiceNoAmountIsShown() {
        View receipt = bind(stored(903, "closed", 0.2, 1.0, null), 0);

        assertEquals(View.GONE, receipt.findViewById(R.id.subtotal).getVisibility());
        assertEquals(View.GONE, receipt.findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, receipt.findViewById(R.id.grand_total).getVisibility());
        assertEquals(View.GONE, receipt.findViewById(R.id.your_portion).getVisibility());
    }

    @Test
    public void statusStringsMapToBookingStatus() {
        // Only the status string varies; "pending" is not one of the known strings, so it maps to
        // UNKNOWN.
        assertEquals(Booking.Status.OPEN, stored(911, "open", 0.2, 1.0, null).getStatus());
        assertEquals(Booking.Status.CLOSED, stored(912, "closed", 0.2, 1.0, null).getStatus());
        assertEquals(Booking.Status.NO_SHOW, stored(913, "noshow", 0.2, 1.0, null).getStatus());
        assertEquals(Booking.Status.CANCELED, stored(914, "canceled", 0.2, 1.0, null).getStatus());
        assertEquals(Booking.Status.UNKNOWN, stored(915, "pending", 0.2, 1.0, null).getStatus());
    }
}
