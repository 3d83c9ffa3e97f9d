/*
 * Drives the venue details screen in Robolectric, opening it with an intent shaped like the venue
 * list's and waiting through ScreenDriver until the loaded venue and the slot strip are ready.
 * openVenue builds and opens the screen. shownSlots forces the slot strip to lay out and reads its
 * visible children back as SlotItem tags. hasFreeSlotAt and tapFreeSlot then pick Normal slots by
 * hour and minute. Each test starts from BookingsTesting.guestInTheApp() and follows the started
 * intents on to the gallery, map, confirmation, sign-up and waitlist screens.
 */
package com.lornevan.android.ui.venues.details;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.VenueDetailRow;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.lornevan.android.ui.bookings.BookingsTesting;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.flow.AdjustRequestTimeActivity;
import com.lornevan.android.ui.requests.flow.ConfirmRequestActivity;
import com.lornevan.android.ui.requests.flow.RequestFlow;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.venues.model.VenueSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The venue screen against the stand-in backend: it shows the venue's details, opens its gallery and
 * its week of hours, and lists the free slots around the searched time for the searched party,
 * again after the party and time change; its address opens the venue on a map; a free slot books at once and is then gone, and a guest who
 * picks one is sent to sign up; the waitlist slot at a time without a table asks first, then opens
 * the waitlist request; a venue that takes requests only offers a request for a party up to its limit.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueDetailsTest {
    /**
     * One timeout, taken from ScreenDriver, is used for every waitUntil and waitForStartedActivity
     * in this class.
     */
    static final long WAIT = ScreenDriver.WAIT;
    /** A New York venue with slots (restaurant "rfr-11"), images, hours and links. */
    static final int VENUE_ID = 11;
    /**
     * Search times are built on a calendar in this zone, so the hour and minute given to
     * tomorrowAt are clock times in New York.
     */
    static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

    /**
     * Runs before each test, so every test starts as a guest; a test that needs an account calls
     * BookingsTesting.signedIn() itself.
     */
    @Before
    public void guest() throws Exception {
        BookingsTesting.guestInTheApp();
    }

    /**
     * Takes the current moment on a New York calendar, moves it one day ahead and sets the clock
     * time, so tomorrowAt(19, 0) is 7:00 PM on the next New York day.
     */
    static Date tomorrowAt(int hour, int minute) {
        Date date = new Date(Calendar.getInstance(NEW_YORK));
        date.addDays(1);
        date.setTime(hour, minute);
        return date;
    }

    /** Opens the venue screen as the venue list does, for a party at a time, and waits for the venue. */
    static VenueDetailsActivity openVenue(int people, Date time) throws Exception {
        return openVenue(VENUE_ID, people, time);
    }

    /**
     * Packs the extras the screen reads: the venue id, the screen it came from, the party size and
     * the start time as an ISO 8601 string. It returns once screen.venue is set, so callers can
     * read venue fields at once, though the slot strip may still be loading.
     */
    static VenueDetailsActivity openVenue(int venueId, int people, Date time) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenueDetailsActivity.class);
        intent.putExtra("venueID", venueId);
        intent.putExtra("previousScreen", "venue_list");
        intent.putExtra("people", people);
        intent.putExtra("startTime", time.getISO8601Format());
        final VenueDetailsActivity screen = open(intent);
        waitUntil("the venue", WAIT, () -> screen.venue != null);
        return screen;
    }

    /** The slot items the strip shows now, once it has loaded. */
    static List<SlotItem> shownSlots(final VenueDetailsActivity screen) throws Exception {
        // The wait needs the progress wheel hidden and at least one item in the adapter before any
        // child is read.
        final RecyclerView strip = (RecyclerView) screen.findViewById(R.id.venue_slot_times);
        waitUntil("the slots", WAIT, () -> screen.findViewById(R.id.venue_slot_progress_wheel).getVisibility() != View.VISIBLE
                && strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0);
        // An explicit measure and layout at a fixed 4000 by 200 pixels makes the RecyclerView
        // create its children now. Only children that fit in that width are read, so the result is
        // the laid-out items, not the whole adapter.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        List<SlotItem> items = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each slot button carries its SlotItem as its tag, which is how type and time are
            // read back without going through the adapter.
            items.add((SlotItem) strip.getChildAt(i).findViewById(R.id.slotButton).getTag());
        }
        return items;
    }

    @Test
    public void showsTheVenuesDetails() throws Exception {
        VenueDetailsActivity screen = openVenue(2, tomorrowAt(19, 0));

        assertEquals(screen.venue.name, ((TextView) screen.findViewById(R.id.venue_label)).getText().toString());
        String address = ((VenueDetailRow) screen.findViewById(R.id.venue_address)).getText().toString();
        // The address and hours rows may add text after their value, so only the start of each is
        // compared; the hours row must begin with today's line.
        assertTrue(address, address.startsWith(screen.venue.address));
        String hours = ((VenueDetailRow) screen.findViewById(R.id.venue_hours)).getText().toString();
        assertTrue(hours, hours.startsWith("Today: "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.venue_menu).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.venue_cancel_policy).getVisibility());
        assertEquals("Party of 2", ((TextView) screen.findViewById(R.id.party_of)).getText().toString());
    }

    @Test
    public void opensTheGalleryAndTheHours() throws Exception {
        VenueDetailsActivity screen = openVenue(2, tomorrowAt(19, 0));

        // Tapping the image must start the gallery for the same venue id. The started intent is
        // then opened itself to check that the pager has one page per venue image and that the
        // title counts from 1.
        tap(screen, R.id.venue_image);
        Intent gallery = waitForStartedActivity(WAIT);
        assertEquals(GalleryFullScreenActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(VENUE_ID, gallery.getIntExtra("venueID", -1));
        Activity pages = open(gallery);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        assertEquals(screen.venue.images.size(), pager.getAdapter().getCount());
        assertEquals("1 of " + screen.venue.images.size(), pages.getTitle().toString());

        // A second screen is opened for the hours check. The dialog is found by its fragment tag,
        // and its list must hold one row per weekday, seven in all.
        VenueDetailsActivity again = openVenue(2, tomorrowAt(19, 0));
        tap(again, R.id.venue_hours);
        DialogFragment hours = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("hoursDialog");
        assertNotNull(hours);
        ListView days = (ListView) hours.getView().findViewById(R.id.list_view);
        assertEquals(7, days.getAdapter().getCount());
    }

    @Test
    public void listsTheSlotsForThePartyAndTime() throws Exception {
        VenueDetailsActivity screen = openVenue(2, tomorrowAt(19, 0));
        List<SlotItem> slots = shownSlots(screen);
        // The searched 7 PM must itself be listed as a Normal, bookable slot.
        assertTrue(slots.toString(), hasFreeSlotAt(slots, 19, 0));

        // The party / time screen stores its choice in the search and returns code 12.
        VenueSearch.getInstance().setSearchDate(4, tomorrowAt(20, 30));
        // onActivityResult is called directly with an empty intent, so the party of 4 and the 8:30
        // PM time can only come from VenueSearch.
        screen.onActivityResult(12, Activity.RESULT_OK, new Intent());
        // Idling lets the reload started by the result run before the label and the strip are read
        // again.
        ScreenDriver.idle();
        assertEquals("Party of 4", ((TextView) screen.findViewById(R.id.party_of)).getText().toString());
        List<SlotItem> later = shownSlots(screen);
        assertTrue(later.toString(), hasFreeSlotAt(later, 20, 30));
    }

    @Test
    public void aRequestOnlyVenueTakesPartiesUpToItsLimit() throws Exception {
        // Casa Verde (venue 14) takes requests only, for parties of up to 12.
        List<SlotItem> six = shownSlots(openVenue(14, 6, tomorrowAt(19, 0)));
        // The middle item of the strip is taken at index size / 2 (for example, 5 items give index
        // 2), and it must be a Request slot.
        assertEquals(six.toString(), SlotItem.SlotType.Request, six.get(six.size() / 2).type);
        // A party of 14 is over the venue's limit, so the strip's first item is the too-large
        // notice instead of a time.
        List<SlotItem> fourteen = shownSlots(openVenue(14, 14, tomorrowAt(19, 0)));
        assertEquals(SlotItem.SlotType.TextPartySizeTooLarge, fourteen.get(0).type);
    }

    /**
     * A linear scan over the read-back items that counts only Normal slots, so a waitlist or
     * request item at the same time does not match. An empty list gives false.
     */
    static boolean hasFreeSlotAt(List<SlotItem> slots, int hour, int minute) {
        for (SlotItem slot : slots) {
            if (slot.type == SlotItem.SlotType.Normal && slot.getDate().getHour() == hour && slot.getDate().getMinute() == minute) {
                return true;
            }
        }
        return false;
    }

    /** Taps the strip's free slot at that time, as a person does. */
    static void tapFreeSlot(VenueDetailsActivity screen, int hour, int minute) {
        // Only the children laid out by an earlier shownSlots call are searched, so shownSlots
        // must run first. With no match it throws with the time unpadded, for example "no free
        // slot at 16:0".
        RecyclerView strip = (RecyclerView) screen.findViewById(R.id.venue_slot_times);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View button = strip.getChildAt(i).findViewById(R.id.slotButton);
            SlotItem slot = (SlotItem) button.getTag();
            if (slot.type == SlotItem.SlotType.Normal && slot.getDate().getHour() == hour && slot.getDate().getMinute() == minute) {
                // The main looper clock is moved a second ahead before each click in these tests,
                // and idle then runs whatever the click posted.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                button.performClick();
                ScreenDriver.idle();
                return;
            }
        }
        throw new AssertionError("no free slot at " + hour + ":" + minute);
    }

    @Test
    public void aFreeSlotBooksAtOnceAndIsThenGone() throws Exception {
        // This test needs an account, because a guest who sends from the confirmation screen goes
        // to sign-up instead, as the guest test shows.
        BookingsTesting.signedIn();
        // 4 PM tomorrow is a one-table slot of this venue.
        VenueDetailsActivity screen = openVenue(2, tomorrowAt(16, 0));
        assertTrue(hasFreeSlotAt(shownSlots(screen), 16, 0));
        tapFreeSlot(screen, 16, 0);

        // The free slot leads first to the confirmation screen. Sending from there must start
        // MainActivity with hostActivity 3.
        Intent review = waitForStartedActivity(WAIT);
        assertEquals(ConfirmRequestActivity.class.getName(), review.getComponent().getClassName());
        ConfirmRequestActivity confirm = open(review);
        tap(confirm, R.id.send_reservation_request_button);

        Intent booked = waitForStartedActivity(WAIT);
        assertEquals(MainActivity.class.getName(), booked.getComponent().getClassName());
        assertEquals(3, booked.getIntExtra("hostActivity", -1));

        // A fresh search for the same time must no longer list 4 PM as free, because the booking
        // used the slot's only table.
        VenueDetailsActivity again = openVenue(2, tomorrowAt(16, 0));
        assertTrue(!hasFreeSlotAt(shownSlots(again), 16, 0));
    }

    @Test
    public void aGuestWhoPicksASlotIsSentToSignUp() throws Exception {
        VenueDetailsActivity screen = openVenue(2, tomorrowAt(19, 0));
        // Called only for its effect: it waits for the strip and lays it out, so that tapFreeSlot
        // has children to search.
        shownSlots(screen);
        tapFreeSlot(screen, 19, 0);

        // A guest still reaches the confirmation screen; only sending from it leads to
        // CreateAccountActivity.
        ConfirmRequestActivity confirm = open(waitForStartedActivity(WAIT));
        tap(confirm, R.id.send_reservation_request_button);
        Intent next = waitForStartedActivity(WAIT);
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theAddressRowShowsTheVenueOnAMap() throws Exception {
        VenueDetailsActivity screen = openVenue(2, tomorrowAt(19, 0));
        tap(screen, R.id.venue_address);

        // The address row must start MapsActivity with the venue id. That intent is then opened to
        // read the map it shows.
        Intent map = waitForStartedActivity(WAIT);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(VENUE_ID, map.getIntExtra("venueID", -1));
        MapsActivity maps = open(map);
        // The lambda passed to getMapAsync can only write into an effectively final holder, so the
        // ready map is kept in a one-element array and polled until it is set.
        final GoogleMap[] shown = new GoogleMap[1];
        ((MapView) maps.findViewById(R.id.map_view)).getMapAsync(ready -> shown[0] = ready);
        waitUntil("the map", WAIT, () -> shown[0] != null);
        // The camera target must match the venue's coordinates to within 0.0001 degrees, and the
        // screen title is the venue name.
        assertEquals(screen.venue.latitude, shown[0].getCameraPosition().target.latitude, 0.0001);
        assertEquals(screen.venue.longitude, shown[0].getCameraPosition().target.longitude, 0.0001);
        assertEquals(screen.venue.name, maps.getTitle().toString());
    }

    @Test
    public void theWaitlistSlotAsksThenOpensTheWaitlistRequest() throws Exception {
        // 7:15 PM falls between two slots: the strip puts a waitlist item there.
        VenueDetailsActivity screen = openVenue(2, tomorrowAt(19, 15));
        // Lays out the strip, then keeps the first button whose SlotItem is Waitlist; the loop
        // stops as soon as one is found.
        shownSlots(screen);
        RecyclerView strip = (RecyclerView) screen.findViewById(R.id.venue_slot_times);
        View waitlist = null;
        for (int i = 0; i < strip.getChildCount() && waitlist == null; i++) {
            View button = strip.getChildAt(i).findViewById(R.id.slotButton);
            if (((SlotItem) button.getTag()).type == SlotItem.SlotType.Waitlist) {
                waitlist = button;
            }
        }
        assertNotNull(waitlist);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitlist.performClick();
        ScreenDriver.idle();

        // The modal is registered under its fragment tag only after idle has run the click. Its go
        // button must start AdjustRequestTimeActivity for this venue in Waitlist mode.
        RequestModalFragment modal = (RequestModalFragment) screen.getSupportFragmentManager().findFragmentByTag("waitlitRequestModal");
        assertNotNull(modal);
        View go = modal.getView().findViewById(R.id.go_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        go.performClick();
        ScreenDriver.idle();

        Intent request = waitForStartedActivity(WAIT);
        assertEquals(AdjustRequestTimeActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(VENUE_ID, request.getIntExtra("venueID", -1));
        assertEquals(RequestFlow.FlowMode.Waitlist, request.getSerializableExtra("requestType"));
    }
}
