package com.lornevan.android.session;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.ReservationApi2;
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

/**
 * Writes server JSON into Realm and turns booking, booking request and message pushes into local
 * broadcasts. Relations are rewritten inside the JSON before it is stored.
 */
public final class RemoteSync {
  /**
   * Set once by stampLocalUpdate and then shared, so every record stamped afterwards gets the same
   * localUpdatedAt value until this field is set back to null.
   */
  public static JsonPrimitive lastUpdatedAt;

  /**
   * Clears nine model types; Review, UserProfile2 and BookingRequestContainer are not among them
   * and keep their records.
   */
  public static void clearAll() {
    try {
      final Realm realm = Realm.k();
      realm.b();
      realm.a(Booking.class).d().a();
      realm.a(BookingRequest.class).d().a();
      realm.a(Review2.class).d().a();
      realm.a(PaymentMethod.class).d().a();
      realm.a(Trip.class).d().a();
      realm.a(Sample.class).d().a();
      realm.a(Lap.class).d().a();
      realm.a(Visit.class).d().a();
      realm.a(Message.class).d().a();
      realm.c();
      realm.close();
    } catch (Exception e) {
      // The database could not be cleared, so it is deleted as a whole
      Realm.b(ReserveApplication.getRealm());
    }
  }

  public static void saveArray(Class type, JsonArray jsonArray) {
    new StringBuilder().append(type.getSimpleName()).append(" : +").append(jsonArray
      .a());
    // Every element is treated as an object; a non-object element throws before anything is
    // stored.
    for (int i = 0; i < jsonArray.a(); i++) {
      stampLocalUpdate(jsonArray.a(i).i());
    }
    final Realm realm = Realm.k();
    realm.b();
    realm.a(type, jsonArray.toString());
    realm.c();
    realm.close();
  }

  public static void saveObject(Class type, JsonObject jsonObject) {
    new StringBuilder().append(type.getSimpleName()).append(": +1");
    stampLocalUpdate(jsonObject);
    final Realm realm = Realm.k();
    realm.b();
    realm.b(type, jsonObject.toString());
    realm.c();
    realm.close();
  }

  /**
   * Adds the shared timestamp to the object in place, replacing any localUpdatedAt it already had.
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
    if (object == null || !object.a(key)) {
      return;
    }
    JsonElement item = object.b(key);
    // -1 means there is nothing to wrap, so a relation whose id is itself -1 is left as it was.
    int value = -1;
    if (item instanceof JsonNull) {
      // JSON null: left unchanged
    } else if (item instanceof JsonObject) {
      if (id) {
        value = item.i().b("id").g();
      } else if (item instanceof JsonObject) {
        // A nested booking gets its own relations linked first, so it has the same shape that
        // saveBooking stores.
        if (key.equals("booking")) {
          linkBookingRelations(item.i());
        }

        if (!item.i().a("id")) {
          object.add(key, (JsonElement) null);
        }
      }
    } else {
      // A bare value is taken as the id and wrapped below, so a nested object and a plain id both
      // end up as an object holding only "id".
      value = item.g();
    }

    if (value != -1) {
      final JsonObject relObject = new JsonObject();
      relObject.addProperty("id", value);
      object.add(key, relObject);
    }
  }

  public static void saveBookingRequests(JsonArray jsonArray) {
    JsonObject object;
    for (int i = 0; i < jsonArray.a(); i++) {
      // Elements must be objects; the cast throws for any other element, and then nothing is
      // saved.
      object = (JsonObject) jsonArray.a(i);
      linkRelation(object, "venue", true);
      linkRelation(object, "user", true);
    }
    saveArray(BookingRequest.class, jsonArray);
  }

  public static void updateReviewComment(final int bookingId, final String comment) {
    final Realm realm = Realm.k();
    realm.b();
    final Review review = realm.a(Review.class).a("id", bookingId).e();
    review.b(comment);
    realm.c();
    realm.close();
  }

  public static void updateContainerText(final int containerId, final String text) {
    final Realm realm = Realm.k();
    realm.b();
    BookingRequestContainer container = realm.a(BookingRequestContainer.class)
      .a("bookingRequestContainerId", containerId).e();
    if (container == null) {
      // Reached only when the query finds no container, so the text is never written to a null
      // query result.
      container = realm.a(BookingRequestContainer.class, Integer.valueOf(containerId));
    }
    container.a(text);
    realm.c();
    realm.close();
  }

  public static void handleBookingRequestPush(final JsonObject jsonObject) {
    final Realm realm = Realm.k();
    final JsonObject data = jsonObject.b("data").i();
    BookingRequest bookingRequest = null;

    realm.b();
    // Verbs other than "updated" and "created", or a missing verb, store nothing and send no
    // broadcast.
    if (jsonObject.a("verb")) {
      if (jsonObject.b("verb").c().equals("updated") && jsonObject.a("id")) {
        AnalyticsUtils.trackEvent("Update_Request_Remote", "Reservation_Flow");
        int bookingRequestId = jsonObject.b("id").g();
        bookingRequest = realm.a(BookingRequest.class).a("id", bookingRequestId).e();
        if (data.a("status")) {
          bookingRequest.a(data.b("status").c());
        }
        if (data.a("venueSeen")) {
          bookingRequest.a(data.b("venueSeen").h());
        }
        if (data.a("venueRejected")) {
          bookingRequest.b(data.b("venueRejected").h());
        }

      } else if (jsonObject.b("verb").c().equals("created")) {
        linkRelation(data, "venue", true);
        linkRelation(data, "user", true);

        // The container is reduced to its bare id, not to an {"id": ...} object as venue and user
        // are.
        if (data != null && data.a("container")
          && data.b("container") instanceof JsonObject) {
          int containerId = data.b("container").i().b("id").g();
          data.add("container", new JsonPrimitive(Integer.valueOf(containerId)));
        }

        bookingRequest = realm.b(BookingRequest.class, data.toString());
      }
    }
    realm.c();

    if (bookingRequest != null) {
      // The id is read before close because a managed Realm object cannot be read once its Realm
      // is closed; the callback captures only the int.
      final int bookingRequestId = bookingRequest.a();
      realm.close();
      // The broadcast goes out only after the venue sync succeeds; on error, listeners hear
      // nothing.
      ReservationApi2.getInstance().syncUpdatedVenues(new ApiCallback() {
        @Override
        public final void onSuccess(Intent intent) {
          Intent localIntent = new Intent("bookingrequest");
          localIntent.putExtra("bookingRequestID", bookingRequestId);
          LocalBroadcastManager.getInstance(ReserveApplication.getContext()).a(localIntent);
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

  public static void linkBookingRelations(JsonObject jsonObject) {
    linkRelation(jsonObject, "bookingRequest", true);
    // User is kept whole and dropped only when it has no id, while bookingRequest and venue are
    // reduced to their id.
    linkRelation(jsonObject, "user", false);
    linkRelation(jsonObject, "venue", true);

    // Participants are linked only when the key holds an array, and each element must be an
    // object.
    if (jsonObject.a("participants") && jsonObject.b("participants") instanceof JsonArray) {
      JsonArray participants = jsonObject.d("participants");
      JsonObject participant;
      for (int i = 0; i < participants.a(); i++) {
        participant = participants.a(i).i();
        linkRelation(participant, "booking", false);
        linkRelation(participant, "user", false);
      }
    }
  }

  public static void handleBookingPush(final JsonObject jsonObject) {
    final Realm realm = Realm.k();
    final JsonObject data = jsonObject.b("data").i();
    Booking booking = null;

    realm.b();
    if (jsonObject.a("verb")) {
      if (jsonObject.b("verb").c().equals("updated") && jsonObject.a("id")) {
        AnalyticsUtils.trackEvent("Update_Booking_Remote", "Reservation_Flow");
        int bookingId = jsonObject.b("id").g();
        booking = realm.a(Booking.class).a("id", bookingId).e();
        if (data.a("status")) {
          booking.a(data.b("status").c());

          // A closed booking without a payment is stored again from the full data
          if (booking.i().equals("closed") && booking.g() == null) {
            // The full data replaces the stored booking, so its relations are linked the same way
            // as for a created booking.
            linkBookingRelations(data);
            booking = realm.b(Booking.class, data.toString());
          }
        }
        if (data.a("tipRate")) {
          booking.a(Double.valueOf(data.b("tipRate").d()));
        }
        if (data.a("datetime")) {
          booking.d(data.b("datetime").c());
        }
        if (data.a("guests")) {
          booking.a(data.b("guests").g());
        }
        if (data.a("aspects") && data.b("aspects") instanceof JsonPrimitive) {
          booking.b(data.b("aspects").c());
        }
        if (data.a("venueRating") && data.b("venueRating") instanceof JsonPrimitive) {
          // Boxed on purpose: Booking.a(int) sets guests, and only a(Integer) reaches venueRating.
          booking.a(Integer.valueOf(data.b("venueRating").g()));
        }
        if (data.a("requestNote")) {
          booking.c(data.b("requestNote").c());
        }
      } else if (jsonObject.b("verb").c().equals("created")) {
        linkBookingRelations(data);
        booking = realm.b(Booking.class, data.toString());
        if (data.a("bookingRequest") && data.b("bookingRequest") instanceof JsonObject) {
          JsonObject bookingRequestJson = data.b("bookingRequest").i();
          if (bookingRequestJson.a("status") && bookingRequestJson
            .b("status") instanceof JsonPrimitive) {
            String bookingRequestStatus = bookingRequestJson.b("status").c();
            booking.d().a(bookingRequestStatus);
          }
        }
      }
    }
    realm.c();

    if (booking != null) {
      final int bookingId = booking.a();
      realm.close();
      ReservationApi2.getInstance().syncUpdatedVenues(new ApiCallback() {
        @Override
        public final void onSuccess(Intent intent) {
          Intent localIntent = new Intent("booking");
          localIntent.putExtra("bookingId", bookingId);
          LocalBroadcastManager.getInstance(ReserveApplication.getContext()).a(localIntent);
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
   * The current primary method loses its flag before the new record is stored, so the earlier one
   * no longer shows as primary.
   */
  public static void savePrimaryAccount(final JsonObject jsonObject) {
    final Realm realm = Realm.k();
    realm.b();

    PaymentMethod paymentMethods = realm.a(PaymentMethod.class).a("primary", true).e();
    if (paymentMethods != null) {
      paymentMethods.a(false);
    }
    realm.b(PaymentMethod.class, jsonObject.toString());
    realm.c();
    realm.close();
  }

  public static void saveMessages(JsonArray jsonArray) {
    JsonObject object;
    for (int i = 0; i < jsonArray.a(); i++) {
      object = (JsonObject) jsonArray.a(i);
      linkRelation(object, "author", false);
      linkRelation(object, "user", false);
    }
    saveArray(Message.class, jsonArray);
  }

  public static void handleMessagePush(final JsonObject jsonObject) {
    final Realm realm = Realm.k();
    final JsonObject data = jsonObject.b("data").i();
    Message message = null;
    // True only for a "created" verb, so receivers can tell a new message from a read-state
    // change.
    boolean isNewMessage = false;

    realm.b();
    if (jsonObject.b("verb").c().equals("created")) {
      linkRelation(data, "author", false);
      linkRelation(data, "user", false);

      message = realm.b(Message.class, data.toString());
      isNewMessage = true;
    } else if (jsonObject.a("id")) {
      // Message ids are strings, unlike the int ids of bookings and requests.
      String id = jsonObject.b("id").c();
      message = realm.a(Message.class).a("id", id).e();

      if (data.a("read")) {
        message.a(data.b("read").h());
      }
    }
    realm.c();

    String conversationId = null;
    String internalId = null;
    // Sent even when no message was found or stored; it then carries no extras, so receivers must
    // handle missing keys.
    Intent localIntent = new Intent("ConversationMessage");
    if (message != null) {
      // Both ids are read before the Realm is closed below.
      conversationId = message.b();
      internalId = message.a();

      localIntent.putExtra("conversationId", conversationId);
      localIntent.putExtra("messageId", internalId);
      localIntent.putExtra("newMessage", isNewMessage);
    }
    realm.close();
    LocalBroadcastManager.getInstance(ReserveApplication.getContext()).a(localIntent);
  }
}
