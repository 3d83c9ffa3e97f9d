package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Realm model (a participant of a booking); fields are named after the JSON keys Realm imports
// into them.
public class Visit extends RealmObject {
    @PrimaryKey
    private int id;
    private String status;
    private Booking booking;
    /**
     * The participant's account.
     */
    private Venue user;
    private String visitNote;
    /**
     * Nullable Integer; unboxing it into an int throws NullPointerException while unset.
     */
    private Integer visitCount;
    /**
     * Date and time fields are plain Strings with no format check here.
     */
    private String visitDate;
    private String visitStart;
    private String visitEnd;

    public int getId() {
        return id;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Venue getUser() {
        return user;
    }

    public void setUser(Venue user) {
        this.user = user;
    }

    public Integer getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVisitNote() {
        return visitNote;
    }

    public void setVisitNote(String visitNote) {
        this.visitNote = visitNote;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getVisitStart() {
        return visitStart;
    }

    public void setVisitStart(String visitStart) {
        this.visitStart = visitStart;
    }

    public String getVisitEnd() {
        return visitEnd;
    }

    public void setVisitEnd(String visitEnd) {
        this.visitEnd = visitEnd;
    }
}
