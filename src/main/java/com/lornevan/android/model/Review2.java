/*
 * Stores one record keyed by a string id, with a link to a UserProfile2 object, an int count and
 * seven more string columns. Field names differ from the column names they map to, and the
 * accessors follow neither exactly: getGuests returns reviewScore, getVenue returns reviewer and
 * getReference returns reviewBody. Each accessor only reads or writes its one field, and getId is
 * the only accessor for the key.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.Review2RealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by Review2RealmProxyInterface.
public class Review2 extends RealmObject implements Review2RealmProxyInterface {
    /**
     * reviewTitle is the primary key, stored in column id; Realm keeps its value unique among
     * stored Review2 objects.
     */
    @PrimaryKey
    @RealmField("id")
    private String reviewTitle;
    /**
     * A Realm link to another object rather than an embedded copy: getVenue returns the linked
     * UserProfile2, and setVenue with null leaves no linked profile.
     */
    @RealmField("venue_id")
    private UserProfile2 reviewer;
    /**
     * Primitive int stored as number_of_people, so it can never be null and reads 0 until
     * setGuests assigns it.
     */
    @RealmField("number_of_people")
    private int reviewScore;
    @RealmField("reference")
    private String reviewBody;
    @RealmField("date_time")
    private String reviewDate;
    @RealmField("referral_code")
    private String reviewSource;
    @RealmField("cancel_reason")
    private String reviewLink;
    @RealmField("notes")
    private String reviewTag;
    @RealmField("status")
    private String reviewStatus;
    @RealmField("source")
    private String reviewReply;

    @Override
    public String getId() { return reviewTitle; }

    @Override
    public void setGuests(int reviewScore) { this.reviewScore = reviewScore; }

    @Override
    public void setVenue(UserProfile2 reviewer) { this.reviewer = reviewer; }

    @Override
    public void setReference(String reviewBody) { this.reviewBody = reviewBody; }

    @Override
    public UserProfile2 getVenue() { return reviewer; }

    @Override
    public void setDatetime(String reviewDate) { this.reviewDate = reviewDate; }

    @Override
    public int getGuests() { return reviewScore; }

    @Override
    public void setReferralCode(String reviewSource) { this.reviewSource = reviewSource; }

    @Override
    public String getReference() { return reviewBody; }

    @Override
    public void setCancelReason(String reviewLink) { this.reviewLink = reviewLink; }

    @Override
    public String getDatetime() { return reviewDate; }

    @Override
    public void setNotes(String reviewTag) { this.reviewTag = reviewTag; }

    @Override
    public String getReferralCode() { return reviewSource; }

    @Override
    public void setStatus(String reviewStatus) { this.reviewStatus = reviewStatus; }

    @Override
    public String getCancelReason() { return reviewLink; }

    @Override
    public void setSource(String reviewReply) { this.reviewReply = reviewReply; }

    @Override
    public String getNotes() { return reviewTag; }

    @Override
    public String getStatus() { return reviewStatus; }

    @Override
    public String getSource() { return reviewReply; }
}
