/*
 * Robolectric tests of the venue screen's slot strip. They build slots on the hour tomorrow in New
 * York and a Restaurant parsed from JSON with a given max cover and reservation window. buildSlots
 * is called with the slots, restaurant, searched time, a closed flag and a party size, and the
 * tests check item types, the highlighted flag and times. The last test lays a
 * CenteringRecyclerView out by hand and checks where SlotCenterer leaves the highlighted item.
 */
package com.lornevan.android.ui.requests.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mightyfrog.widget.CenteringRecyclerView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The slot strip of the venue screen: which items RequestSlotManager.buildSlots makes around the
 * searched time, and SlotCenterer bringing the highlighted item to the middle of the strip.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotStripTest {
    /**
     * The same zone as the restaurant's "tz", so slot times and searched times are compared on the
     * same clock.
     */
    private static final TimeZone ZONE = TimeZone.getTimeZone("America/New_York");

    /**
     * Tomorrow, taken from today's date in that zone, keeps every search inside the 30-day window
     * unless a test adds days.
     */
    private static Date tomorrowAt(int hour, int minute) {
        Date date = new Date(Calendar.getInstance(ZONE));
        date.addDays(1);
        date.setTime(hour, minute);
        return date;
    }

    /**
     * The max cover and window are inserted unquoted, so Gson reads them as numbers.
     */
    private static Restaurant restaurant(int maxCover, int window) {
        return new Gson().fromJson("{\"id\":\"r-7\",\"name\":\"Chez Lorne\",\"tz\":\"America/New_York\",\"max_cover\":"
                + maxCover + ",\"reservation_window\":" + window + "}", Restaurant.class);
    }

    /**
     * One Slot per hour, on the hour, tomorrow.
     */
    private static List<Slot> slots(int... hours) {
        List<Slot> slots = new ArrayList<>();
        for (int hour : hours) {
            slots.add(new Slot(tomorrowAt(hour, 0)));
        }
        return slots;
    }

    @Test
    public void searchBetweenSlotsAddsWaitlistAtTheSearchedTime() {
        // Slots at 18, 19 and 20 with a search at 19:30: a highlighted waitlist item is inserted
        // between 19 and 20, giving 4 items.
        List<SlotItem> items = RequestSlotManager.buildSlots(slots(18, 19, 20), restaurant(8, 30), tomorrowAt(19, 30), false, 2);

        assertEquals(4, items.size());
        assertEquals(SlotItem.SlotType.Normal, items.get(0).type);
        assertEquals(SlotItem.SlotType.Normal, items.get(1).type);
        assertEquals(SlotItem.SlotType.Waitlist, items.get(2).type);
        assertTrue(items.get(2).highlighted);
        assertEquals(19, items.get(2).getDate().getHour());
        assertEquals(30, items.get(2).getDate().getMinute());
        assertEquals(SlotItem.SlotType.Normal, items.get(3).type);
        assertEquals(20, items.get(3).getDate().getHour());
    }

    @Test
    public void searchOnASlotHighlightsIt() {
        // A search that equals a slot adds no item, so the 3 slots stay and the one at 19:00 is
        // highlighted.
        List<SlotItem> items = RequestSlotManager.buildSlots(slots(18, 19, 20), restaurant(8, 30), tomorrowAt(19, 0), false, 2);

        assertEquals(3, items.size());
        assertFalse(items.get(0).highlighted);
        assertTrue(items.get(1).highlighted);
        assertEquals(19, items.get(1).getDate().getHour());
        assertFalse(items.get(2).highlighted);
    }

    @Test
    public void highlightedItemAtTheEdgeGetsADisabledNeighbour() {
        // Earlier than every slot: the waitlist item comes first, and a disabled item before it.
        List<SlotItem> items = RequestSlotManager.buildSlots(slots(18, 19), restaurant(8, 30), tomorrowAt(17, 0), false, 2);

        assertEquals(4, items.size());
        assertEquals(SlotItem.SlotType.Disabled, items.get(0).type);
        assertEquals(SlotItem.SlotType.Waitlist, items.get(1).type);
        assertTrue(items.get(1).highlighted);

        // A closed venue or a party that does not fit gets a disabled item instead of the waitlist.
        items = RequestSlotManager.buildSlots(slots(18, 19), restaurant(8, 30), tomorrowAt(21, 0), true, 2);
        // At 21:00, after both slots, with the closed flag set: the place of the waitlist item and
        // its neighbour after it are both disabled.
        assertEquals(SlotItem.SlotType.Disabled, items.get(2).type);
        assertEquals(SlotItem.SlotType.Disabled, items.get(3).type);
    }

    @Test
    public void noSlotsGivesTheReason() {
        List<Slot> none = new ArrayList<>();

        // With no slots, a single text item gives the reason. The closed flag gives TextClosed,
        // and a party of 10 over a max cover of 8 gives TextPartySizeTooLarge.
        assertEquals(SlotItem.SlotType.TextClosed,
                RequestSlotManager.buildSlots(none, restaurant(8, 30), tomorrowAt(19, 0), true, 2).get(0).type);
        assertEquals(SlotItem.SlotType.TextPartySizeTooLarge,
                RequestSlotManager.buildSlots(none, restaurant(8, 30), tomorrowAt(19, 0), false, 10).get(0).type);

        // 41 days ahead lies beyond the 30-day reservation window.
        Date farAhead = tomorrowAt(19, 0);
        farAhead.addDays(40);
        List<SlotItem> items = RequestSlotManager.buildSlots(none, restaurant(8, 30), farAhead, false, 2);
        assertEquals(1, items.size());
        assertEquals(SlotItem.SlotType.TextReservationsInAdvance, items.get(0).type);

        // Open, party fits, inside the window: just the waitlist item, between two disabled ones.
        items = RequestSlotManager.buildSlots(none, restaurant(8, 30), tomorrowAt(19, 0), false, 2);
        assertEquals(3, items.size());
        assertEquals(SlotItem.SlotType.Waitlist, items.get(1).type);
        assertEquals(SlotItem.SlotType.Disabled, items.get(0).type);
        assertEquals(SlotItem.SlotType.Disabled, items.get(2).type);
    }

    @Test
    public void centererScrollsTheHighlightedSlotToTheMiddle() {
        // A plain activity only serves as the context for the strip and its items.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CenteringRecyclerView strip = new CenteringRecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        final List<SlotItem> items = new ArrayList<>();
        // There are 20 items, of which only index 12 is highlighted. At 200 px each, 5 fit in 1000
        // px, so index 12 starts off screen.
        for (int i = 0; i < 20; i++) {
            items.add(new SlotItem(SlotItem.SlotType.Normal, i == 12));
        }
        strip.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Fixed 200 by 100 px items make the positions after layout predictable.
                view.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("slot " + position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // The first layout places the items from position 0, which is checked before centering.
        layout(strip);
        assertEquals(0, strip.getFirstVisiblePosition());

        // run() is called directly, and the second layout applies the scroll it asked for.
        new SlotCenterer(items, strip).run();
        layout(strip);

        // findViewByPosition returns only a laid-out view, so finding index 12 here already shows
        // it was brought on screen.
        View highlighted = strip.getLayoutManager().findViewByPosition(12);
        // A 1000 px strip with 200 px items: the item starts 400 px in.
        assertEquals(400, highlighted.getLeft());
    }

    /**
     * The strip is not attached to the activity's window, so it is measured exactly at 1000 by 100
     * px and laid out at those bounds by hand.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
    }
}
