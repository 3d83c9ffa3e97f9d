/*
 * Sends reservation and booking operations over the shared socket client and mirrors the replies
 * into Realm before reporting to an ApiCallback. Reads fetch lists or single records and replace
 * or merge the local copies. Create and update calls first refresh the account state and only then
 * emit, passing a refresh error straight to the caller. Slots are addressed by template id plus
 * date or by slot id, the same way as in the lock request, and successful writes return the
 * affected id in an Intent extra.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataElementHandler;
import com.lornevan.android.network.callbacks.DataObjectHandler;
import com.lornevan.android.network.callbacks.ElementHandler;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.Booking;
import com.lornevan.android.model.Review2;
import com.lornevan.android.model.Trip;
import com.lornevan.android.ui.requests.slots.models.Slot;

import io.realm.Realm;

import org.json.JSONArray;

public final class ReservationApi extends ResponseUtils {

    public SparseArray<String> labels;
    public boolean flag;

    /**
     * Three cancellation levels, each carrying its lowercase string form in label.
     */
    public enum CancellationLevel {
        Normal("normal"),
        Warning("warning"),
        Penalty("penalty");

        public final String label;

        CancellationLevel(String label) {
            this.label = label;
        }
    }

    private static ReservationApi instance;

    /**
     * Creates the single shared instance on first call.
     */
    public static ReservationApi getInstance() {
        if (instance == null) instance = new ReservationApi();
        return instance;
    }

    /**
     * Pages through closed bookings ten at a time, newest first: skip 0 gives the first ten, and
     * skip 20 gives the third page. The limit is sent as the string "10".
     */
    public void getClosedBookings(final int skip, final ApiCallback callback) {
        JsonObject data = new JsonObject();
        data.addProperty("status", "closed");
        data.addProperty("skip", skip);
        data.addProperty("limit", "10");
        data.addProperty("sort", "datetime DESC");
        getBookings(callback, data);
    }

    /**
     * A null data sends an empty string body. Each element is cast to JsonObject and has its
     * relations linked before the whole array is saved as Booking records in one call.
     */
    public void getBookings(final ApiCallback callback, JsonObject data) {
        client.emit("get", "/mobile/consumer/bookings", data == null ? "" : data.toString(), new ElementHandler(callback) {
            @Override
            public void onSuccess(final JsonArray response) {
                for (int i = 0; i < response.size(); i++) RemoteSync.linkBookingRelations((JsonObject) response.get(i));
                RemoteSync.saveArray(Booking.class, response);
                notifyDone(callback);
            }
        }, callback);
    }

    /**
     * Fetches the current user's reservations and replaces every locally stored Review2 record
     * with them.
     */
    public void getReservations(final ApiCallback callback) {
        client.emit("get", "/mobile/consumer/me/reservations", "", new DataElementHandler(callback) {

                    @Override
                    public void onSuccess(final JsonArray response) {

                        for (int i = 0; i < response.size(); i++) {
                            JsonObject jsonReservation = (JsonObject) response.get(i);
                            // Each reservation is linked through its venue_id key, then stamped,
                            // before any Realm write.
                            RemoteSync.linkRelation(jsonReservation, "venue_id", true);
                        }

                        new StringBuilder("RealmWidgetBooking : +").append(response.size());

                        for (int i = 0; i < response.size(); i++)
                            RemoteSync.stampLocalUpdate(response.get(i).getAsJsonObject());

                        // replace all locally stored reservations with the server's list
                        final Realm realm = Realm.getDefaultInstance();
                        // Delete and insert share one transaction, so the store moves from the old
                        // list to the new one in a single commit. An empty server list leaves no
                        // reservations stored.
                        realm.beginTransaction();
                        realm.where(Review2.class).findAll().deleteAllFromRealm();
                        realm.createOrUpdateAllFromJson(Review2.class, response.toString());
                        realm.commitTransaction();
                        realm.close();

                        notifyDone(callback);
                    }

                    @Override
                    public void onError(JSONArray errorResponse) {
                        errorResponse.toString();
                        // A server error still ends in notifyDone rather than an error callback,
                        // and the local records are left untouched.
                        notifyDone(callback);
                    }
                }, callback);
    }

    /**
     * Saves the invoice as a Trip and, if the booking it names is stored locally, attaches the
     * Trip as that booking's payment, all in one transaction. An unknown booking still leaves the
     * Trip saved.
     */
    public void getInvoice(final int bookingId, final ApiCallback callback) {
        client.emit("get", String.format("/mobile/consumer/bookings/%d/invoice", bookingId), "", new DataObjectHandler(callback) {
            @Override
            public void onSuccess(final JsonObject response) {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                Trip trip = realm.createOrUpdateObjectFromJson(Trip.class, response.toString());
                Booking booking = realm.where(Booking.class).equalTo("id", trip.getBookingId()).findFirst();
                if (booking != null) booking.setPayment(trip);
                realm.commitTransaction();
                realm.close();
                notifyDone(callback);
            }
        }, callback);
    }


    /**
     * Creates a reservation booking once the account refresh succeeds. The reply's booking object
     * is saved and its id is returned as the bookingId extra.
     */
    public void createReservation(final Slot slot, final String restaurantId, final int people, final String note, final ApiCallback callback) {
        AccountManager.getInstance().refreshAccountState(new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                JsonObject request = new JsonObject();
                request.addProperty("notes", note);
                request.addProperty("number_of_people", people);
                request.addProperty("restaurant_id", restaurantId);

                if (slot.isTemplate()) {
                    request.addProperty("slot_template_id", slot.getSlot_template_id());
                    request.addProperty("date", slot.getDateTime().getDateStringYMD());
                } else {
                    request.addProperty("slot_id", slot.getSlot_id());
                }

                // The source field is always RESERVE for requests built here.
                request.addProperty("source", "RESERVE");

                client.emit("post", "/mobile/consumer/reservationbookings", request.toString(), new DataObjectHandler(callback) {
                    @Override
                    public void onSuccess(final JsonObject jobject) {
                        // A success reply wraps the booking under a booking key, and its id must
                        // be readable as an int.
                        JsonObject booking = jobject.get("booking").getAsJsonObject();
                        RemoteSync.saveBooking(booking);
                        int id = booking.get("id").getAsInt();

                        Intent intent = new Intent();
                        intent.putExtra("bookingId", id);
                        sendIntent(callback, intent);
                    }
                }, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }


    /**
     * Updates a reservation by PUT and swaps the local Review2 record for the server's copy. The
     * result extra is widgetBookingId, holding the reply's id as a string.
     */
    public void updateReservation(final Slot slot, final String reservationId, final int people, final String note, final int venueId, final ApiCallback callback) {
        AccountManager.getInstance().refreshAccountState(new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                JsonObject request = new JsonObject();
                request.addProperty("number_of_people", people);
                request.addProperty("notes", note);

                if (slot.isTemplate()) {
                    request.addProperty("slot_template_id", slot.getSlot_template_id());
                    request.addProperty("date", slot.getDateTime().getDateStringYMD());
                } else {
                    request.addProperty("slot_id", slot.getSlot_id());
                }

                client.emit("put", "/mobile/consumer/reservations/" + reservationId, request.toString(), new DataObjectHandler(callback) {
                    @Override
                    public void onSuccess(final JsonObject jsonReservation) {
                        // Fills venue_id from the argument only when the reply lacks it and
                        // venueId is positive, so 0 leaves the reply unchanged before linking.
                        if (!jsonReservation.has("venue_id") && venueId > 0)
                            jsonReservation.addProperty("venue_id", venueId);

                        RemoteSync.linkRelation(jsonReservation, "venue_id", true);
                        RemoteSync.stampLocalUpdate(jsonReservation);

                        final Realm realm = Realm.getDefaultInstance();
                        try {
                            realm.beginTransaction();
                            // The old record is deleted by the string reservationId before the
                            // reply is stored, so a reply carrying a different id does not leave
                            // the old record behind.
                            Review2 reservation = realm.where(Review2.class).equalTo("id", reservationId).findFirst();
                            if (reservation != null) reservation.deleteFromRealm();
                            realm.createOrUpdateObjectFromJson(Review2.class, jsonReservation.toString());
                            realm.commitTransaction();
                        } finally {
                            // If anything before commit throws, the open transaction is rolled
                            // back here. After a normal commit this check is false and only close
                            // runs.
                            if (realm.isInTransaction()) realm.cancelTransaction();
                            realm.close();
                        }
                        String bookingId = jsonReservation.get("id").getAsString();

                        Intent intent = new Intent();
                        intent.putExtra("widgetBookingId", bookingId);
                        sendIntent(callback, intent);
                    }
                }, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }


    /**
     * Follows the same flow as createReservation but sends a PUT to the existing booking id,
     * without a source field. The saved booking's id comes back as bookingId.
     */
    public void updateBooking(final Slot slot, final int bookingId, final String restaurantId, final int people, final String note, final ApiCallback callback) {
        AccountManager.getInstance().refreshAccountState(new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                JsonObject request = new JsonObject();
                request.addProperty("number_of_people", people);
                request.addProperty("notes", note);
                request.addProperty("restaurant_id", restaurantId);

                if (slot.isTemplate()) {
                    request.addProperty("slot_template_id", slot.getSlot_template_id());
                    request.addProperty("date", slot.getDateTime().getDateStringYMD());
                } else {
                    request.addProperty("slot_id", slot.getSlot_id());
                }

                client.emit("put", "/mobile/consumer/reservationbookings/" + bookingId, request.toString(), new DataObjectHandler(callback) {
                    @Override
                    public void onSuccess(final JsonObject jobject) {
                        JsonObject booking = jobject.get("booking").getAsJsonObject();
                        RemoteSync.saveBooking(booking);
                        final int id = booking.get("id").getAsInt();

                        Intent intent = new Intent();
                        intent.putExtra("bookingId", id);
                        sendIntent(callback, intent);
                    }
                }, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }


}
