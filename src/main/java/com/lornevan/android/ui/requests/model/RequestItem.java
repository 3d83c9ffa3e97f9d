/*
 * Turns a Review record from the data layer into an offer card's fields and works out the offer's
 * display status. RequestConversationFragment overwrites remainingSeconds from expiryDate and
 * decrements it every second, and computeStatus reads it to expire offers that were not accepted.
 */
package com.lornevan.android.ui.requests.model;

import android.text.TextUtils;

import com.lornevan.android.model.Review;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Model;
import com.lornevan.android.ui.venues.model.Venue;

public final class RequestItem extends Model {
    public final int offerId;
    private final int bookingId;
    public final Date date;
    public final Venue venue;
    public final int rating;
    private final boolean requestApproved;
    public Date expiryDate;
    public int remainingSeconds;

    public final String venueKey;
    private final String requestPhone;

    public RequestItem(Review review) {
        bookingId = review.getBookingId();
        offerId = review.getId();
        // The venue comes from the review's author, and the date from its title, parsed in that
        // venue's time zone.
        venue = new Venue(review.getAuthor());

        venueKey = review.getType();

        date = new Date(review.getTitle(), venue.timeZone);
        // requestPhone holds the status string that computeStatus reads.
        requestPhone = review.getComment();
        rating = review.getRating();
        // Starts from the review's score until the fragment recomputes it from expiryDate.
        remainingSeconds = review.getScore();
        requestApproved = review.isApproved();

        final String createdAt = review.getCreatedAt();
        if (!TextUtils.isEmpty(createdAt)) {
            Date createdDate = new Date(createdAt);
            // Expiry is the creation time plus rating seconds, so an offer created at 12:00:00
            // with rating 900 expires at 12:15:00; without a creation time expiryDate stays null.
            expiryDate = new Date(createdAt);
            expiryDate.addSeconds(rating);
        }

        final String lastUpdated = review.getUpdatedAt();
        if (!TextUtils.isEmpty(lastUpdated)) {
            Date updatedDate = new Date(lastUpdated);
        }

        final String modify = review.getSlug();
        if (!TextUtils.isEmpty(modify)) {
            Date modifyDate = new Date(modify);
        }

    }

    /**
     * Maps the status string, with null counting as pending and unlisted strings as ACTIVE, then
     * forces EXPIRED for any offer not accepted that has no time left or has requestApproved set.
     * Example: pending with 120 seconds left and the flag false stays PENDING; rejected with 0
     * seconds becomes EXPIRED.
     */
    public final int computeStatus() {
        int calculatedUserStatus = RequestStatus.ACTIVE;

        if (requestPhone == null || requestPhone.equals("pending")) {
            calculatedUserStatus = RequestStatus.PENDING;
        } else if (requestPhone.equals("expired")) {
            calculatedUserStatus = RequestStatus.EXPIRED;
        } else if (requestPhone.equals("rejected")) {
            calculatedUserStatus = RequestStatus.REJECTED;
        } else if (requestPhone.equals("accepted")) {
            calculatedUserStatus = RequestStatus.ACCEPTED;
        }

        // anything not accepted counts as expired once time is up or the flag is set
        if ((remainingSeconds <= 0 || requestApproved) && calculatedUserStatus != RequestStatus.ACCEPTED) {
            calculatedUserStatus = RequestStatus.EXPIRED;
        }

        return calculatedUserStatus;
    }

    public static final class RequestStatus {
        public static final int ACTIVE = 1;
        public static final int PENDING = 2;
        public static final int EXPIRED = 3;
        public static final int REJECTED = 4;
        public static final int ACCEPTED = 5;
        private static final int[] VALUES = {ACTIVE, PENDING, EXPIRED, REJECTED, ACCEPTED};

        protected RequestStatus() {
        }
    }
}
