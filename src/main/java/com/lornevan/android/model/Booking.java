package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.l;

/**
 * Booking stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class Booking extends RealmObject implements l {

  /**
   * Read through a() only; no accessor here sets the id.
   */
  private int id;
  private String datetime;
  private int guests;
  private String requestNote;
  private UserProfile2 user;
  private Venue venue;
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

  @Override
  public int a() {
    return id;
  }

  @Override
  public void a(float rating) {
    this.rating = rating;
  }

  /**
   * a(int) sets guests while a(Integer) sets venueRating; an unboxed int always lands here.
   */
  @Override
  public void a(int guests) {
    this.guests = guests;
  }

  @Override
  public void a(BookingRequest bookingRequest) {
    this.bookingRequest = bookingRequest;
  }

  @Override
  public void a(Trip payment) {
    this.payment = payment;
  }

  @Override
  public void a(Venue venue) {
    this.venue = venue;
  }

  @Override
  public void a(UserProfile2 user) {
    this.user = user;
  }

  @Override
  public void a(Double tipRate) {
    this.tipRate = tipRate;
  }

  /**
   * Reached only with an Integer argument, which is how RemoteSync passes venueRating.
   */
  @Override
  public void a(Integer venueRating) {
    this.venueRating = venueRating;
  }

  @Override
  public void a(String status) {
    this.status = status;
  }

  @Override
  public UserProfile2 b() {
    return user;
  }

  @Override
  public void b(String aspects) {
    this.aspects = aspects;
  }

  @Override
  public Venue c() {
    return venue;
  }

  @Override
  public void c(String requestNote) {
    this.requestNote = requestNote;
  }

  @Override
  public BookingRequest d() {
    return bookingRequest;
  }

  @Override
  public void d(String datetime) {
    this.datetime = datetime;
  }

  @Override
  public void e(String currency) {
    this.currency = currency;
  }

  @Override
  public void f(String cancellationReason) {
    this.cancellationReason = cancellationReason;
  }

  /**
   * RemoteSync treats a null payment on a closed booking as the cue to store the booking again
   * from the full push data.
   */
  @Override
  public Trip g() {
    return payment;
  }

  /**
   * Sets participants to null rather than emptying the list.
   */
  @Override
  public void f() {
    this.participants = null;
  }

  @Override
  public void u() {
    this.tags = null;
  }

  @Override
  public void g(String code) {
    this.code = code;
  }

  @Override
  public RealmList<Visit> e() {
    return participants;
  }

  @Override
  public void h(String source) {
    this.source = source;
  }

  /**
   * RemoteSync calls equals on this result after a status update, so status must not be null
   * there.
   */
  @Override
  public String i() {
    return status;
  }

  @Override
  public float j() {
    return rating;
  }

  @Override
  public String k() {
    return aspects;
  }

  @Override
  public Integer l() {
    return venueRating;
  }

  @Override
  public String m() {
    return requestNote;
  }

  @Override
  public String n() {
    return datetime;
  }

  @Override
  public String p() {
    return currency;
  }

  @Override
  public int h() {
    return guests;
  }

  @Override
  public String q() {
    return cancellationReason;
  }

  @Override
  public String r() {
    return code;
  }

  @Override
  public RealmList<Aspect> t() {
    return tags;
  }

  @Override
  public String s() {
    return source;
  }

  @Override
  public Double o() {
    return tipRate;
  }
}
