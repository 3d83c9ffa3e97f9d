// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Booking.
package io.realm;

import com.lornevan.android.model.Aspect;
import com.lornevan.android.model.BookingRequest;
import com.lornevan.android.model.Trip;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.model.Venue;
import com.lornevan.android.model.Visit;

/**
 * Accessors of a Realm-backed Booking object, covering scalar fields, single linked objects and
 * RealmList collections of Visit and Aspect.
 */
public interface BookingRealmProxyInterface {
    int getId();
    void setRating(float rating);
    void setGuests(int guests);
    void setBookingRequest(BookingRequest bookingRequest);
    void setPayment(Trip payment);
    void setUser(Venue venue);
    void setVenue(UserProfile2 user);
    void setTipRate(Double tipRate);
    void setVenueRating(Integer venueRating);
    void setStatus(String status);
    UserProfile2 getVenue();
    void setAspects(String aspects);
    Venue getUser();
    void setRequestNote(String requestNote);
    BookingRequest getBookingRequest();
    void setDatetime(String datetime);
    void setCurrency(String currency);
    void setCancellationReason(String cancellationReason);
    Trip getPayment();
    void f();
    void u();
    void setCode(String code);
    RealmList<Visit> getParticipants();
    void setSource(String source);
    String getStatus();
    float getRating();
    String getAspects();
    Integer getVenueRating();
    String getRequestNote();
    String getDatetime();
    String getCurrency();
    int getGuests();
    String getCancellationReason();
    String getCode();
    RealmList<Aspect> getTags();
    String getSource();
    Double getTipRate();
}
