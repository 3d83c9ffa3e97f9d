/*
 * Holds one drawer row's display text and routing data. The two-argument constructor makes a
 * header or empty-section row that has only a title. The Reservation constructor derives the type,
 * id, day fields, title and badge data from a reservation.
 */
package com.lornevan.android.ui.mainactivity;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Reservation;

public final class DrawerItem {
    String title;
    String time;
    String dayName;
    String dayNumber;
    int itemId;
    DrawerAdapter.ItemType type;
    String bookingRef;
    boolean isNewBooking;
    int unreadCount;

    public DrawerItem(String title, boolean header) {
        this.title = title;
        type = header ? DrawerAdapter.ItemType.Header : DrawerAdapter.ItemType.Empty;
    }

    public DrawerItem(Reservation reservationItem) {
        boolean isBooking = reservationItem.getBooking() != null;
        // A booking makes this a Reservation row with the booking id; otherwise it is a Request
        // row with the request container id.
        this.type = isBooking ? DrawerAdapter.ItemType.Reservation : DrawerAdapter.ItemType.Request;
        this.itemId = isBooking ? reservationItem.getBooking().bookingId : reservationItem.getRequestContainer().containerId;
        // Only bookings with id 0 (widget bookings) keep their widget booking id, which onItemClick
        // then uses instead of the id.
        if (isBooking && this.itemId == 0) {
            this.bookingRef = reservationItem.getBooking().cancelReason;
        }
        Date date = reservationItem.getBookingTime();
        dayName = date.getDayNameShortened();
        dayNumber = date.getDayInMonth();
        time = reservationItem.getTime();
        // Only a booking with a venue uses the venue name. Every other row's title is the meal
        // name, the for_text string and the guest count, joined with spaces.
        if (isBooking && reservationItem.getVenue() != null) {
            title = reservationItem.getVenue().name;
        } else {
            title = date.getMealNameString() + " " + ReserveApplication.getContext().getString(R.string.for_text) + " " + reservationItem.getGuests();
        }
        isNewBooking = reservationItem.isNewBooking();
        this.unreadCount = reservationItem.getUnreadRequestMessages();
    }
}
