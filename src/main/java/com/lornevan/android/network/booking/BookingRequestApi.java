/*
 * Sends booking-request operations over the shared socket client and turns each reply into local
 * storage writes and an ApiCallback result. Submitting first refreshes the account state and only
 * emits once that succeeds; a refresh error goes straight to the caller. Replies are parsed
 * through AuthManager and checked for success, and a failed reply goes to showError with the raw
 * response. Cancellation policies are filtered on the client by party size and time window, and
 * slot locking sends a request whose outcome is ignored.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataElementHandler;
import com.lornevan.android.network.callbacks.DataObjectHandler;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.shared.models.CancellationPolicy;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.slots.models.Slot;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.TimeZone;

import org.json.JSONArray;

public final class BookingRequestApi extends ResponseUtils {

    public int bookingCount;

    private static BookingRequestApi instance;
    private final String bookingRequestsPath = "/mobile/consumer/bookingrequests";

    private BookingRequestApi() {
    }

    /**
     * Creates the single shared instance on first call; every caller afterwards gets the same
     * object.
     */
    public static BookingRequestApi getInstance() {
        if (instance == null) instance = new BookingRequestApi();
        return instance;
    }


    /**
     * Builds a request holding one venue offer, posts it and stores the returned booking requests.
     * It then hands the new id and the caller's callback to ConversationLoader, so on success the
     * caller hears from the loader rather than from this method.
     */
    public void submitRequest(final Date startDate, final Date endDate, final int guests, final String requestNote, final int venueId, final ApiCallback callback) {
        AccountManager.getInstance().refreshAccountState(new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                // The offer list here always has exactly one entry: the given venue, with overage
                // sent as the string "1.0".
                JsonObject venueOffer = new JsonObject();
                venueOffer.addProperty("overage", "1.0");
                venueOffer.addProperty("venue", venueId);

                JsonArray venueOffers = new JsonArray();
                venueOffers.add(venueOffer);

                JsonObject request = new JsonObject();
                request.addProperty("start", startDate.getISO8601Format());
                request.addProperty("end", endDate.getISO8601Format());
                request.addProperty("guests", guests);
                request.addProperty("requestNote", requestNote);
                request.add("requests", venueOffers);

                AnalyticsUtils.trackEvent("submit_request", "Reservation_Flow");
                VenueSearch.getInstance().setSearchDate(2, null);

                client.emit("post", bookingRequestsPath, request.toString(), new Acknowledge() {
                    @Override
                    public void acknowledge(JSONArray response) {
                        logChunked(response.toString());
                        // A success reply holds a bookingRequest object, which carries both the
                        // bookingRequests array to save and its own id.
                        JsonObject jobject = AuthManager.getInstance().parseArrayResponse(response);
                        if (AuthManager.isSuccess(jobject)) {
                            AnalyticsUtils.trackAdjustEvent("ss4kit");
                            jobject = jobject.get("bookingRequest").getAsJsonObject();
                            RemoteSync.saveBookingRequests(jobject.get("bookingRequests").getAsJsonArray());
                            int id = jobject.get("id").getAsInt();
                            // The loader receives the original callback, so it decides what the
                            // caller sees next.
                            ConversationLoader.getInstance().loadBookingRequest(id, true, callback);
                        } else showError(callback, response);
                    }
                }, callback);
            }

            @Override
            public void onError(int statusCode, String message) {
                callback.onError(statusCode, message);
            }
        });
    }


    /**
     * Adds a venue to an existing booking request container, addressed by
     * bookingRequest.containerId. On success the callback gets the venue and container ids as
     * extras.
     */
    public void addToContainer(final BookingRequest bookingRequest, final int venueId, final ApiCallback callback) {

        // The added venue reuses the existing request's dates, party size and account id, so it
        // joins with the same window and guest count.
        JsonObject request = new JsonObject();
        request.addProperty("end", bookingRequest.endDate.getISO8601Format());
        request.addProperty("start", bookingRequest.startDate.getISO8601Format());
        request.addProperty("guests", bookingRequest.partySize);
        request.addProperty("overage", "1.0");
        request.addProperty("user", bookingRequest.account.id);
        request.addProperty("venue", venueId);

        client.emit("post", "/mobile/consumer/bookingrequestcontainers/" + bookingRequest.containerId + "/add", request.toString(), new Acknowledge() {
            @Override
            public void acknowledge(JSONArray response) {
                logChunked(response.toString());
                JsonObject jobject = AuthManager.getInstance().parseArrayResponse(response);
                if (AuthManager.isSuccess(jobject)) {
                    Intent intent = new Intent();
                    intent.putExtra("venueID", venueId);
                    intent.putExtra("bookingRequestContainerID", bookingRequest.containerId);
                    sendIntent(callback, intent);
                } else showError(callback, response);
            }
        }, callback);
    }


    /**
     * Fetches a restaurant's policies for the start date and keeps those that apply. Their
     * abridged descriptions are joined, separated by blank lines, into the cancellationPolicy
     * extra; when none apply it sends a plain success.
     */
    public void getCancellationPolicy(final int guests, final String restaurantId, final Date startTime, final Date endTime, final TimeZone timezone, final ApiCallback callback) {
        // Only the start date goes into the query; endTime is used only in the local overlap check
        // below.
        String url = "/mobile/consumer/restaurants/" + restaurantId + "/policies?number_of_guests=" + guests + "&date=" + startTime.getDateStringYMD();

        client.emit("get", url, "", new DataElementHandler(callback) {
            @Override
            public void onSuccess(JsonArray policies) {
                StringBuilder cancellationPolicy = new StringBuilder();

                for (int i = 0; i < policies.size(); i++) {
                    CancellationPolicy policy = new Gson().fromJson(policies.get(i).toString(), CancellationPolicy.class);
                    // Policy times are read in the given timezone, then each edge is widened by
                    // one minute. A policy ending at 20:00 becomes 20:01, which is later than a
                    // request starting at 20:00, so windows that only touch still count as
                    // overlapping.
                    Date policyStart = new Date(policy.getStart_time(), timezone);
                    Date policyEnd = new Date(policy.getEnd_time(), timezone);
                    policyStart.addMinutes(-1);
                    policyEnd.addMinutes(1);

                    // A policy applies when it is active, min <= guests <= max (both inclusive, so
                    // 6 guests fit a 2 to 6 policy), and its widened window overlaps the requested
                    // one.
                    if (policy.isActive() && policy.getMax_party_size() >= guests && policy.getMin_party_size() <= guests && policyStart.isEarlierThan(endTime) && policyEnd.isLaterThan(startTime)) {
                        cancellationPolicy.append(policy.getAbridged_description()).append("\n\n");
                    }
                }

                String policy = cancellationPolicy.toString();
                // An empty result, whether no policies came back or none matched, sends no extra.
                if (TextUtils.isEmpty(policy)) notifySuccess(callback);
                else {
                    Intent intent = new Intent();
                    intent.putExtra("cancellationPolicy", policy);
                    sendIntent(callback, intent);
                }
            }
        }, callback);
    }

    /**
     * Asks the server to lock a slot for the venue. The local callback ignores both success and
     * error, so the caller learns nothing of the outcome.
     */
    public void lockSlot(final String venueId, final Slot slot) {

        JsonObject data = new JsonObject();

        // A template slot is addressed by its template id plus its date in year-month-day form; a
        // concrete slot sends only slot_id.
        if (slot.isTemplate()) {
            data.addProperty("slot_template_id", slot.getSlot_template_id());
            data.addProperty("date", slot.getDateTime().getDateStringYMD());
        } else {
            data.addProperty("slot_id", slot.getSlot_id());
        }

        final ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        };

        client.emit("post", String.format("/mobile/consumer/restaurants/%s/slots/lock", venueId), data.toString(), new DataObjectHandler(callback) {
            @Override
            public void onSuccess(JsonObject jobject) {
                notifyDone(callback);
            }
        }, callback);
    }

}
