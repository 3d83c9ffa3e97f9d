/*
 * Writes server JSON into the default Realm store and applies push updates to it. First,
 * linkRelation and linkBookingRelations reshape payloads so nested relations become id-only
 * objects. Next, stampLocalUpdate adds localUpdatedAt. Then createOrUpdate writes them inside a
 * transaction. The push handlers branch on "verb", create or edit the record, commit, and only
 * then ask VenueApi to sync before sending a local broadcast. The static lastUpdatedAt is shared
 * by every write path, and each method opens its own Realm instance and closes it.
 */
package com.lornevan.android.session;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.model.Booking;
import com.lornevan.android.model.BookingRequest;
import com.lornevan.android.model.BookingRequestContainer;
import com.lornevan.android.model.Lap;
import com.lornevan.android.model.Message;
import com.lornevan.android.model.PaymentMethod;
import com.lornevan.android.model.Review;
import com.lornevan.android.model.Review2;
import com.lornevan.android.model.Sample;
import com.lornevan.android.model.Trip;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.model.Visit;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.AnalyticsUtils;

import io.realm.Realm;

import java.util.Calendar;

public final class RemoteSync {
  /**
   * Set at the first stamp and reused after that, so every record stamped since then carries the
   * same instant unless this public field is changed.
   */
  public static JsonPrimitive lastUpdatedAt;

  /**
   * Deletes every record of nine model classes in one transaction. If any step throws, the whole
   * database file is deleted instead.
   */
  public static void clearAll() {
    try {
      final Realm realm = Realm.getDefaultInstance();
      realm.beginTransaction();
      realm.where(Booking.class).findAll().deleteAllFromRealm();
      realm.where(BookingRequest.class).findAll().deleteAllFromRealm();
      realm.where(Review2.class).findAll().deleteAllFromRealm();
      realm.where(PaymentMethod.class).findAll().deleteAllFromRealm();
      realm.where(Trip.class).findAll().deleteAllFromRealm();
      realm.where(Sample.class).findAll().deleteAllFromRealm();
      realm.where(Lap.class).findAll().deleteAllFromRealm();
      realm.where(Visit.class).findAll().deleteAllFromRealm();
      realm.where(Message.class).findAll().deleteAllFromRealm();
      realm.commitTransaction();
      realm.close();
    } catch (Exception e) {
      // The database could not be cleared, so it is deleted as a whole
      Realm.deleteRealm(ReserveApplication.getRealm());
    }
  }

  /**
   * Stamps every element before writing, so the batch shares one localUpdatedAt, then writes the
   * whole array in a single transaction. Each element must be a JSON object, or getAsJsonObject
   * throws before anything is written.
   */
  public static void saveArray(Class type, JsonArray jsonArray) {
    new StringBuilder().append(type.getSimpleName()).append(" : +").append(jsonArray
      .size());
    for (int i = 0; i < jsonArray.size(); i++) {
      stampLocalUpdate(jsonArray.get(i).getAsJsonObject());
    }
    final Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    // createOrUpdate matches rows by primary key, so an element whose id is already stored updates
    // that row instead of adding a second one.
    realm.createOrUpdateAllFromJson(type, jsonArray.toString());
    realm.commitTransaction();
    realm.close();
  }

  public static void saveObject(Class type, JsonObject jsonObject) {
    new StringBuilder().append(type.getSimpleName()).append(": +1");
    stampLocalUpdate(jsonObject);
    final Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.createOrUpdateObjectFromJson(type, jsonObject.toString());
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Changes the given object in place, adding or overwriting its localUpdatedAt key.
   */
  public static void stampLocalUpdate(JsonObject object) {
    if (lastUpdatedAt == null) {
      final Date date = new Date(Calendar.getInstance());
      lastUpdatedAt = new JsonPrimitive(date.getISO8601Format());
    }
    object.add("localUpdatedAt", lastUpdatedAt);
  }

  /**
   * Replaces the nested relation under {@code key} with an object that holds only its id.
   * A nested object is reduced to its id only when {@code id} is set.
   */
  public static void linkRelation(JsonObject object, String key, boolean id) {
    if (object == null || !object.has(key)) {
      return;
    }
    JsonElement item = object.get(key);
    // -1 means nothing to rewrite, so a relation whose real id is -1 is left as it was.
    int value = -1;
    if (item instanceof JsonNull) {
      // JSON null: left unchanged
    } else if (item instanceof JsonObject) {
      if (id) {
        // Example: {"venue": {"id": 7, "name": "x"}} becomes {"venue": {"id": 7}}. A nested object
        // with no "id" throws here.
        value = item.getAsJsonObject().get("id").getAsInt();
      } else if (item instanceof JsonObject) {
        // Only the "booking" key is reshaped further: the booking rules run on the nested object
        // in place.
        if (key.equals("booking")) {
          linkBookingRelations(item.getAsJsonObject());
        }

        // With id unset, a nested object is kept whole when it has an id and replaced by JSON null
        // when it has none.
        if (!item.getAsJsonObject().has("id")) {
          object.add(key, (JsonElement) null);
        }
      }
    } else {
      // A bare number, such as "venue": 12, is wrapped below as {"venue": {"id": 12}}, the shape
      // createOrUpdate reads as a link by primary key.
      value = item.getAsInt();
    }

    if (value != -1) {
      final JsonObject relObject = new JsonObject();
      relObject.addProperty("id", value);
      object.add(key, relObject);
    }
  }

  /**
   * Each element is cast to JsonObject, so a non-object entry throws before anything is saved.
   */
  public static void saveBookingRequests(JsonArray jsonArray) {
    JsonObject object;
    for (int i = 0; i < jsonArray.size(); i++) {
      object = (JsonObject) jsonArray.get(i);
      linkRelation(object, "venue", true);
      linkRelation(object, "user", true);
    }
    saveArray(BookingRequest.class, jsonArray);
  }

  /**
   * Looks the review up by its own id column using the value passed in, and replaces only its
   * comment.
   */
  public static void updateReviewComment(final int bookingId, final String comment) {
    final Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    final Review review = realm.where(Review.class).equalTo("id", bookingId).findFirst();
    review.setComment(comment);
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Finds the container by primary key, or creates it with that key inside the same transaction.
   * Calling twice with one id therefore updates the record rather than duplicating it.
   */
  public static void updateContainerText(final int containerId, final String text) {
    final Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    BookingRequestContainer container = realm.where(BookingRequestContainer.class)
      .equalTo("bookingRequestContainerId", containerId).findFirst();
    if (container == null) {
      container = realm.createObject(BookingRequestContainer.class, Integer.valueOf(containerId));
    }
    container.setConversationId(text);
    realm.commitTransaction();
    realm.close();
  }

  /**
   * A verb other than "updated" (with an id) or "created" commits an empty transaction and sends
   * nothing.
   */
  public static void handleBookingRequestPush(final JsonObject jsonObject) {
    final Realm realm = Realm.getDefaultInstance();
    final JsonObject data = jsonObject.get("data").getAsJsonObject();
    BookingRequest bookingRequest = null;

    realm.beginTransaction();
    try {
      if (jsonObject.has("verb")) {
        if (jsonObject.get("verb").getAsString().equals("updated") && jsonObject.has("id")) {
          AnalyticsUtils.trackEvent("Update_Request_Remote", "Reservation_Flow");
          int bookingRequestId = jsonObject.get("id").getAsInt();
          bookingRequest = realm.where(BookingRequest.class).equalTo("id", bookingRequestId).findFirst();
          // A request the store does not hold is left alone, and no broadcast is sent.
          if (bookingRequest != null) {
            // Only these three fields are copied on update; any other keys in data are ignored on
            // this path.
            if (data.has("status")) {
              bookingRequest.setStatus(data.get("status").getAsString());
            }
            if (data.has("venueSeen")) {
              bookingRequest.setVenueSeen(data.get("venueSeen").getAsBoolean());
            }
            if (data.has("venueRejected")) {
              bookingRequest.setVenueRejected(data.get("venueRejected").getAsBoolean());
            }
          }

        } else if (jsonObject.get("verb").getAsString().equals("created")) {
          linkRelation(data, "venue", true);
          linkRelation(data, "user", true);

          // The "container" column is an int, so a nested container object is replaced by its bare
          // id; {"id": 5} becomes 5.
          if (data != null && data.has("container")
            && data.get("container") instanceof JsonObject) {
            int containerId = data.get("container").getAsJsonObject().get("id").getAsInt();
            data.add("container", new JsonPrimitive(Integer.valueOf(containerId)));
          }

          bookingRequest = realm.createOrUpdateObjectFromJson(BookingRequest.class, data.toString());
        }
      }
      realm.commitTransaction();
    } finally {
      // Still in a transaction only when something above threw before the commit. The changes are
      // rolled back, the instance is closed, and the exception passes on to the caller.
      if (realm.isInTransaction()) {
        realm.cancelTransaction();
        realm.close();
      }
    }

    if (bookingRequest != null) {
      // The id is read before close because a managed object cannot be read once its Realm
      // instance is closed.
      final int bookingRequestId = bookingRequest.getId();
      realm.close();
      // The broadcast waits for the venue sync to succeed; on error nothing is sent.
      VenueApi.getInstance().syncUpdatedVenues(new ApiCallback() {
        @Override
        public final void onSuccess(Intent intent) {
          Intent localIntent = new Intent("bookingrequest");
          localIntent.putExtra("bookingRequestID", bookingRequestId);
          LocalBroadcastManager.getInstance(ReserveApplication.getContext()).sendBroadcast(localIntent);
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {
        }
      });
    } else {
      realm.close();
    }

  }

  public static void linkUserAndVenue(JsonObject jsonObject) {
    linkRelation(jsonObject, "user", true);
    linkRelation(jsonObject, "venue", true);
  }

  public static void saveBooking(JsonObject jsonObject) {
    linkBookingRelations(jsonObject);
    saveObject(Booking.class, jsonObject);
  }

  /**
   * Rewrites a booking payload in place. bookingRequest and venue become id-only objects, and user
   * stays nested only when it has an id. Each participant's nested booking and user follow the
   * same keep-or-null rule, and the nested booking also passes back through this method.
   */
  public static void linkBookingRelations(JsonObject jsonObject) {
    linkRelation(jsonObject, "bookingRequest", true);
    linkRelation(jsonObject, "user", false);
    linkRelation(jsonObject, "venue", true);

    // Skipped unless participants is a JSON array; every entry in it must be an object.
    if (jsonObject.has("participants") && jsonObject.get("participants") instanceof JsonArray) {
      JsonArray participants = jsonObject.getAsJsonArray("participants");
      JsonObject participant;
      for (int i = 0; i < participants.size(); i++) {
        participant = participants.get(i).getAsJsonObject();
        linkRelation(participant, "booking", false);
        linkRelation(participant, "user", false);
      }
    }
  }

  public static void handleBookingPush(final JsonObject jsonObject) {
    final Realm realm = Realm.getDefaultInstance();
    final JsonObject data = jsonObject.get("data").getAsJsonObject();
    Booking booking = null;

    realm.beginTransaction();
    try {
      if (jsonObject.has("verb")) {
        if (jsonObject.get("verb").getAsString().equals("updated") && jsonObject.has("id")) {
          AnalyticsUtils.trackEvent("Update_Booking_Remote", "Reservation_Flow");
          int bookingId = jsonObject.get("id").getAsInt();
          booking = realm.where(Booking.class).equalTo("id", bookingId).findFirst();
          // A booking the store does not hold is left alone, and no broadcast is sent.
          if (booking != null) {
            if (data.has("status")) {
              booking.setStatus(data.get("status").getAsString());

              // A closed booking without a payment is stored again from the full data
              if (booking.getStatus().equals("closed") && booking.getPayment() == null) {
                // Rebuilding from data swaps the booking reference. The setters below then write
                // the same pushed values onto the rebuilt record.
                linkBookingRelations(data);
                booking = realm.createOrUpdateObjectFromJson(Booking.class, data.toString());
              }
            }
            if (data.has("tipRate")) {
              booking.setTipRate(Double.valueOf(data.get("tipRate").getAsDouble()));
            }
            if (data.has("datetime")) {
              booking.setDatetime(data.get("datetime").getAsString());
            }
            if (data.has("guests")) {
              booking.setGuests(data.get("guests").getAsInt());
            }
            // A JSON null or a non-primitive value leaves aspects unchanged; venueRating below
            // follows the same rule.
            if (data.has("aspects") && data.get("aspects") instanceof JsonPrimitive) {
              booking.setAspects(data.get("aspects").getAsString());
            }
            if (data.has("venueRating") && data.get("venueRating") instanceof JsonPrimitive) {
              booking.setVenueRating(Integer.valueOf(data.get("venueRating").getAsInt()));
            }
            if (data.has("requestNote")) {
              booking.setRequestNote(data.get("requestNote").getAsString());
            }
          }
        } else if (jsonObject.get("verb").getAsString().equals("created")) {
          // Read before linking, which reduces the nested request to its id.
          JsonElement sentRequest = data.get("bookingRequest");
          linkBookingRelations(data);
          // The stored booking request got only its id from data, so its status is copied
          // afterwards from the nested object read before linking.
          booking = realm.createOrUpdateObjectFromJson(Booking.class, data.toString());
          if (sentRequest instanceof JsonObject) {
            JsonObject bookingRequestJson = sentRequest.getAsJsonObject();
            if (bookingRequestJson.has("status") && bookingRequestJson
              .get("status") instanceof JsonPrimitive) {
              String bookingRequestStatus = bookingRequestJson.get("status").getAsString();
              booking.getBookingRequest().setStatus(bookingRequestStatus);
            }
          }
        }
      }
      realm.commitTransaction();
    } finally {
      if (realm.isInTransaction()) {
        realm.cancelTransaction();
        realm.close();
      }
    }

    // The same sync-then-broadcast step as for booking requests, under the action "booking" with
    // the extra "bookingId".
    if (booking != null) {
      final int bookingId = booking.getId();
      realm.close();
      VenueApi.getInstance().syncUpdatedVenues(new ApiCallback() {
        @Override
        public final void onSuccess(Intent intent) {
          Intent localIntent = new Intent("booking");
          localIntent.putExtra("bookingId", bookingId);
          LocalBroadcastManager.getInstance(ReserveApplication.getContext()).sendBroadcast(localIntent);
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {
        }
      });
    } else {
      realm.close();
    }
  }

  public static void saveProfiles(JsonArray jsonArray) {
    saveArray(UserProfile2.class, jsonArray);
  }

  /**
   * Clears the primary flag on the first stored primary method found, then writes the incoming
   * method in the same transaction. The new record is primary only if its JSON says so. If it is
   * the record just cleared, the value in its JSON is what stays.
   */
  public static void savePrimaryAccount(final JsonObject jsonObject) {
    final Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();

    PaymentMethod paymentMethods = realm.where(PaymentMethod.class).equalTo("primary", true).findFirst();
    if (paymentMethods != null) {
      paymentMethods.setPrimary(false);
    }
    realm.createOrUpdateObjectFromJson(PaymentMethod.class, jsonObject.toString());
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Author and user stay nested when they carry an id and become JSON null otherwise. The batch is
   * then stamped and saved.
   */
  public static void saveMessages(JsonArray jsonArray) {
    JsonObject object;
    for (int i = 0; i < jsonArray.size(); i++) {
      object = (JsonObject) jsonArray.get(i);
      linkRelation(object, "author", false);
      linkRelation(object, "user", false);
    }
    saveArray(Message.class, jsonArray);
  }

  /**
   * A push with no "verb" throws at the first check, unlike the booking handlers, which test for
   * it.
   */
  public static void handleMessagePush(final JsonObject jsonObject) {
    final Realm realm = Realm.getDefaultInstance();
    final JsonObject data = jsonObject.get("data").getAsJsonObject();
    Message message = null;
    boolean isNewMessage = false;

    realm.beginTransaction();
    try {
      if (jsonObject.get("verb").getAsString().equals("created")) {
        linkRelation(data, "author", false);
        linkRelation(data, "user", false);

        message = realm.createOrUpdateObjectFromJson(Message.class, data.toString());
        isNewMessage = true;
      } else if (jsonObject.has("id")) {
        String id = jsonObject.get("id").getAsString();
        message = realm.where(Message.class).equalTo("id", id).findFirst();

        // A message the store does not hold is left alone; the broadcast still goes out.
        if (message != null && data.has("read")) {
          message.setRead(data.get("read").getAsBoolean());
        }
      }
      realm.commitTransaction();
    } finally {
      if (realm.isInTransaction()) {
        realm.cancelTransaction();
        realm.close();
      }
    }

    // Values are copied out while the instance is still open. When no message was found, the
    // intent goes out with no extras.
    String conversationId = null;
    String internalId = null;
    Intent localIntent = new Intent("ConversationMessage");
    if (message != null) {
      conversationId = message.getConversationId();
      internalId = message.getId();

      localIntent.putExtra("conversationId", conversationId);
      localIntent.putExtra("messageId", internalId);
      localIntent.putExtra("newMessage", isNewMessage);
    }
    realm.close();
    LocalBroadcastManager.getInstance(ReserveApplication.getContext()).sendBroadcast(localIntent);
  }
}
