package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Booking request stored in Realm; fields are named after the JSON keys the server sends
 * (and the keys RealmStore queries: status, start, container).
 */
public class BookingRequest extends RealmObject {
  /**
   * There is no explicit constructor, so the implicit no-arg constructor is the one Realm uses.
   */
  @PrimaryKey
  private int id;
  /**
   * The user account.
   */
  private Venue user;
  /**
   * The venue.
   */
  private UserProfile2 venue;
  private int guests;
  /**
   * Id of the request container (the group of requests sent together).
   */
  private int container;
  private String status;
  private String time;
  private String end;
  private String message;
  private float rating;
  private boolean venueSeen;
  private boolean venueRejected;
  private String note;
  private String start;
  private String source;
  private String tag;

  public int getId() {
    return id;
  }

  public float getRating() {
    return rating;
  }

  public void setRating(float rating) {
    this.rating = rating;
  }

  public int getPartySize() {
    return guests;
  }

  public void setPartySize(int guests) {
    this.guests = guests;
  }

  public UserProfile2 getVenue() {
    return venue;
  }

  public void setVenue(UserProfile2 venue) {
    this.venue = venue;
  }

  public Venue getUser() {
    return user;
  }

  public void setUser(Venue user) {
    this.user = user;
  }

  public String getStatus() {
    return status;
  }

  /**
   * Status from a push is written as sent; the value is not checked.
   */
  public void setStatus(String status) {
    this.status = status;
  }

  public boolean isVenueSeen() {
    return venueSeen;
  }

  public void setVenueSeen(boolean venueSeen) {
    this.venueSeen = venueSeen;
  }

  /**
   * Returns the container id (the group the request belongs to); the request's own id comes from
   * getId().
   */
  public int getBookingId() {
    return container;
  }

  public void setBookingId(int container) {
    this.container = container;
  }

  /**
   * The start of the requested time window (ISO 8601).
   */
  public String getVenueNote() {
    return start;
  }

  public void setVenueNote(String start) {
    this.start = start;
  }

  public boolean isVenueRejected() {
    return venueRejected;
  }

  public void setVenueRejected(boolean venueRejected) {
    this.venueRejected = venueRejected;
  }

  /**
   * The end of the requested time window (ISO 8601).
   */
  public String getDate() {
    return end;
  }

  public void setDate(String end) {
    this.end = end;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }
}
