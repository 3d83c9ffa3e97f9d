/*
 * Holds one booking as a Realm record that RemoteSync fills from server JSON with createOrUpdate
 * calls, so JSON keys must match the column names set by the RealmField annotations, not the Java
 * field names. A BookingRequest, a Trip payment, Visit participants and Aspect tags are held as
 * Realm links or lists. The two party fields are crossed: the UserProfile2 field lives in column
 * "venue" and the Venue field in column "user", and the accessors follow the column names.
 */
package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.BookingRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

/**
 * Booking stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class Booking extends RealmObject implements BookingRealmProxyInterface {

  /**
   * Read through getId() only; no accessor here sets the id.
   */
  @PrimaryKey
  private int id;
  private String datetime;
  private int guests;
  private String requestNote;
  /**
   * Stored under column "venue", so the JSON key "venue" fills this UserProfile2 link and getVenue
   * returns it.
   */
  @RealmField("venue")
  private UserProfile2 user;
  /**
   * Stored under column "user". RemoteSync keeps a nested "user" object here only when it carries
   * an id and writes JSON null otherwise.
   */
  @RealmField("user")
  private Venue venue;
  private BookingRequest bookingRequest;
  private Integer venueRating;
  /**
   * A plain string kept apart from the tags list of Aspect records. Push updates overwrite it only
   * when the JSON value is a primitive.
   */
  private String aspects;
  private String status;
  private String code;
  private String source;
  private String cancellationReason;
  private float rating;
  private RealmList<Visit> participants;
  private RealmList<Aspect> tags;
  private Double tipRate;
  /**
   * Null until a payment is linked. If a push sets status "closed" while this is still null,
   * RemoteSync rebuilds the whole record from the push data.
   */
  private Trip payment;
  private String currency;

  public Booking() {
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public void setRating(float rating) {
    this.rating = rating;
  }

  @Override
  public void setGuests(int guests) {
    this.guests = guests;
  }

  @Override
  public void setBookingRequest(BookingRequest bookingRequest) {
    this.bookingRequest = bookingRequest;
  }

  @Override
  public void setPayment(Trip payment) {
    this.payment = payment;
  }

  /**
   * Sets the Venue field (column "user"), not the UserProfile2 one; setVenue works the other way
   * round.
   */
  @Override
  public void setUser(Venue venue) {
    this.venue = venue;
  }

  @Override
  public void setVenue(UserProfile2 user) {
    this.user = user;
  }

  @Override
  public void setTipRate(Double tipRate) {
    this.tipRate = tipRate;
  }

  @Override
  public void setVenueRating(Integer venueRating) {
    this.venueRating = venueRating;
  }

  @Override
  public void setStatus(String status) {
    this.status = status;
  }

  @Override
  public UserProfile2 getVenue() {
    return user;
  }

  @Override
  public void setAspects(String aspects) {
    this.aspects = aspects;
  }

  @Override
  public Venue getUser() {
    return venue;
  }

  @Override
  public void setRequestNote(String requestNote) {
    this.requestNote = requestNote;
  }

  @Override
  public BookingRequest getBookingRequest() {
    return bookingRequest;
  }

  @Override
  public void setDatetime(String datetime) {
    this.datetime = datetime;
  }

  @Override
  public void setCurrency(String currency) {
    this.currency = currency;
  }

  @Override
  public void setCancellationReason(String cancellationReason) {
    this.cancellationReason = cancellationReason;
  }

  @Override
  public Trip getPayment() {
    return payment;
  }

  /**
   * Nulls the participants field outright rather than emptying the list; setParticipants is how a
   * list is put back.
   */
  @Override
  public void f() {
    this.participants = null;
  }

  /**
   * Nulls the tags field, the same way f() does for participants.
   */
  @Override
  public void u() {
    this.tags = null;
  }

  @Override
  public void setCode(String code) {
    this.code = code;
  }

  @Override
  public RealmList<Visit> getParticipants() {
    return participants;
  }

  @Override
  public void setSource(String source) {
    this.source = source;
  }

  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public float getRating() {
    return rating;
  }

  @Override
  public String getAspects() {
    return aspects;
  }

  @Override
  public Integer getVenueRating() {
    return venueRating;
  }

  @Override
  public String getRequestNote() {
    return requestNote;
  }

  @Override
  public String getDatetime() {
    return datetime;
  }

  @Override
  public String getCurrency() {
    return currency;
  }

  @Override
  public int getGuests() {
    return guests;
  }

  @Override
  public String getCancellationReason() {
    return cancellationReason;
  }

  @Override
  public String getCode() {
    return code;
  }

  @Override
  public RealmList<Aspect> getTags() {
    return tags;
  }

  @Override
  public String getSource() {
    return source;
  }

  @Override
  public Double getTipRate() {
    return tipRate;
  }
  /**
   * Swaps the whole list reference instead of editing the current list in place.
   */
  public void setParticipants(RealmList<Visit> participants) {
    this.participants = participants;
  }
  public void setTags(RealmList<Aspect> tags) {
    this.tags = tags;
  }
}
