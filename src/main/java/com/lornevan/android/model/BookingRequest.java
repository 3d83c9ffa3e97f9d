/*
 * Holds one booking request as a Realm record that RemoteSync creates from "created" pushes and
 * changes field by field on "updated" pushes. Several column names differ from the Java names:
 * partySize is read from "guests", bookingId from "container", date from "end" and venueNote from
 * "start". The UserProfile2 and Venue links are crossed between "venue" and "user", as in Booking,
 * and their accessors follow the column names.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.BookingRequestRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

/**
 * Booking request stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class BookingRequest extends RealmObject implements BookingRequestRealmProxyInterface {

  /**
   * Matched against the push's top-level "id", not against any id inside its data, when an update
   * arrives.
   */
  @PrimaryKey
  private int id;
  @RealmField("user")
  private Venue venue;
  @RealmField("venue")
  private UserProfile2 user;
  /**
   * Filled from the JSON key "guests"; a "partySize" key does not reach it.
   */
  @RealmField("guests")
  private int partySize;
  /**
   * An int column. Before storing, RemoteSync turns a nested container object into its bare id so
   * that it fits here.
   */
  @RealmField("container")
  private int bookingId;
  private String status;
  private String time;
  /**
   * Filled from the JSON key "end"; time is a separate column of its own.
   */
  @RealmField("end")
  private String date;
  private String message;
  private float rating;
  /**
   * With status and venueRejected, one of the three fields an "updated" push can change.
   */
  private boolean venueSeen;
  private boolean venueRejected;
  private String note;
  /**
   * Filled from the JSON key "start", and written by either b or setVenueNote.
   */
  @RealmField("start")
  private String venueNote;
  private String source;
  private String tag;

  @Override
  public int getId() {
    return id;
  }

  @Override
  public void setRating(float rating) {
    this.rating = rating;
  }

  @Override
  public void setPartySize(int partySize) {
    this.partySize = partySize;
  }

  @Override
  public void setUser(Venue venue) {
    this.venue = venue;
  }

  @Override
  public void setVenue(UserProfile2 user) {
    this.user = user;
  }

  @Override
  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * Push updates set venueSeen here and venueRejected through setVenueRejected.
   */
  @Override
  public void setVenueSeen(boolean venueSeen) {
    this.venueSeen = venueSeen;
  }

  @Override
  public Venue getUser() {
    return venue;
  }

  @Override
  public void setBookingId(int bookingId) {
    this.bookingId = bookingId;
  }

  /**
   * Stores venueNote exactly as setVenueNote does.
   */
  @Override
  public void b(final String venueNote) {
    this.venueNote = venueNote;
  }

  @Override
  public void setVenueRejected(boolean venueRejected) {
    this.venueRejected = venueRejected;
  }

  @Override
  public UserProfile2 getVenue() {
    return user;
  }

  @Override
  public void setDate(String date) {
    this.date = date;
  }

  @Override
  public int getPartySize() {
    return partySize;
  }

  @Override
  public void setTime(String time) {
    this.time = time;
  }

  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public float getRating() {
    return rating;
  }

  @Override
  public void setSource(String source) {
    this.source = source;
  }

  @Override
  public void setTag(String tag) {
    this.tag = tag;
  }

  @Override
  public boolean isVenueSeen() {
    return venueSeen;
  }

  @Override
  public String getVenueNote() {
    return venueNote;
  }

  @Override
  public void setNote(String note) {
    this.note = note;
  }

  @Override
  public String getDate() {
    return date;
  }

  @Override
  public boolean isVenueRejected() {
    return venueRejected;
  }

  @Override
  public String getTime() {
    return time;
  }

  /**
   * Returns bookingId; the request's own id comes from getId().
   */
  @Override
  public int getBookingId() {
    return bookingId;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public String getSource() {
    return source;
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public String getNote() {
    return note;
  }

  public void setVenueNote(String venueNote) {
    this.venueNote = venueNote;
  }
}
