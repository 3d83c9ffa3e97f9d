/*
 * Builds and shows the horizontal row of bookable time slots for a venue or restaurant, and turns
 * a tapped slot into a booking or request flow. The constructors set the shared search time zone,
 * wire the list views and call loadSlots. loadSlots either fetches slots through VenueApi, whose
 * callback converts the response with buildSlots, or builds a local fallback row. Both paths end
 * in showSlots, which may disable request items and posts a SlotCenterer to scroll to the
 * highlighted time. The search date and party size are always read from the VenueSearch singleton,
 * and the static lastSlotType records which kind of slot was last offered.
 */
package com.lornevan.android.ui.requests.slots;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.booking.SlotLoadTask;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.popupdialogs.CancelGoDialogFragment;
import com.lornevan.android.ui.bookings.open.EditBookingActivity;
import com.lornevan.android.ui.requests.flow.ConfirmRequestActivity;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;
import com.lornevan.android.ui.venues.details.RequestModalFragment;
import com.lornevan.android.ui.venues.details.VenueDetailTracker;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.mightyfrog.widget.CenteringRecyclerView;

public final class RequestSlotManager {

    final Activity activity;
    private final CenteringRecyclerView slotList;
    private final ProgressWheel progressWheel;
    final Venue venue;
    /**
     * Public so the hosting activity can read it as slotManager.restaurant. Once set, by a
     * constructor, a response extra or the fallback branch, later loads fetch slots for it
     * directly.
     */
    public Restaurant restaurant;
    /**
     * Created by the first showSlots call; later calls only swap its data.
     */
    private SlotsAdapter adapter;


    /**
     * Set once a response arrives with no restaurant. From then on every loadSlots call takes the
     * local fallback branch instead of calling the API.
     */
    boolean awaitingRestaurant;
    /**
     * Static, so it is shared by every instance. Each load resets it to null and sets it to
     * Normal, Waitlist or Request according to the items built.
     */
    public static SlotItem.SlotType lastSlotType = null;

    public RequestSlotManager(VenueDetailsActivity activity, Venue venue) {
        lastSlotType = null;
        this.activity = activity;
        this.venue = venue;
        // Writes the venue's time zone into the shared search state before the first load.
        VenueSearch.getInstance().timeZone = this.venue.timeZone;
        this.slotList = (CenteringRecyclerView) activity.findViewById(R.id.venue_slot_times);
        this.progressWheel = (ProgressWheel) activity.findViewById(R.id.venue_slot_progress_wheel);
        slotList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        loadSlots();
    }

    public RequestSlotManager(EditBookingActivity activity, Venue venue, Restaurant restaurant) {
        lastSlotType = null;
        this.activity = activity;
        this.venue = venue;
        this.restaurant = restaurant;
        // With no venue, the time zone comes from the restaurant's own tz string.
        if (this.venue != null)
            VenueSearch.getInstance().timeZone = this.venue.timeZone;
        else
            VenueSearch.getInstance().timeZone = TimeZone.getTimeZone(restaurant.getTz());
        this.slotList = (CenteringRecyclerView) activity.findViewById(R.id.venue_slot_times);
        this.progressWheel = (ProgressWheel) activity.findViewById(R.id.venue_slot_progress_wheel);
        slotList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        loadSlots();
    }


    /**
     * Takes the network path when there is no venue or the venue has inventory, and no earlier
     * response lacked a restaurant; otherwise it builds the row locally.
     */
    public final void loadSlots() {
        final Date startDate = VenueSearch.getInstance().startDate;
        final int pageSize = VenueSearch.getInstance().getPageSize();

        //-- Fetch the slots unless the venue has no inventory or no restaurant could be found.
        if ((venue == null || venue.inventoryEnabled) && !awaitingRestaurant) {
            final ApiCallback slotCallback = new ApiCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    lastSlotType = null;

                    // A restaurant already held is kept; one from the response is adopted only
                    // when none is known yet.
                    if (restaurant==null) {
                        if (intent.hasExtra("restaurant"))
                            restaurant = (Restaurant)intent.getSerializableExtra("restaurant");
                        else { //-- No restaurant known, fall back to just a request slot.
                            // Setting the flag before the recursive call makes that call take the
                            // fallback branch instead of fetching again.
                            awaitingRestaurant = true;
                            lastSlotType = SlotItem.SlotType.Request;
                            setLoading(false);
                            loadSlots();
                            return;
                        }
                    }

                    //-- The response may or may not include slots.
                    final boolean isEmpty = !intent.hasExtra("slotList");
                    // A missing list extra is treated as zero slots, so buildSlots can still
                    // produce a closed, party-size or advance-booking message.
                    final List<Slot> slotList = isEmpty ? new ArrayList<Slot>() : (List<Slot>) intent.getSerializableExtra("slotList");
                    if (!isEmpty)
                        lastSlotType = SlotItem.SlotType.Normal;

                    final List<SlotItem> slots;
                    boolean requestEnabled;

                    //-- Venue provided, use that.
                    if (venue != null) {
                        // The venue's opening check over the search time decides the closed flag
                        // that buildSlots uses.
                        slots = RequestSlotManager.buildSlots(slotList, restaurant, startDate, !venue.isOpenDuring(startDate, startDate), pageSize);
                        requestEnabled = venue.requestEnabled;
                    }
                    //-- No venue, so treat it as open with requests disabled.
                    else {
                        slots = RequestSlotManager.buildSlots(slotList, restaurant, startDate, false, pageSize);
                        requestEnabled = false;
                    }

                    //-- Only show request slots if not today and not editing a booking.
                    if (requestEnabled && (startDate.isToday() || RequestSlotManager.this.activity instanceof EditBookingActivity))
                        requestEnabled = false;
                    showSlots(slots, requestEnabled);
                    setLoading(false);
                }

                @Override
                public void onError(int code, String errorMessage) {
                    // A single error item replaces the row. Passing true skips the
                    // request-disabling pass in showSlots.
                    List<SlotItem> slots = new ArrayList<>();
                    slots.add(new SlotItem(SlotItem.SlotType.TextError, true));
                    showSlots(slots, true);
                    setLoading(false);
                }
            };

            // The spinner stays up until the callback's success or error path turns it off.
            setLoading(true);
            //-- Without a restaurant, fetch through the venue.
            if (restaurant == null) {
                VenueApi api = VenueApi.getInstance();
                api.fetchVenueSource(venue, new SlotLoadTask(api, slotCallback, venue));
            } else {
                VenueApi.getInstance().fetchSlots(restaurant, slotCallback);
            }
        } else {
            //-- Build a fallback set based on the venue.
            if (restaurant == null) {
                restaurant = new Restaurant();
                restaurant.setName(this.venue.name);
                restaurant.setMax_cover(this.venue.rating);
            }
            boolean closed = !(this.venue.isOpenDuring(startDate, startDate));
            // Despite its name, this is true when the party fits. With rating 6, a party of 4
            // gives true and a request row, while a party of 8 gives false and the party-size
            // message.
            boolean tooBig = pageSize <= this.venue.rating ? true : false;
            List<SlotItem> slots = new ArrayList<>();

            if (closed) {
                slots.add(new SlotItem(SlotItem.SlotType.TextClosed, true));
            } else if (!tooBig) {
                slots.add(new SlotItem(SlotItem.SlotType.TextPartySizeTooLarge, true));
            } else {
                // The same disabled item is used on both sides of the request slot so the request
                // sits in the middle position.
                SlotItem disabledSlotItem = new SlotItem(SlotItem.SlotType.Disabled, false);
                slots.add(disabledSlotItem);
                slots.add(new SlotItem(SlotItem.SlotType.Request, new Slot(startDate), true));
                slots.add(disabledSlotItem);

                lastSlotType = SlotItem.SlotType.Request;
            }
            // Passing true keeps the request item enabled. This branch never touches the spinner;
            // the recursive path has already hidden it.
            showSlots(slots, true);
        }
    }

    final void setLoading(boolean isLoading) {
        if (isLoading) {
            progressWheel.spin();
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Alters the caller's list and its items in place before handing the list to the adapter.
     */
    public final void showSlots(List<SlotItem> value, boolean requestEnabled) {
        //-- If requests aren't enabled, disable request and waitlist slots, and show a
        //-- "no slots" item if nothing else remains.

        if (!requestEnabled) {
            // Stays true only if every item is Request, Waitlist or Disabled, which includes an
            // empty list. For example, [Disabled, Request, Disabled] becomes all Disabled and is
            // replaced by one "no slots" item.
            boolean isAllWaitlistSlots = true;
            for (int i=0; i<value.size();i++) {
                if (value.get(i).type == SlotItem.SlotType.Request ||value.get(i).type == SlotItem.SlotType.Waitlist) {
                    value.get(i).type = SlotItem.SlotType.Disabled;

                } else if (value.get(i).type != SlotItem.SlotType.Disabled)
                    isAllWaitlistSlots = false;
            }
            if (isAllWaitlistSlots) {
                value.clear();
                value.add(new SlotItem(SlotItem.SlotType.TextNoSlots, true));
            }
        }

        // The click listener is attached once. Later loads reuse the adapter and just notify it of
        // the new list.
        if (adapter == null) {
            adapter = new SlotsAdapter(this.activity, value, this.restaurant, new SlotsAdapter.OnSlotClickListener() {
                @Override
                public void onSlotClicked(final SlotItem slot) {
                    switch (slot.type) {
                        case Normal:
                                //-- Slot clicked, lock it and go to the confirmation.
                                if (activity instanceof VenueDetailsActivity) {
                                    final VenueDetailsActivity a = (VenueDetailsActivity)activity;
                                    VenueDetailTracker.trackSlotClicked(a.venue, a.slotManager.restaurant, slot);
                                    // The slot is locked for the restaurant before the
                                    // confirmation screen opens.
                                    BookingRequestApi.getInstance().lockSlot(a.slotManager.restaurant.getId(), slot.slot);
                                    ConfirmRequestActivity.startInstantBooking(a, a.venue.id, a.slotManager.restaurant, VenueSearch.getInstance().getPageSize(), slot);
                                } else if (activity instanceof EditBookingActivity) {
                                    EditBookingActivity a = (EditBookingActivity)activity;
                                    Restaurant r = RequestSlotManager.this.restaurant;
                                    int pageSize = VenueSearch.getInstance().getPageSize();
                                    BookingRequestApi.getInstance().lockSlot(r.getId(), slot.slot);
                                    ConfirmRequestActivity.startEditBooking(a, a.booking, r, pageSize, slot);
                                }
                            break;
                        case Waitlist:
                        case Request:
                            if (activity instanceof VenueDetailsActivity) {
                                //-- Waitlist or request clicked.
                                final VenueDetailsActivity a = (VenueDetailsActivity)activity;
                                if (slot.type == SlotItem.SlotType.Waitlist)
                                    VenueDetailTracker.trackWaitlistTapped(a.venue, a.slotManager.restaurant);
                                else
                                    VenueDetailTracker.trackRequestTapped(a.venue);
                                // An existing dialog under this tag is shown again instead of a
                                // new one being built.
                                DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("waitlitRequestModal");
                                if (dialog == null) {
                                    dialog = new RequestModalFragment(a, slot);
                                    // Waitlist wording is the default; a Request slot replaces
                                    // both strings.
                                    int title = R.string.venue_details_modal_waitlist_title;
                                    int message = R.string.venue_details_modal_waitlist_message;
                                    if (slot.type == SlotItem.SlotType.Request) {
                                        title = R.string.venue_details_modal_request_title;
                                        message = R.string.venue_details_modal_request_message;
                                    }
                                    // The title string takes the slot time and then the venue
                                    // name, while the message takes them in the opposite order.
                                    dialog.setArguments(CancelGoDialogFragment.buildArguments(
                                            a.getString(title, slot.getDate().getTimeToAMPMFormat(), a.venue.name),
                                            a.getString(message, a.venue.name, slot.getDate().getTimeToAMPMFormat()),
                                            a.getString(R.string.cancel),
                                            a.getString(R.string.continue_text)
                                    ));
                                }
                                dialog.show(a.getSupportFragmentManager(), "waitlitRequestModal");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            slotList.setAdapter(adapter);
        } else {
            adapter.slots = value;
            adapter.notifyDataSetChanged();
        }
        CenteringRecyclerView recyclerView = slotList;
        // Centering runs later on the UI thread, after the adapter has the new list. Rows of zero
        // or one item are not scrolled.
        if (value.size() >= 2) {
            recyclerView.postDelayed(new SlotCenterer(value, recyclerView), 10L);
        }
    }

    /**
     * Builds the list items for slot times. When there are no slots, a single message item is
     * returned if the venue is closed, the party is too large or the date is beyond the
     * reservation window.
     *
     * @param slotDates Slots to be converted into list items and displayed.
     */
    public static List<SlotItem> buildSlots(List<Slot> slotDates, Restaurant restaurant, Date searchTime, boolean closed, int pageSize) {
        // The party is normal-sized while pageSize does not exceed the restaurant's max cover. For
        // example, 6 guests with a max of 8 passes, and 10 guests does not.
        final boolean normalPartySize = pageSize <= restaurant.getMax_cover();
        if (slotDates.size()==0) {
            SlotItem specialError = null;
            if (closed)
                specialError = new SlotItem(SlotItem.SlotType.TextClosed, true);
            else if (!normalPartySize)
                specialError = new SlotItem(SlotItem.SlotType.TextPartySizeTooLarge, true);
            else {
                // Compares whole days from now to the search date. With a 30-day window, a search
                // 30 or more days ahead shows the advance-booking message.
                if (new Date(Calendar.getInstance()).daysBetween(searchTime) >= restaurant.getReservation_window())
                    specialError = new SlotItem(SlotItem.SlotType.TextReservationsInAdvance, true);
            }
            if (specialError != null) {
                List<SlotItem> single = new ArrayList<>();
                single.add(specialError);
                return single;
            }
        } else {
            lastSlotType = SlotItem.SlotType.Normal;
        }

        // With no slots and no message, this still yields a row holding just the waitlist or
        // disabled item for the search time.
        return buildSlotItems(slotDates, searchTime, closed, normalPartySize);
    }

    /**
     * Inserts one waitlist or disabled item at the search time, placed before the first slot later
     * than that time, unless a slot matches it exactly. For example, slots 7:00, 7:30 and 8:30
     * with a search at 8:00 give [7:00, 7:30, Waitlist 8:00, 8:30]; a search at 7:30 highlights
     * 7:30 instead. The list is never empty, because the item is appended when nothing matched or
     * came later.
     */
    private static List<SlotItem> buildSlotItems(List<Slot> slots, Date searchTime, boolean closed, boolean normalPartySize) {
        boolean didDetermineWaitlist = false;

        List<SlotItem> slotItems = new ArrayList<>();
        for (Slot slot : slots) {
            SlotItem item = new SlotItem(SlotItem.SlotType.Normal, slot);
            if (slot.getDateTime().isSameTimeAs(searchTime)) {
                item.highlighted = true;
                didDetermineWaitlist = true;
            } else if (!didDetermineWaitlist && slot.getDateTime().isLaterThan(searchTime)) {
                slotItems.add(createWaitlistOrDisabledSlot(searchTime, closed, normalPartySize));
                didDetermineWaitlist = true;
            }
            slotItems.add(item);
        }
        if (!didDetermineWaitlist) {
            slotItems.add(createWaitlistOrDisabledSlot(searchTime, closed, normalPartySize));
        }
        // A highlighted item at either end gets a disabled neighbour, so it is never at index 0
        // and the centerer, which starts at index 1, can reach it. For example, a single 7:00 slot
        // searched at 7:00 becomes [Disabled, 7:00, Disabled].
        if (slotItems.get(0).highlighted) {
            slotItems.add(0, new SlotItem(SlotItem.SlotType.Disabled));
        }
        if (slotItems.get(slotItems.size() - 1).highlighted) {
            slotItems.add(new SlotItem(SlotItem.SlotType.Disabled));
        }

        return slotItems;
    }

    /**
     * Returns a waitlist item only when the venue is open and the party fits; otherwise it returns
     * a disabled placeholder at the same time.
     */
    private static SlotItem createWaitlistOrDisabledSlot(Date searchTime, boolean closed, boolean normalPartySize) {
        SlotItem value;
        if (!closed && normalPartySize) {
            value = new SlotItem(SlotItem.SlotType.Waitlist, new Slot(searchTime), true);
            // Records Waitlist only if nothing was recorded yet, so a Normal set earlier by
            // buildSlots is kept.
            if (lastSlotType == null)
                lastSlotType = SlotItem.SlotType.Waitlist;
        } else
            value = new SlotItem(SlotItem.SlotType.Disabled, new Slot(searchTime), true);
        return value;
    }

}
