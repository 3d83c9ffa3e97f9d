// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Review.
package io.realm;

import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.model.Venue;

/**
 * Bodiless accessors for the fields of Review, which link a Venue and a UserProfile2.
 */
public interface ReviewRealmProxyInterface {
    int getId();
    void setBookingId(int bookingId);
    void setUser(Venue venue);
    void setType(String type);
    void setComment(String comment);
    void setApproved(boolean approved);
    void setAuthor(UserProfile2 author);
    int getBookingId();
    void setRating(int rating);
    String getType();
    void setScore(int score);
    void setTitle(String title);
    String getComment();
    void setCreatedAt(String createdAt);
    void setUpdatedAt(String updatedAt);
    boolean isApproved();
    int getRating();
    void setSlug(String slug);
    String getTitle();
    UserProfile2 getAuthor();
    Venue getUser();
    int getScore();
    String getCreatedAt();
    String getUpdatedAt();
    String getSlug();
}
