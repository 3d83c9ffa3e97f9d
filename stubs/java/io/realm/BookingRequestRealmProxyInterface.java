// Stand-in for Realm (io.realm): the proxy interface that Realm generates for BookingRequest.
package io.realm;

import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.model.Venue;

/**
 * Generated Realm proxy interfaces use realmGet$field and realmSet$field names, not the plain
 * accessors declared here.
 */
public interface BookingRequestRealmProxyInterface {
    int getId();
    void setRating(float rating);
    void setPartySize(int partySize);
    void setUser(Venue venue);
    void setVenue(UserProfile2 user);
    void setStatus(String status);
    void setVenueSeen(boolean venueSeen);
    Venue getUser();
    void setBookingId(int bookingId);
    void b(final String venueNote);
    void setVenueRejected(boolean venueRejected);
    UserProfile2 getVenue();
    void setDate(String date);
    int getPartySize();
    void setTime(String time);
    String getStatus();
    void setMessage(String message);
    float getRating();
    void setSource(String source);
    void setTag(String tag);
    boolean isVenueSeen();
    String getVenueNote();
    void setNote(String note);
    String getDate();
    boolean isVenueRejected();
    String getTime();
    int getBookingId();
    String getMessage();
    String getSource();
    String getTag();
    String getNote();
}
