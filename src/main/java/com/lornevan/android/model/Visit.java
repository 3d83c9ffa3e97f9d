/*
 * Stores one record keyed by an int id, with a status string, links to one Booking and one Venue,
 * a nullable visit count and four strings. Where a field is renamed the accessors follow the
 * column name: getBooking returns visitor, getUser returns venue and getStatus returns
 * visitorName. Each accessor only reads or writes one field.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.VisitRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by VisitRealmProxyInterface.
public class Visit extends RealmObject implements VisitRealmProxyInterface {
    /**
     * visitIndex is the primary key in column id; Realm keeps it unique among stored Visit
     * objects, and getId is its only accessor here.
     */
    @PrimaryKey
    @RealmField("id")
    private int visitIndex;
    @RealmField("status")
    private String visitorName;
    @RealmField("booking")
    private Booking visitor;
    @RealmField("user")
    private Venue venue;
    private String visitNote;
    /**
     * Boxed Integer, so getVisitCount can return null; unboxing that into an int without a check
     * throws NullPointerException.
     */
    private Integer visitCount;
    private String visitDate;
    private String visitStart;
    private String visitEnd;

    @Override
    public int getId() { return visitIndex; }

    @Override
    public void setBooking(Booking visitor) { this.visitor = visitor; }

    @Override
    public void setUser(Venue venue) { this.venue = venue; }

    @Override
    public void setVisitCount(Integer visitCount) { this.visitCount = visitCount; }

    @Override
    public void setStatus(String visitorName) { this.visitorName = visitorName; }

    @Override
    public Booking getBooking() { return visitor; }

    @Override
    public void setVisitNote(String visitNote) { this.visitNote = visitNote; }

    @Override
    public Venue getUser() { return venue; }

    @Override
    public void setVisitDate(String visitDate) { this.visitDate = visitDate; }

    @Override
    public String getStatus() { return visitorName; }

    @Override
    public void setVisitStart(String visitStart) { this.visitStart = visitStart; }

    @Override
    public String getVisitNote() { return visitNote; }

    @Override
    public void setVisitEnd(String visitEnd) { this.visitEnd = visitEnd; }

    @Override
    public Integer getVisitCount() { return visitCount; }

    @Override
    public String getVisitDate() { return visitDate; }

    @Override
    public String getVisitStart() { return visitStart; }

    @Override
    public String getVisitEnd() { return visitEnd; }
}
