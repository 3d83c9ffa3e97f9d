package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Booking offer from a venue, stored in Realm; fields are named after the JSON keys the server
 * sends (RealmStore queries bookingRequest and status).
 */
public class Review extends RealmObject {
  /**
   * Primary key; read through getId() only.
   */
  @PrimaryKey
  private int id;
  /**
   * The venue that makes the offer.
   */
  private UserProfile2 venue;
  private String createdAt;
  private String updatedAt;
  private int score;
  private String title;
  private String type;
  /**
   * The user account the offer is for.
   */
  private Venue user;
  private String slug;
  /**
   * Id of the booking request the offer answers.
   */
  private int bookingRequest;
  /**
   * Offer status: "accepted", "rejected" or as the server sends it.
   */
  private String status;
  private boolean venueRemoved;
  private int rating;

  public Review() {
  }

  public int getId() {
    return id;
  }

  public int getBookingId() {
    return bookingRequest;
  }

  public void setBookingId(int bookingRequest) {
    this.bookingRequest = bookingRequest;
  }

  public Venue getUser() {
    return user;
  }

  public void setUser(Venue user) {
    this.user = user;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getComment() {
    return status;
  }

  /**
   * Called by RemoteSync.updateReviewComment and the offer pushes with the offer status.
   */
  public void setComment(String status) {
    this.status = status;
  }

  public boolean isApproved() {
    return venueRemoved;
  }

  public void setApproved(boolean venueRemoved) {
    this.venueRemoved = venueRemoved;
  }

  public UserProfile2 getAuthor() {
    return venue;
  }

  public void setAuthor(UserProfile2 venue) {
    this.venue = venue;
  }

  public int getRating() {
    return rating;
  }

  public void setRating(int rating) {
    this.rating = rating;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public String getSlug() {
    return slug;
  }

  public void setSlug(String slug) {
    this.slug = slug;
  }
}
