package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Realm model (a reservation made through a venue's booking widget); fields are named after the
// JSON keys Realm imports into them.
public class Review2 extends RealmObject {
    @PrimaryKey
    private String id;
    /**
     * The venue, linked from the reply's "venue_id".
     */
    private UserProfile2 venue_id;
    private int number_of_people;
    private String reference;
    private String date_time;
    private String referral_code;
    private String cancel_reason;
    private String notes;
    private String status;
    private String source;

    public String getId() {
        return id;
    }

    public int getGuests() {
        return number_of_people;
    }

    public void setGuests(int number_of_people) {
        this.number_of_people = number_of_people;
    }

    public UserProfile2 getVenue() {
        return venue_id;
    }

    public void setVenue(UserProfile2 venue_id) {
        this.venue_id = venue_id;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDatetime() {
        return date_time;
    }

    public void setDatetime(String date_time) {
        this.date_time = date_time;
    }

    public String getReferralCode() {
        return referral_code;
    }

    public void setReferralCode(String referral_code) {
        this.referral_code = referral_code;
    }

    public String getCancelReason() {
        return cancel_reason;
    }

    public void setCancelReason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
