/*
 * Collects booking requests that share a container and derives summary values from them: the first
 * request, the highest status and the venue ids.
 */
package com.lornevan.android.ui.requests.model;

import com.lornevan.android.shared.models.Model;

import java.util.ArrayList;

/**
 * Groups the booking requests of one container.
 */
public final class RequestGroup extends Model {
    public final int containerId;
    private final String state;
    public final ArrayList<BookingRequest> requests = new ArrayList<>();

    /**
     * The group id is the request's containerId. The state is taken from the first request
     * only.
     */
    public RequestGroup(BookingRequest request) {
        containerId = request.containerId;
        state = request.state;
        requests.add(request);
    }

    /**
     * Returns null when the list is empty.
     */
    public final BookingRequest first() {
        BookingRequest ret = null;
        if (requests != null && !requests.isEmpty()) {
            ret = requests.get(0);
        }
        return ret;
    }

    /**
     * Returns the highest status code among the requests, starting from ACTIVE; subtracting one on
     * both sides leaves the comparison unchanged. For PENDING (2) and ACCEPTED (6) the result is
     * 6, and an empty group gives ACTIVE (1).
     */
    public final int maxStatus() {
        int ret = BookingRequest.BookingRequestStatus.ACTIVE;
        if (requests != null && !requests.isEmpty()) {
            for (BookingRequest request : requests) {
                ret = request.computeStatus() - 1 > ret - 1 ? request.computeStatus() : ret;
            }
        }
        return ret;
    }

    /**
     * Requests without a venue are skipped, and repeated ids are kept.
     */
    public final ArrayList<Integer> venueIds() {
        ArrayList<Integer> venues = new ArrayList<>();
        if (requests != null && !requests.isEmpty()) {
            for (BookingRequest request : requests) {
                if (request.venue != null) {
                    venues.add(request.venue.id);
                }
            }
        }

        return venues;
    }
}
