/*
 * Caches recommendation lists per booking request id in a singleton and records when the last
 * successful load happened. A RecommendationResponseParser is built for one request id and
 * receives the reply array through DataElementHandler. It converts each element into a
 * Recommendation and stores the list in the shared map.
 */
package com.lornevan.android.network.booking;

import com.google.gson.JsonArray;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataElementHandler;
import com.lornevan.android.ui.requests.model.Recommendation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recommendations of other venues per request group, kept for an hour after the last load
 * (RecommendationActivity checks lastFetched).
 */
public final class RecommendationRepository {

    private static RecommendationRepository instance;

    public final BookingSocketManager api = BookingSocketManager.getInstance();
    /**
     * A new load for an id replaces that id's whole list instead of merging with it.
     */
    public final Map<Integer, List<Recommendation>> recommendationsByBookingId = new HashMap<>();
    /**
     * Wall-clock milliseconds of the latest successful parse for any id, so one load refreshes the
     * age of every cached list.
     */
    public long lastFetched;

    private RecommendationRepository() {
    }

    public static RecommendationRepository getInstance() {
        if (instance == null) instance = new RecommendationRepository();
        return instance;
    }

    /**
     * Reads the "data" array of a recommendations reply into the list of bookingRequestId, then
     * reports done to callback; a failed reply goes to responseHandler.onError.
     */
    public static final class RecommendationResponseParser extends DataElementHandler {
        final RecommendationRepository repository;
        final int bookingRequestId;
        final ApiCallback callback;

        /**
         * responseHandler goes to the superclass, and callback is only told that the load is done.
         */
        public RecommendationResponseParser(RecommendationRepository repository, ApiCallback responseHandler, int bookingRequestId, ApiCallback callback) {
            super(responseHandler);
            this.repository = repository;
            this.bookingRequestId = bookingRequestId;
            this.callback = callback;
        }

        @Override
        public void onSuccess(JsonArray element) {
            // Each element must be a JSON object, because getAsJsonObject throws otherwise. An
            // empty array stores an empty list and still updates lastFetched and posts done.
            List<Recommendation> recommendations = new ArrayList<>();
            for (int i = 0; i < element.size(); i++) {
                recommendations.add(new Recommendation(element.get(i).getAsJsonObject()));
            }
            repository.recommendationsByBookingId.put(bookingRequestId, recommendations);
            repository.lastFetched = System.currentTimeMillis();
            ResponseUtils.notifyDone(callback);
        }
    }
}
