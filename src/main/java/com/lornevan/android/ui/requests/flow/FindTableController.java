/*
 * Keeps the party size, date and time of a table search in sync between on-screen labels, wheel
 * pickers and the shared VenueSearch singleton. Each constructor binds a different screen. The
 * full-picker screens build a party wheel, a year of dates and half-hourly times. The header-only
 * screens show labels and open FindTableActivity when tapped. Every picker change edits one shared
 * selectedDate by a relative delta and pushes the party size and date back to VenueSearch. Two
 * time wheels, one for all of a day and one for today's remaining slots, are swapped as the date
 * wheel enters or leaves today.
 */
package com.lornevan.android.ui.requests.flow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.bookings.open.EditBookingActivity;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.requests.slots.RequestSlotManager;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.details.VenueDetailTracker;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.lists.VenueListMapFragment;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class FindTableController {
    /**
     * Comes from the party wheel (1 to 10), from VenueSearch's page size in setDefaultDateTime, or
     * from the intent in loadFromIntent; every search-date push sends it along.
     */
    public int partySize;

    /**
     * Edited in place by relative day and minute shifts, so it must be set (by setDefaultDateTime)
     * before shiftDate, shiftTime or loadFromIntent run.
     */
    public Date selectedDate;

    private final Context context;

    private TextView partyOfText;
    private TextView dateText;
    private TextView timeText;
    private NumberPicker partyPicker;
    private NumberPicker datePicker;
    /**
     * timePicker lists all 48 half-hour slots of a day; timeTodayPicker lists only today's slots
     * later than now, and the code shows one of the two at a time.
     */
    NumberPicker timePicker;
    NumberPicker timeTodayPicker;
    public MetroDetails venue;
    public TimeZone timeZone;
    /**
     * Index in timePicker of timeTodayPicker's first entry; converting a value between the two
     * wheels adds or subtracts it.
     */
    int slotOffset;

    /**
     * Dates are restored in VenueSearch before the picker setup, which reads its start date and
     * page size when it falls back to setDefaultDateTime.
     */
    public FindTableController(FindTableActivity findTableActivity, MetroDetails metroDetails) {
        partyOfText = (TextView) findTableActivity.findViewById(R.id.party_of);
        dateText = (TextView) findTableActivity.findViewById(R.id.date);
        timeText = (TextView) findTableActivity.findViewById(R.id.time);
        partyPicker = (NumberPicker) findTableActivity.findViewById(R.id.numberPickerParty);
        datePicker = (NumberPicker) findTableActivity.findViewById(R.id.numberPickerDate);
        timePicker = (NumberPicker) findTableActivity.findViewById(R.id.numberPickerTime);
        timeTodayPicker = (NumberPicker) findTableActivity.findViewById(R.id.numberPickerTimeToday);
        findTableActivity.findViewById(R.id.toolbar_arrow).setVisibility(View.GONE);
        this.context = findTableActivity;
        this.timeZone = metroDetails.timeZone;
        this.venue = metroDetails;
        VenueSearch.getInstance().restoreDates(timeZone);
        setupPartyPicker();
        setupDatePicker(true);
        setupTimePicker();
    }

    /**
     * Binds only the header labels, so the picker fields stay null and the picker methods can't be
     * used on this instance.
     */
    public FindTableController(VenueListMapFragment fragment, View view, MetroDetails metroDetails) {
        this.context = fragment.getContext();
        VenueSearch.getInstance().restoreDates(metroDetails.timeZone);
        initFromVenue(view, metroDetails);

        view.findViewById(R.id.click_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                FindTableActivity.startFromFragment(venue, fragment);
            }
        });
    }

    /**
     * Same header-only setup as the fragment variant, but a tap is tracked first and the slot
     * position and restaurant are passed on to FindTableActivity.
     */
    public FindTableController(final VenueDetailsActivity venueActivity, MetroDetails metroDetails, final int position, final Restaurant restaurant) {
        this.context = venueActivity;
        VenueSearch.getInstance().restoreDates(metroDetails.timeZone);
        View view = venueActivity.findViewById(android.R.id.content);
        initFromVenue(view, metroDetails);

        venueActivity.findViewById(R.id.pdt_header_layout).setBackgroundResource(R.color.white);

        venueActivity.findViewById(R.id.click_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                VenueDetailTracker.trackAdjustPdtTapped(venueActivity.venue, venueActivity.slotManager);
                FindTableActivity.startFromVenue(venue, venueActivity, position, restaurant);
            }
        });
    }

    /**
     * When the booking has no venue, the time zone comes from the restaurant's zone string and
     * venue stays null; the instant-booking flag decides whether the date list starts today or
     * tomorrow.
     */
    public FindTableController(EditBookingActivity editBookingActivity, Booking booking, Restaurant r, boolean isInstantBooking) {
        partyOfText = (TextView) editBookingActivity.findViewById(R.id.party_of);
        dateText = (TextView) editBookingActivity.findViewById(R.id.date);
        timeText = (TextView) editBookingActivity.findViewById(R.id.time);
        partyPicker = (NumberPicker) editBookingActivity.findViewById(R.id.numberPickerParty);
        datePicker = (NumberPicker) editBookingActivity.findViewById(R.id.numberPickerDate);
        timePicker = (NumberPicker) editBookingActivity.findViewById(R.id.numberPickerTime);
        timeTodayPicker = (NumberPicker) editBookingActivity.findViewById(R.id.numberPickerTimeToday);
        editBookingActivity.findViewById(R.id.toolbar_arrow).setVisibility(View.GONE);
        editBookingActivity.findViewById(R.id.pdt_header).setVisibility(View.GONE);
        this.context = editBookingActivity;
        if (booking.venue != null) {
            this.venue = booking.venue.metroDetails;
            this.timeZone = booking.venue.metroDetails.timeZone;
        } else {
            this.timeZone = TimeZone.getTimeZone(r.getTz());
        }
        setupPartyPicker();
        setupDatePicker(isInstantBooking);
        setupTimePicker();
        bindScrollListeners(booking.getVenueId(), booking.getReferralCode());
    }

    /**
     * value and label are only forwarded to the tracker. When a wheel comes to rest, the edit
     * screen's slot list is replaced by a single blank text row and its search button is shown, so
     * slots found for the old choice are no longer listed.
     */
    public void bindScrollListeners(final int value, final String label) {

        partyPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    VenueDetailTracker.trackAdjustTapped(VenueDetailTracker.AdjustField.DATE, value, label);

                    if (context instanceof EditBookingActivity) {
                        EditBookingActivity context = (EditBookingActivity) FindTableController.this.context;
                        RequestSlotManager slotSearchController = context.slotSearchController;
                        List<SlotItem> slotItems = new ArrayList<>();
                        slotItems.add(new SlotItem(SlotItem.SlotType.TextBlank, true));
                        slotSearchController.showSlots(slotItems, false);
                        context.searchButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        datePicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    VenueDetailTracker.trackAdjustTapped(VenueDetailTracker.AdjustField.TIME, value, label);

                    if (context instanceof EditBookingActivity) {
                        EditBookingActivity context = (EditBookingActivity) FindTableController.this.context;
                        RequestSlotManager slotSearchController = context.slotSearchController;
                        List<SlotItem> slotItems = new ArrayList<>();
                        slotItems.add(new SlotItem(SlotItem.SlotType.TextBlank, true));
                        slotSearchController.showSlots(slotItems, false);
                        context.searchButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        NumberPicker.OnScrollListener onScrollListener = new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    VenueDetailTracker.trackAdjustTapped(VenueDetailTracker.AdjustField.SEARCH, value, label);

                    if (context instanceof EditBookingActivity) {
                        EditBookingActivity context = (EditBookingActivity) FindTableController.this.context;
                        RequestSlotManager slotSearchController = context.slotSearchController;
                        List<SlotItem> slotItems = new ArrayList<>();
                        slotItems.add(new SlotItem(SlotItem.SlotType.TextBlank, true));
                        slotSearchController.showSlots(slotItems, false);
                        context.searchButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Both time wheels share one listener because either one edits the same time of day.
        timeTodayPicker.setOnScrollListener(onScrollListener);
        timePicker.setOnScrollListener(onScrollListener);
    }

    /**
     * The labels stay empty until setDefaultDateTime fills them through the shift and party-size
     * calls.
     */
    private void initFromVenue(View view, MetroDetails metroDetails) {
        partyOfText = (TextView) view.findViewById(R.id.party_of);
        dateText = (TextView) view.findViewById(R.id.date);
        timeText = (TextView) view.findViewById(R.id.time);
        this.venue = metroDetails;
        this.timeZone = metroDetails.timeZone;
        setDefaultDateTime();

    }

    /**
     * Besides the label, VenueSearch gets the new size together with the current date.
     */
    public void setPartySize(int partySize) {
        this.partySize = partySize;
        partyOfText.setText(String.format(context.getString(R.string.party_of_n), partySize));
        VenueSearch.getInstance().setSearchDate(this.partySize, selectedDate);
    }

    private void setupPartyPicker() {
        partyPicker.setMaxValue(10);
        partyPicker.setMinValue(1);
        partyPicker.setWrapSelectorWheel(false);
        partyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setPartySize(newVal);
            }
        });

        // Ten labels match the ten values 1 to 10; label i is for i + 1 people.
        String[] party = new String[10];
        for (int i = 0; i < party.length; i++) {
            party[i] = context.getResources().getQuantityString(R.plurals.people2, i + 1, i + 1);
        }
        partyPicker.setDisplayedValues(party);
    }

    /**
     * dateValue is a delta, not an index: moving the date wheel from 3 to 5 passes 2.
     */
    public void shiftDate(int dateValue) {
        selectedDate.addDays(dateValue);
        dateText.setText(selectedDate.getTodayTomorrowOrDayOfWeekDate());
        VenueSearch.getInstance().setSearchDate(partySize, selectedDate);
    }

    /**
     * Index 0 is today for instant booking and tomorrow otherwise; the 365 labels cover indices 0
     * to 364.
     */
    private void setupDatePicker(boolean isInstantBooking) {
        String[] dates = new String[365];
        Date dateHelper = new Date(Calendar.getInstance(timeZone));

        if (!isInstantBooking)
            dateHelper.addDays(1);

        for (int i = 0; i < dates.length; i++) {
            dates[i] = dateHelper.getTodayTomorrowOrShortDayOfWeekDate();
            dateHelper.addDays(1);
        }

        datePicker.setMaxValue(364);
        datePicker.setMinValue(0);
        datePicker.setDisplayedValues(dates);
        datePicker.setWrapSelectorWheel(false);

        if (isInstantBooking) {
            datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Entering today swaps in the today wheel; a time still available today keeps
                    // its slot, e.g. full index 40 with offset 38 becomes today index 2.
                    if (newVal == 0) {
                        timePicker.setVisibility(View.GONE);
                        timeTodayPicker.setVisibility(View.VISIBLE);
                        int ts = timePicker.getValue();
                        int nowt = timeTodayPicker.getValue();
                        if (ts >= slotOffset) {
                            timeTodayPicker.setValue(ts - slotOffset);
                        } else {
                            // The chosen time has already passed today, so selectedDate is set to
                            // midnight and moved forward to the first open slot, e.g. offset 38
                            // gives 1140 minutes, 19:00.
                            timeTodayPicker.setValue(0);
                            selectedDate.setTime(0, 0);
                            shiftTime(slotOffset * 30);
                        }
                    } else if (oldVal == 0) {
                        showTimePicker();
                    }
                    // Runs after the time fix-up, since both steps edit the same selectedDate.
                    shiftDate(newVal - oldVal);
                }
            });
        } else {
            datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    shiftDate(newVal - oldVal);
                }
            });
        }
    }

    /**
     * Carries the today index over to the full wheel, e.g. today index 3 with offset 38 becomes
     * 41.
     */
    void showTimePicker() {
        timeTodayPicker.setVisibility(View.GONE);
        timePicker.setVisibility(View.VISIBLE);
        int nowt = timeTodayPicker.getValue();
        timePicker.setValue(nowt + slotOffset);
    }

    /**
     * min is a delta in minutes; the time wheels pass 30 per step moved.
     */
    public void shiftTime(int min) {
        selectedDate.addMinutes(min);
        timeText.setText(selectedDate.getTime());
        VenueSearch.getInstance().setSearchDate(partySize, selectedDate);
    }

    /**
     * Builds the 48 labels from midnight, collects those after now rounded to the half hour into
     * the today list, then positions all wheels from selectedDate.
     */
    private void setupTimePicker() {
        Date time_group = new Date(Calendar.getInstance(timeZone));
        time_group.setTime(0, 0);
        Date today = new Date(Calendar.getInstance(timeZone));
        today.setDateRoundedToHalfHour();
        ArrayList<String> timesToday = new ArrayList<String>();
        String[] times = new String[48];
        for (int i = 0; i < times.length; i++) {
            // Later slots form a contiguous tail, so their count alone gives slotOffset; if now
            // rounds to 14:00, 14:30 to 23:30 make 19 entries and the offset is 29, the full index
            // of 14:30.
            if (time_group.isLaterThan(today)) {
                timesToday.add(time_group.getTime());
            }
            times[i] = time_group.getTime();
            time_group.addMinutes(30);
        }
        String[] timeToday = timesToday.toArray(new String[]{});
        this.slotOffset = times.length - timesToday.size();

        timePicker.setMaxValue(times.length - 1);
        timePicker.setDisplayedValues(times);
        timePicker.setWrapSelectorWheel(false);

        // Skipped when no slot is left today, since a maximum of -1 would not be a valid range.
        if (timesToday.size() > 0) {
            timeTodayPicker.setMaxValue(timesToday.size() - 1);
            timeTodayPicker.setDisplayedValues(timeToday);
            timeTodayPicker.setWrapSelectorWheel(false);
        }

        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                shiftTime((newVal - oldVal) * 30);
            }
        };
        timeTodayPicker.setOnValueChangedListener(onValueChangeListener);
        timePicker.setOnValueChangedListener(onValueChangeListener);

        if (selectedDate == null) {
            setDefaultDateTime();
        }

        Date dateHelper = new Date(Calendar.getInstance(timeZone));
        // With no slot left today, the date list is rebuilt from tomorrow with the plain delta
        // listener, and dateHelper moves to tomorrow so the index computed below matches that
        // list.
        if (timesToday.isEmpty()) {
            setupDatePicker(false);
            dateHelper.addDays(1);
        }

        if (!selectedDate.isToday()) showTimePicker();

        // Two slots per hour: 19:30 gives 19 * 2 + 1 = 39.
        int timeIndex = selectedDate.getHour() * 2 + selectedDate.getMinute() / 30;
        timePicker.setValue(timeIndex);
        timeTodayPicker.setValue(timeIndex - slotOffset);

        // The date index is the number of days from the list's first day to selectedDate.
        int dd = dateHelper.daysBetween(selectedDate);
        datePicker.setValue(dd);

        partyPicker.setValue(partySize);
    }

    /**
     * Starts from now in the venue's zone; a later start date already in VenueSearch wins, else an
     * evening default is picked.
     */
    public void setDefaultDateTime() {
        selectedDate = new Date(Calendar.getInstance(timeZone));
        int lastSize = VenueSearch.getInstance().getPageSize();
        Date startDate = VenueSearch.getInstance().startDate;
        if (startDate != null && startDate.isLaterThan(selectedDate)) {
            selectedDate.setCalendarDate(startDate.getCalendar());
        } else {
            /* 6:30 --- 7:00 | 7:30 --- 9:30 | 10:00 */
            Date now_min = new Date(Calendar.getInstance(timeZone));
            now_min.setTime(18, 30);
            Date now_max = new Date(Calendar.getInstance(timeZone));
            now_max.setTime(21, 30);

            // After 21:30 it becomes 19:00 tomorrow; after 18:30, e.g. 20:10, it moves 30 minutes
            // to 20:40 and is then rounded to the half hour; earlier in the day it becomes 19:00
            // today.
            if (selectedDate.isLaterThan(now_max)) {
                selectedDate.setTime(19, 0);
                selectedDate.addDays(1);
            } else if (selectedDate.isLaterThan(now_min)) {
                selectedDate.addMinutes(30);
                selectedDate.setDateRoundedToHalfHour();
            } else {
                selectedDate.setTime(19, 0);
            }
        }

        // Zero shifts change nothing but refresh the date and time labels and push the values to
        // VenueSearch.
        shiftDate(0);
        setPartySize(lastSize);
        shiftTime(0);
        VenueSearch.getInstance().setSearchDate(partySize, selectedDate);
    }

    /**
     * Needs selectedDate set and dateText and timeText bound; only the labels and VenueSearch are
     * updated, not the wheels, and the party size falls back to 2 when the extra is missing.
     */
    public void loadFromIntent(Intent intent) {
        Date startTime = new Date(intent.getStringExtra("startTime"), timeZone);
        selectedDate.setCalendarDate(startTime.getCalendar());
        shiftDate(0);
        shiftTime(0);

        setPartySize(intent.getIntExtra("people", 2));
    }

}
