/*
 * Exercises the confirmed-booking page of the stored open booking. Setup signs in, looks up the
 * booking's id and calls noBookingWaitsForARating before any page opens. openBooking starts
 * MainActivity through launchBooking and polls until the page's fragment is filled and not
 * loading. Taps go through tapIn, which advances the main looper before the click and drains it
 * afterwards. Outcomes are read from the started intents, dialog fragments, Realm, the content
 * resolver's recorded inserts, or the page's own booking object.
 */
package com.lornevan.android.ui.bookings.open;

import static com.lornevan.android.ui.bookings.BookingsTesting.WAIT;
import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.popupdialogs.CancelGoDialogFragment;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.bookings.BookingsTesting;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.flow.ConfirmRequestActivity;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import io.realm.Realm;

/**
 * An open booking made in the app, on its confirmed-booking page: it shows the venue, party and
 * time, and again when the backend pushes a change of the booking; invite shares them; add to calendar makes a one-hour event at the booking's time; the cancel button shows the venue's cancellation policy and cancels the booking; the menu
 * row opens the menu in the web page screen; change takes a new party size through a new slot.
 */
@RunWith(RobolectricTestRunner.class)
public class YoureConfirmedTest {
    private Activity main;
    private int bookingId;

    @Before
    public void signedInWithABooking() throws Exception {
        main = BookingsTesting.signedIn();
        bookingId = BookingsTesting.storedBookingId("open");
        BookingsTesting.noBookingWaitsForARating();
    }

    /** Opens the booking's page as the drawer does, and waits until it is filled. */
    private YoureConfirmedFragment openBooking() throws Exception {
        // launchBooking only starts an intent from main; that started intent is then opened as the
        // hosting MainActivity.
        MainActivity.launchBooking(main, bookingId);
        Intent next = waitForStartedActivity(WAIT);
        final MainActivity host = open(next);
        // The page is ready only when the fragment under "fragmentTag" is a YoureConfirmedFragment
        // with a view, a non-empty venue label, and no load in progress. Reading page.booking
        // before then could find it unfilled.
        waitUntil("the booking page", WAIT, () -> {
            Object page = host.getSupportFragmentManager().findFragmentByTag("fragmentTag");
            return page instanceof YoureConfirmedFragment && ((YoureConfirmedFragment) page).getView() != null
                    && ((TextView) ((YoureConfirmedFragment) page).getView().findViewById(R.id.venue_label)).getText().length() > 0
                    && !((YoureConfirmedFragment) page).isLoading();
        });
        // The lambda cannot hand its local back, so the fragment is looked up again once the wait
        // has passed.
        return (YoureConfirmedFragment) host.getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    private static void tapIn(View root, int id) {
        // Advances the main looper clock by one second so that delayed work already posted has run
        // before the click. The idle() after the click runs whatever the click itself posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheVenuePartyAndTime() throws Exception {
        YoureConfirmedFragment page = openBooking();
        View root = page.getView();

        assertEquals("Osteria Lucia", ((TextView) root.findViewById(R.id.venue_label)).getText().toString());
        String when = ((TextView) root.findViewById(R.id.people_time_label)).getText().toString();
        // The spaces around "2" make this a word match for the party size. The time suffix is
        // compared with the booking's own formatting rather than a literal, so the check does not
        // depend on the clock or time zone.
        assertTrue(when, when.contains(" for 2 "));
        assertTrue(when, when.endsWith(page.booking.date.getTimeStringToDate(true)));
        // The address view may hold several lines; only the first is compared with the venue's
        // address.
        assertEquals(page.booking.venue.address, ((TextView) root.findViewById(R.id.venue_address).findViewById(R.id.text)).getText().toString().split("\n")[0]);
    }

    /** Invite shares the party, venue and time; a time in the noon hour reads 12, not 0. */
    @Test
    public void inviteSharesTheBookingsTime() throws Exception {
        YoureConfirmedFragment page = openBooking();
        // Changes the booking's calendar in place, so the invite formats 12:30. The expected
        // "12:30 PM" catches a 12-hour format that would print the noon hour as 0.
        page.booking.date.getCalendar().set(Calendar.HOUR_OF_DAY, 12);
        page.booking.date.getCalendar().set(Calendar.MINUTE, 30);
        tapIn(page.getView(), R.id.invite_friends);
        // The started intent wraps the share intent, which is carried in EXTRA_INTENT; the text is
        // read from that inner intent.
        Intent share = waitForStartedActivity(WAIT).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Our reservation is confirmed for 2 people at Osteria Lucia at 12:30 PM "));
    }

    @Test
    public void cancelShowsTheVenuesPolicyAndCancels() throws Exception {
        final YoureConfirmedFragment page = openBooking();
        tapIn(page.getView(), R.id.cancel_button);
        // The cancel dialog fragment is added asynchronously, so it is polled by tag before its
        // views are read.
        waitUntil("the cancel dialog", WAIT, () -> page.getFragmentManager().findFragmentByTag("cancellationDialog") != null);
        CancelGoDialogFragment dialog = (CancelGoDialogFragment) page.getFragmentManager().findFragmentByTag("cancellationDialog");
        View box = dialog.getView();
        assertEquals(page.getString(R.string.youre_confirmed_cancellation_title), ((TextView) box.findViewById(R.id.title)).getText().toString());
        assertEquals(page.booking.venue.cancellationPolicy, ((TextView) box.findViewById(R.id.message)).getText().toString());

        tapIn(box, R.id.go_button);
        // Success is judged from storage, not the screen: the stored status must become exactly
        // "canceled".
        waitUntil("the cancelled booking", WAIT, () -> "canceled".equals(BookingsTesting.storedStatus(bookingId)));
    }

    @Test
    public void menuRowOpensTheWebPageScreen() throws Exception {
        YoureConfirmedFragment page = openBooking();
        tapIn(page.getView(), R.id.venue_menu);

        Intent web = waitForStartedActivity(WAIT);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives the venue's menu address as its "url" extra, titles itself with
        // the venue name and loads that same address.
        assertEquals(page.booking.venue.menu, web.getStringExtra("url"));
        WebViewActivity screen = open(web);
        assertEquals("Osteria Lucia", screen.getTitle().toString());
        WebView view = (WebView) screen.findViewById(R.id.web_view);
        assertNotNull(view);
        assertEquals(page.booking.venue.menu, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void changeTakesANewPartySize() throws Exception {
        YoureConfirmedFragment page = openBooking();
        tapIn(page.getView(), R.id.change_button);
        // The venue has a cancellation policy: it is shown before the change screen opens.
        CancelGoDialogFragment policy = (CancelGoDialogFragment) page.getFragmentManager().findFragmentByTag("cancellationDialog");
        // Accepting the policy dialog is what lets the change screen start.
        tapIn(policy.getView(), R.id.go_button);

        Intent next = waitForStartedActivity(WAIT);
        assertEquals(EditBookingActivity.class.getName(), next.getComponent().getClassName());
        final EditBookingActivity edit = open(next);
        NumberPicker party = (NumberPicker) edit.findViewById(R.id.numberPickerParty);
        // setValue does not notify the listener, so onValueChange is called by hand, going from
        // the booking's party of 2 to 4.
        party.setValue(4);
        shadowOf(party).getOnValueChangeListener().onValueChange(party, 2, 4);
        ScreenDriver.tap(edit, R.id.slot_search_button);

        final android.support.v7.widget.RecyclerView strip = (android.support.v7.widget.RecyclerView) edit.findViewById(R.id.venue_slot_times);
        // Waits until the strip has at least two slots and its progress wheel is hidden, so the
        // search has finished.
        waitUntil("the slots", WAIT, () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 1
                && edit.findViewById(R.id.venue_slot_progress_wheel).getVisibility() != View.VISIBLE);
        // Robolectric does not lay views out by itself; measuring and laying the strip out at 4000
        // by 200 binds child views for the slots so they can be scanned. Slots that fall beyond
        // that width get no child.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        View free = null;
        // Takes the first child whose slot is of type Normal and skips all other types. If none is
        // found, free stays null and the assertion below fails.
        for (int i = 0; i < strip.getChildCount() && free == null; i++) {
            View button = strip.getChildAt(i).findViewById(R.id.slotButton);
            if (((SlotItem) button.getTag()).type == SlotItem.SlotType.Normal) {
                free = button;
            }
        }
        assertNotNull(free);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        free.performClick();
        ScreenDriver.idle();

        Intent review = waitForStartedActivity(WAIT);
        assertEquals(ConfirmRequestActivity.class.getName(), review.getComponent().getClassName());
        // The review screen must receive the new party size 4, not the booking's old size.
        assertEquals(4, review.getIntExtra("people", -1));
        ConfirmRequestActivity confirm = open(review);
        ScreenDriver.tap(confirm, R.id.send_reservation_request_button);
        // Each poll opens and closes its own Realm and reads the stored Booking by id. The wait
        // ends once its guest count is 4.
        waitUntil("the booking for 4", WAIT, () -> {
            Realm realm = Realm.getDefaultInstance();
            com.lornevan.android.model.Booking stored = realm.where(com.lornevan.android.model.Booking.class)
                    .equalTo("id", bookingId).findFirst();
            boolean changed = stored != null && stored.getGuests() == 4;
            realm.close();
            return changed;
        });
    }

    @Test
    public void addToCalendarMakesAOneHourEventAtTheBookingsTime() throws Exception {
        // Grants calendar write permission before the page opens, so the add-to-calendar path is
        // able to insert the event.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        YoureConfirmedFragment page = openBooking();
        // Start time captured before the tap, to compare with the event's DTSTART.
        long start = page.booking.date.getCalendar().getTimeInMillis();
        tapIn(page.getView(), R.id.add_to_calender);
        // Adding to the calendar first shows a confirmation AlertDialog; its positive button is
        // what triggers the insert.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenDriver.idle();

        // The first insert recorded by the shadow content resolver is taken as the event. Its end
        // must be start + 3600000 ms, which is one hour.
        ContentValues event = shadowOf(page.getActivity().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(start, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(start + 3600000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertTrue(event.getAsString(CalendarContract.Events.TITLE), event.getAsString(CalendarContract.Events.TITLE).endsWith(" at Osteria Lucia"));
        // The booking itself keeps its time, so a second tap makes the same event.
        assertEquals(start, page.booking.date.getCalendar().getTimeInMillis());
    }

    @Test
    public void aPushedChangeOfTheBookingRefreshesThePage() throws Exception {
        final YoureConfirmedFragment page = openBooking();
        StandInServer.request("POST", "/test/push", "{\"email\":\"jane@example.com\",\"event\":\"booking\",\"verb\":\"updated\",\"id\":"
                + bookingId + ",\"data\":{\"id\":" + bookingId + ",\"guests\":6}}");

        waitUntil("the party of 6", WAIT, () -> ((TextView) page.getView().findViewById(R.id.people_time_label)).getText().toString().contains(" for 6 "));
        // Both the label and the page's booking model must show the new party size.
        assertEquals(6, page.booking.partySize);
    }
}
