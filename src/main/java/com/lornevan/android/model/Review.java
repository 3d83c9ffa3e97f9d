/*
 * Holds one review as a Realm record, written by createOrUpdate from JSON keyed on column names.
 * Several columns differ from the Java fields: author is read from "venue", venue from "user",
 * bookingId from "bookingRequest", comment from "status" and approved from "venueRemoved".
 * RemoteSync's updateReviewComment finds a record by its id column and changes only the comment.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.ReviewRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

/**
 * Review stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class Review extends RealmObject implements ReviewRealmProxyInterface {

  /**
   * Read through getId() only; setBookingRequest(int) sets bookingId, not this id.
   */
  @PrimaryKey
  private int id;
  /**
   * Column "venue"; setAuthor and getAuthor reach this UserProfile2 link.
   */
  @RealmField("venue")
  private UserProfile2 author;
  private String createdAt;
  private String updatedAt;
  private int score;
  private String title;
  private String type;
  @RealmField("user")
  private Venue venue;
  private String slug;
  /**
   * Holds an int id under column "bookingRequest", not a link to a BookingRequest record.
   */
  @RealmField("bookingRequest")
  private int bookingId;
  /**
   * Column "status": setComment writes here, and a JSON "comment" key does not reach this field.
   */
  @RealmField("status")
  private String comment;
  /**
   * Column "venueRemoved"; isApproved returns whatever that JSON key held.
   */
  @RealmField("venueRemoved")
  private boolean approved;
  /**
   * Kept apart from score; nothing in this class ties the two ints together.
   */
  private int rating;

  public Review() {
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public void setBookingId(int bookingId) {
    this.bookingId = bookingId;
  }

  @Override
  public void setUser(Venue venue) {
    this.venue = venue;
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public void setComment(String comment) {
    this.comment = comment;
  }

  @Override
  public void setApproved(boolean approved) {
    this.approved = approved;
  }

  @Override
  public void setAuthor(UserProfile2 author) {
    this.author = author;
  }

  /**
   * Returns bookingId; the review's own id comes from getId().
   */
  @Override
  public int getBookingId() {
    return bookingId;
  }

  @Override
  public void setRating(int rating) {
    this.rating = rating;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public void setScore(int score) {
    this.score = score;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String getComment() {
    return comment;
  }

  @Override
  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  @Override
  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  @Override
  public boolean isApproved() {
    return approved;
  }

  @Override
  public int getRating() {
    return rating;
  }

  @Override
  public void setSlug(String slug) {
    this.slug = slug;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public UserProfile2 getAuthor() {
    return author;
  }

  @Override
  public Venue getUser() {
    return venue;
  }

  @Override
  public int getScore() {
    return score;
  }

  @Override
  public String getCreatedAt() {
    return createdAt;
  }

  @Override
  public String getUpdatedAt() {
    return updatedAt;
  }

  @Override
  public String getSlug() {
    return slug;
  }
}
