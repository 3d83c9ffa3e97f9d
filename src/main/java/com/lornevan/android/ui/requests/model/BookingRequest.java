/*
 * Converts a network BookingRequest into the fields the request screens use and maps its status
 * string to a BookingRequestStatus code. When the request has a venue with a non-empty street, the
 * venue is built and both dates are parsed in the venue's time zone. Otherwise each date is parsed
 * without a zone, and only when its string is non-empty. RequestGroup reads state directly and
 * groups requests by containerId.
 */
package com.lornevan.android.ui.requests.model;

import android.text.TextUtils;

import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Model;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.venues.model.Venue;

public final class BookingRequest extends Model {
    public final int partySize;
    public final int offerId;
    public final int containerId;

    public Account account;
    public Venue venue;

    public Date startDate;
    public Date endDate;

    /**
     * Raw status string from the server; package-private so RequestGroup can copy it.
     */
    String state;
    private final String message;
    private final boolean venueSeen;
    private final boolean venueRejected;
    private final float rating;

    private Date sourceDate;
    private Date tagDate;

    public BookingRequest(com.lornevan.android.model.BookingRequest request) {
        partySize = request.getPartySize();
        offerId = request.getId();

        UserProfile2 requestVenue = request.getVenue();
        if (requestVenue != null && !TextUtils.isEmpty(requestVenue.getStreet())) {
            venue = new Venue(requestVenue);

            // startDate comes from getVenueNote and endDate from getDate.
            startDate = new Date(request.getVenueNote(), venue.timeZone);
            endDate = new Date(request.getDate(), venue.timeZone);
        } else {
            if (!TextUtils.isEmpty(request.getVenueNote())) {
                startDate = new Date(request.getVenueNote());
            }

            if (!TextUtils.isEmpty(request.getDate())) {
                endDate = new Date(request.getDate());
            }
        }

        if (request.getUser() != null) {
            this.account = new Account(request.getUser());
        }

        state = request.getStatus();

        rating = request.getRating();
        venueSeen = request.isVenueSeen();
        venueRejected = request.isVenueRejected();

        state = request.getStatus();

        // containerId is the request's booking id and is the key RequestGroup groups by.
        containerId = request.getBookingId();

        message = request.getMessage();

        final String source = request.getSource();
        if (!TextUtils.isEmpty(source)) {
            sourceDate = new Date(source);
        }

        final String tag = request.getTag();
        if (!TextUtils.isEmpty(tag)) {
            tagDate = new Date(tag);
        }

        final String note = request.getNote();
        if (!TextUtils.isEmpty(note)) {
            Date noteDate = new Date(note);
        }
    }

    /**
     * null and pending both give PENDING, and any string not listed, such as rejected, falls back
     * to ACTIVE.
     */
    public final int computeStatus() {
        int calculatedUserStatus = BookingRequestStatus.ACTIVE;

        if (state == null || state.equals("pending")) {
            calculatedUserStatus = BookingRequestStatus.PENDING;
        } else if (state.equals("expired")) {
            calculatedUserStatus = BookingRequestStatus.EXPIRED;
        } else if (state.equals("canceled")) {
            calculatedUserStatus = BookingRequestStatus.CANCELED;
        } else if (state.equals("closed")) {
            calculatedUserStatus = BookingRequestStatus.CLOSED;
        } else if (state.equals("accepted")) {
            calculatedUserStatus = BookingRequestStatus.ACCEPTED;
        }

        return calculatedUserStatus;
    }

    public static final class BookingRequestStatus {
        public static final int ACTIVE = 1;
        public static final int PENDING = 2;
        public static final int EXPIRED = 3;
        public static final int CANCELED = 4;
        public static final int CLOSED = 5;
        public static final int ACCEPTED = 6;
        private static final int[] VALUES = {ACTIVE, PENDING, EXPIRED, CANCELED, CLOSED, ACCEPTED};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected BookingRequestStatus() {
        }
    }
}
