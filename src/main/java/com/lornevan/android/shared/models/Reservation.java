/*
 * Wraps either a booking or a request group behind one view that reports status, time, venue and
 * guest count. Each constructor sets one source and leaves the other null. The data getters check
 * the booking first and otherwise read the group, using the request it returns from first() for
 * details. The unread message count and the new-booking flag are plain state that the caller sets
 * and reads back.
 */
package com.lornevan.android.shared.models;

import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.venues.model.Venue;

public class Reservation extends Model {

    private final RequestGroup requestContainer;
    private final Booking booking;
    private int unreadRequestMessages;
    private boolean newBooking;

    public Reservation(Booking booking) {
        this.booking = booking;
        this.requestContainer = null;
    }

    public Reservation(RequestGroup requestContainer) {
        this.requestContainer = requestContainer;
        this.booking = null;
    }

    public RequestGroup getRequestContainer() {
        return requestContainer;
    }

    public Booking getBooking() {
        return booking;
    }

    /**
     * Unlike the other getters, this one has no null guard on the group, so a Reservation built
     * from a null booking throws here. A closed booking with 0 loyalty points maps to RATE, and
     * one with 5 points maps to CLOSED. Any booking status other than OPEN or CLOSED also maps to
     * CLOSED.
     */
    public ReservationStatus getStatus() {
        if (booking != null) {
            if (booking.getStatus() == Booking.Status.OPEN) {
                return ReservationStatus.OPEN;
            } else if (booking.getStatus() == Booking.Status.CLOSED) {
                return booking.loyaltyPoints > 0 ? ReservationStatus.CLOSED : ReservationStatus.RATE;
            } else {
                return ReservationStatus.CLOSED;
            }
        }
        // The group's highest status decides the result: PENDING stays PENDING, ACCEPTED is shown
        // as OPEN, and anything else as CLOSED.
        if (requestContainer.maxStatus() == BookingRequest.BookingRequestStatus.PENDING) {
            return ReservationStatus.PENDING;
        } else if (requestContainer.maxStatus() == BookingRequest.BookingRequestStatus.ACCEPTED) {
            return ReservationStatus.OPEN;
        } else {
            return ReservationStatus.CLOSED;
        }
    }

    public Date getBookingTime() {
        if (booking != null) {
            return booking.date;
        }
        if (requestContainer != null) {
            return requestContainer.first().startDate;
        }
        return null;
    }

    public Venue getVenue() {
        if (booking != null) {
            return booking.venue;
        }
        if (requestContainer != null) {
            return requestContainer.first().venue;
        }
        return null;
    }

    public int getGuests() {
        if (booking != null) {
            return booking.partySize;
        }
        if (requestContainer != null) {
            return requestContainer.first().partySize;
        }
        return 0;
    }

    public String getTime() {
        if (booking != null) {
            // The booking path passes its single date as both ends of the range, while the request
            // path uses the request's own start and end dates.
            return booking.date.getTimeRangeStringToDate(booking.date, true);
        }
        if (requestContainer != null) {
            BookingRequest request = requestContainer.first();
            return request.startDate.getTimeRangeStringToDate(request.endDate, true);
        }
        return null;
    }

    public int getUnreadRequestMessages() {
        return unreadRequestMessages;
    }

    public void setUnreadRequestMessages(int unreadRequestMessages) {
        this.unreadRequestMessages = unreadRequestMessages;
    }

    public boolean isNewBooking() {
        return newBooking;
    }

    public void setNewBooking(boolean newBooking) {
        this.newBooking = newBooking;
    }

    public enum ReservationStatus {
        PENDING,
        OPEN,
        RATE,
        CLOSED
    }

}
