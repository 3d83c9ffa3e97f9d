// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Review2.
package io.realm;

import com.lornevan.android.model.UserProfile2;

/**
 * Bodiless accessors for the fields of Review2, one of which holds a UserProfile2.
 */
public interface Review2RealmProxyInterface {
    String getId();
    void setGuests(int reviewScore);
    void setVenue(UserProfile2 reviewer);
    void setReference(String reviewBody);
    UserProfile2 getVenue();
    void setDatetime(String reviewDate);
    int getGuests();
    void setReferralCode(String reviewSource);
    String getReference();
    void setCancelReason(String reviewLink);
    String getDatetime();
    void setNotes(String reviewTag);
    String getReferralCode();
    void setStatus(String reviewStatus);
    String getCancelReason();
    void setSource(String reviewReply);
    String getNotes();
    String getStatus();
    String getSource();
}
