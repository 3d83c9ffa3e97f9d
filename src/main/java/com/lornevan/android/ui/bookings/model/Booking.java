/*
 * Screen-side model of a booking, built from either a Review2 or a stored model Booking. Both
 * constructors read the venue from a UserProfile2 and build a Venue only when its street is
 * non-empty; in that case the datetime is converted into the venue's time zone. Otherwise the Date
 * is built without a zone. setVenue repeats that conversion on the current date whenever the venue
 * changes. getStatus maps the raw status string to Status constants, and getReferralCode falls
 * back to ReservationApi's labels keyed by bookingId.
 */
package com.lornevan.android.ui.bookings.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.model.Aspect;
import com.lornevan.android.model.Review2;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Model;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.venues.model.Venue;

import io.realm.RealmList;

@SuppressWarnings("unused")
public final class Booking extends Model {
   /**
    * Taken from getReference for a Review2 and from getRequestNote for a model Booking.
    */
   public final String reference;
   /**
    * Zero unless the booking was built from a model Booking; isPersisted treats only positive ids
    * as saved.
    */
   public int bookingId;
   public Date date;
   public BookingRequest request;
   public int requestId;
   public int partySize;
   public float cost;
   /**
    * Fallback for getVenueId when no Venue was built, for example because the venue profile has an
    * empty street.
    */
   private int venueId;
   public Venue venue;
   private Account customer;
   public BookingPricing pricing;
   public String cancelReason;
   public double commissionRate;
   public int foodRating;
   public int serviceRating;
   public int ambienceRating;
   public int loyaltyPoints;
   /**
    * Raw aspects JSON; when it is non-empty, the model constructor reads the comment and the three
    * ratings from it.
    */
   public String feedbackJson;
   public String comment;
   public String referralCode;
   public String notes;
   private final String status;

   /**
    * Fields not set here, such as bookingId, customer and pricing, keep their Java defaults. A
    * null venue profile leaves venueId at 0 and builds the date with the one-argument constructor.
    */
   public Booking(Review2 trip) {
      cancelReason = trip.getCancelReason();
      partySize = trip.getGuests();
      UserProfile2 userProfile = trip.getVenue();
      if (userProfile != null) {
         venueId = userProfile.getId();
         if (!TextUtils.isEmpty(userProfile.getStreet())) {
            venue = new Venue(userProfile);
            date = new Date(trip.getDatetime(), venue.timeZone);
         } else {
            date = new Date(trip.getDatetime());
         }
      } else {
         date = new Date(trip.getDatetime());
      }
      status = trip.getStatus();
      reference = trip.getReference();
      referralCode = trip.getReferralCode();
   }

   /**
    * Unlike the Review2 constructor, this one requires getVenue() to be non-null.
    */
   public Booking(com.lornevan.android.model.Booking booking) {
      bookingId = booking.getId();
      if (booking.getBookingRequest() != null) {
         request = new BookingRequest(booking.getBookingRequest());
         // requestId takes the request's offerId, so it stays 0 when there is no booking request.
         requestId = request.offerId;
      }
      partySize = booking.getGuests();
      cost = booking.getRating();
      UserProfile2 userProfile = booking.getVenue();
      venueId = userProfile.getId();
      if (!TextUtils.isEmpty(userProfile.getStreet())) {
         venue = new Venue(booking.getVenue());
         date = new Date(convertISODateString(booking.getDatetime(), venue.timeZone));
      } else {
         date = new Date(convertISODateString(booking.getDatetime()));
      }
      customer = new Account(booking.getUser());
      status = booking.getStatus();
      reference = booking.getRequestNote();
      if (booking.getPayment() != null) {
         pricing = new BookingPricing(booking.getPayment());
      }
      // A missing tip rate defaults commissionRate to 0.2, and a missing venue rating gives 0
      // loyalty points.
      if (booking.getTipRate() != null) {
         commissionRate = booking.getTipRate();
      } else {
         commissionRate = 0.2;
      }

      if (booking.getVenueRating() != null) {
         loyaltyPoints = booking.getVenueRating();
      } else {
         loyaltyPoints = 0;
      }
      feedbackJson = booking.getAspects();
      // Expected shape:
      // {"comment":{"comment":"..."},"food":{"rating":4},"service":{"rating":5},"ambience":{"rating":3}},
      // which gives foodRating 4, serviceRating 5 and ambienceRating 3. Each key is read without a
      // check, so all four must be present.
      if (!TextUtils.isEmpty(feedbackJson)) {
         Gson gson = new Gson();
         JsonObject json = gson.fromJson(feedbackJson, JsonObject.class);

         comment = json.get("comment").getAsJsonObject().get("comment").getAsString();
         foodRating = json.get("food").getAsJsonObject().get("rating").getAsInt();
         serviceRating = json.get("service").getAsJsonObject().get("rating").getAsInt();
         ambienceRating = json.get("ambience").getAsJsonObject().get("rating").getAsInt();
      }
      notes = booking.getCurrency();
      // The first tag whose icon is "RFR" supplies the referral code. If there is none,
      // referralCode stays null and getReferralCode falls back to the labels.
      RealmList<Aspect> aspects = booking.getTags();
      if (aspects != null) {
         for (Aspect aspect : aspects) {
            if (aspect.getIcon().equals("RFR")) {
               referralCode = aspect.getDescription();
               break;
            }
         }
      }
   }

   public boolean hasCancelReason() {
      return !TextUtils.isEmpty(cancelReason);
   }

   public boolean isPersisted() {
      return bookingId > 0;
   }

   /**
    * A built Venue's id takes precedence over the stored venueId.
    */
   public final int getVenueId() {
      return (venue != null ? venue.id : venueId);
   }

   /**
    * Requires date to be set, as both constructors ensure. The date is round-tripped through ISO
    * 8601 so that it is re-expressed in the new venue's zone, or built with no zone when venue is
    * null.
    */
   public final void setVenue(Venue venue) {
      this.venue = venue;
      String iso8601Format = date.getISO8601Format();
      if (this.venue != null) {
         date = new Date(convertISODateString(iso8601Format, this.venue.timeZone));
      } else {
         date = new Date(convertISODateString(iso8601Format));
      }
   }

   /**
    * A null status counts as open. Matching is case-sensitive, so "Closed" maps to UNKNOWN.
    */
   public final int getStatus() {
      if (status == null || status.equals("open")) {
         return Status.OPEN;
      } else if (status.equals("closed")) {
         return Status.CLOSED;
      } else if (status.equals("noshow")) {
         return Status.NO_SHOW;
      } else if (status.equals("canceled")) {
         return Status.CANCELED;
      } else {
         return Status.UNKNOWN;
      }
   }

   /**
    * Returns "" when labels is null or has no entry for bookingId; a booking without an id looks
    * up key 0.
    */
   public String getReferralCode() {
      if (!TextUtils.isEmpty(referralCode)) {
         return referralCode;
      } else {
         ReservationApi api = ReservationApi.getInstance();
         return api.labels == null ? "" : api.labels.get(bookingId, "");
      }
   }

   /**
    * Int constants rather than an enum. values() returns a clone, so callers can't change VALUES.
    */
   public static final class Status {
      public static final int UNKNOWN = 1;
      public static final int OPEN = 2;
      public static final int CLOSED = 3;
      public static final int NO_SHOW = 4;
      public static final int CANCELED = 5;
      private static final int[] VALUES = {UNKNOWN, OPEN, CLOSED, NO_SHOW, CANCELED};

      public static int[] values() {
         return VALUES.clone();
      }

      protected Status() {
      }
   }
}
