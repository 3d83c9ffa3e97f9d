// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Visit.
package io.realm;

import com.lornevan.android.model.Booking;
import com.lornevan.android.model.Venue;

/**
 * Bodiless accessors for the fields of Visit, which link a Booking and a Venue.
 */
public interface VisitRealmProxyInterface {
    int getId();
    void setBooking(Booking visitor);
    void setUser(Venue venue);
    void setVisitCount(Integer visitCount);
    void setStatus(String visitorName);
    Booking getBooking();
    void setVisitNote(String visitNote);
    Venue getUser();
    void setVisitDate(String visitDate);
    String getStatus();
    void setVisitStart(String visitStart);
    String getVisitNote();
    void setVisitEnd(String visitEnd);
    Integer getVisitCount();
    String getVisitDate();
    String getVisitStart();
    String getVisitEnd();
}
