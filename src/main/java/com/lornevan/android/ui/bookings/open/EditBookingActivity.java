/*
 * Opens a screen for changing a booking's time. onCreate loads the booking from the repository
 * using the extras that start writes, then works out a starting request date in the venue's time
 * zone. It stores that date with the party size in VenueSearch and hands off to
 * FindTableController and RequestSlotManager. Slots load only when the search button is tapped,
 * and an optional contact line opens an email or dial intent.
 */
package com.lornevan.android.ui.bookings.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.DrawerActivity;
import com.lornevan.android.ui.requests.flow.FindTableController;
import com.lornevan.android.ui.requests.slots.RequestSlotManager;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.Calendar;
import java.util.TimeZone;

public class EditBookingActivity extends DrawerActivity {

    public Booking booking;
    public RequestSlotManager slotSearchController;
    private FindTableController controller;
    public Button searchButton;

    @Override
    protected final int getHomeIconResource() {
        return R.drawable.navbargoldclosebutton;
    }

    /**
     * A booking with a cancel reason is passed by that string under widgetBookingId; any other
     * booking is passed by its numeric bookingId. The restaurant is added only when non-null.
     */
    public static void start(Activity activity, Booking booking, Restaurant restaurant, String contact) {
        Intent intent = new Intent(activity, EditBookingActivity.class);
        if (booking.hasCancelReason()) {
            intent.putExtra("widgetBookingId", booking.cancelReason);
        } else {
            intent.putExtra("bookingId", booking.bookingId);
        }
        if (restaurant != null) {
            intent.putExtra("restaurantId", restaurant);
        }
        intent.putExtra("contact", contact);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_booking);

        Intent intent = getIntent();
        // bookingId wins if both extras are present. If neither extra is present or no booking is
        // found, the activity finishes and returns before any view setup.
        if (intent.hasExtra("bookingId")) {
            int bookingId = intent.getIntExtra("bookingId", -1);
            booking = getBookingRepository().getBooking(bookingId);
        } else if (intent.hasExtra("widgetBookingId")) {
            String widgetBookingId = intent.getStringExtra("widgetBookingId");
            booking = getBookingRepository().getBookingById(widgetBookingId);
        }
        if (booking == null) {
            finish();
            return;
        }
        Restaurant restaurant = (Restaurant) intent.getSerializableExtra("restaurantId");
        searchButton = (Button) findViewById(R.id.slot_search_button);

        // The venue's zone is used when the booking has a venue. Otherwise the zone comes from the
        // restaurant, which must then be non-null.
        TimeZone timeZone;
        if (booking.venue != null) {
            timeZone = booking.venue.timeZone;
        } else {
            timeZone = TimeZone.getTimeZone(restaurant.getTz());
        }

        Date localizedRequestDate = new Date(booking.date.getISO8601Format(), timeZone);
        // The earliest allowed time is now plus 30 minutes in the venue's zone, rounded to a half
        // hour by setDateRoundedToHalfHour.
        Date cutoffDate = new Date(Calendar.getInstance(timeZone));
        cutoffDate.addMinutes(30);
        cutoffDate.setDateRoundedToHalfHour();

        // Bump up the current date if loading a date request thats in the past
        if (localizedRequestDate.isEarlierThan(cutoffDate)) {
            localizedRequestDate.setCalendarDate(cutoffDate.getCalendar());
        }
        // Bump up the current date if on :15 or :45
        int minuteOfHour = localizedRequestDate.getMinute();
        // Quarter-past and quarter-to times move on to the next half hour, e.g. 19:15 becomes
        // 19:30 and 19:45 becomes 20:00.
        if (minuteOfHour == 15 || minuteOfHour == 45) {
            localizedRequestDate.addMinutes(15);
        }

        // Roll a request for today's 23:00 hour over to midnight tomorrow once that hour has begun
        boolean sameDay = true;
        // For example, at 23:10 a request for 23:30 today becomes 00:00 tomorrow and sameDay
        // becomes false. At exactly 23:00 the minute is 0, so nothing changes.
        if (localizedRequestDate.isToday()) {
            Date today = new Date(Calendar.getInstance(timeZone));
            if (localizedRequestDate.getHour() == 23 && today.getHour() == 23 && today.getMinute() > 0) {
                localizedRequestDate.addDays(1);
                localizedRequestDate.setTime(0, 0);
                sameDay = false;
            }
        }

        // The adjusted date is passed as both date arguments, together with the booking's party
        // size and zone.
        VenueSearch.getInstance().saveAndSetDates(booking.partySize, localizedRequestDate, localizedRequestDate, timeZone);

        // sameDay passes on whether the date was rolled past midnight above.
        controller = new FindTableController(this, booking, restaurant, sameDay);

        slotSearchController = new RequestSlotManager(this, booking.venue, restaurant);

        searchButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The button hides itself as the load starts and is not shown again in this class.
                searchButton.setVisibility(View.GONE);
                slotSearchController.loadSlots();
            }
        });

        final String contact = intent.getStringExtra("contact");
        if (!TextUtils.isEmpty(contact)) {
            TextView contactInfo = (TextView) findViewById(R.id.contact_info);
            contactInfo.setVisibility(View.VISIBLE);
            contactInfo.setText("Not seeing what you want?\nContact the restaurant at " + contact);

            // A contact matching the Android email pattern opens a send intent addressed to it
            // with the message/rfc822 type. Anything else is dialled as a tel: URI.
            if (Patterns.EMAIL_ADDRESS.matcher(contact).matches()) {
                contactInfo.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    public void onDebouncedClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
                        startActivity(intent);
                    }
                });
            } else {
                contactInfo.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    public void onDebouncedClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + contact));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
