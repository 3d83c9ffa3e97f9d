package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Booking stored in Realm; fields are named after the JSON keys the server sends.
 */
public class Booking extends RealmObject {
  /**
   * Primary key; read through getId() only, no accessor here sets the id.
   */
  @PrimaryKey
  private int id;
  private String datetime;
  private int guests;
  private String requestNote;
  /**
   * The user account (model.Venue is the account record).
   */
  private Venue user;
  /**
   * The venue (UserProfile2 is the venue record).
   */
  private UserProfile2 venue;
  private BookingRequest bookingRequest;
  private Integer venueRating;
  private String aspects;
  private String status;
  private String code;
  private String source;
  private String cancellationReason;
  private float rating;
  private RealmList<Visit> participants;
  private RealmList<Aspect> tags;
  private Double tipRate;
  private Trip payment;
  private String currency;

  public Booking() {
  }

  public int getId() {
    return id;
  }

  public float getRating() {
    return rating;
  }

  public void setRating(float rating) {
    this.rating = rating;
  }

  public int getGuests() {
    return guests;
  }

  public void setGuests(int guests) {
    this.guests = guests;
  }

  public BookingRequest getBookingRequest() {
    return bookingRequest;
  }

  public void setBookingRequest(BookingRequest bookingRequest) {
    this.bookingRequest = bookingRequest;
  }

  /**
   * RemoteSync treats a null payment on a closed booking as the cue to store the booking again from
   * the full push data.
   */
  public Trip getPayment() {
    return payment;
  }

  public void setPayment(Trip payment) {
    this.payment = payment;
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

  public Double getTipRate() {
    return tipRate;
  }

  public void setTipRate(Double tipRate) {
    this.tipRate = tipRate;
  }

  public Integer getVenueRating() {
    return venueRating;
  }

  public void setVenueRating(Integer venueRating) {
    this.venueRating = venueRating;
  }

  /**
   * RemoteSync calls equals on this result after a status update, so status must not be null there.
   */
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getAspects() {
    return aspects;
  }

  public void setAspects(String aspects) {
    this.aspects = aspects;
  }

  public String getRequestNote() {
    return requestNote;
  }

  public void setRequestNote(String requestNote) {
    this.requestNote = requestNote;
  }

  public String getDatetime() {
    return datetime;
  }

  public void setDatetime(String datetime) {
    this.datetime = datetime;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getCancellationReason() {
    return cancellationReason;
  }

  public void setCancellationReason(String cancellationReason) {
    this.cancellationReason = cancellationReason;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public RealmList<Visit> getParticipants() {
    return participants;
  }

  public void setParticipants(RealmList<Visit> participants) {
    this.participants = participants;
  }

  public RealmList<Aspect> getTags() {
    return tags;
  }

  public void setTags(RealmList<Aspect> tags) {
    this.tags = tags;
  }
}
