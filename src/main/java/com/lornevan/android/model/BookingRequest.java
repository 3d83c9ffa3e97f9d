package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.n;

/**
 * Booking request stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class BookingRequest extends RealmObject implements n {

  /**
   * There is no explicit constructor, so the implicit no-arg constructor is the one Realm uses.
   */
  private int id;
  private Venue venue;
  private UserProfile2 user;
  private int partySize;
  private int bookingId;
  private String status;
  private String time;
  private String date;
  private String message;
  private float rating;
  private boolean venueSeen;
  private boolean venueRejected;
  private String note;
  private String venueNote;
  private String source;
  private String tag;

  @Override
  public int a() {
    return id;
  }

  @Override
  public void a(float rating) {
    this.rating = rating;
  }

  /**
   * a(int) and b(int) write different fields (partySize, then bookingId), so the method letter,
   * not the argument type, picks the field.
   */
  @Override
  public void a(int partySize) {
    this.partySize = partySize;
  }

  @Override
  public void a(Venue venue) {
    this.venue = venue;
  }

  @Override
  public void a(UserProfile2 user) {
    this.user = user;
  }

  /**
   * Status from a push is written as sent; the value is not checked.
   */
  @Override
  public void a(String status) {
    this.status = status;
  }

  /**
   * Push updates set venueSeen here and venueRejected through b(boolean).
   */
  @Override
  public void a(boolean venueSeen) {
    this.venueSeen = venueSeen;
  }

  @Override
  public Venue b() {
    return venue;
  }

  @Override
  public void b(int bookingId) {
    this.bookingId = bookingId;
  }

  @Override
  public void b(final String venueNote) {
    this.venueNote = venueNote;
  }

  @Override
  public void b(boolean venueRejected) {
    this.venueRejected = venueRejected;
  }

  @Override
  public UserProfile2 c() {
    return user;
  }

  @Override
  public void c(String date) {
    this.date = date;
  }

  @Override
  public int d() {
    return partySize;
  }

  @Override
  public void d(String time) {
    this.time = time;
  }

  @Override
  public String e() {
    return status;
  }

  @Override
  public void e(String message) {
    this.message = message;
  }

  @Override
  public float f() {
    return rating;
  }

  @Override
  public void f(String source) {
    this.source = source;
  }

  @Override
  public void g(String tag) {
    this.tag = tag;
  }

  @Override
  public boolean g() {
    return venueSeen;
  }

  @Override
  public String h() {
    return venueNote;
  }

  @Override
  public void h(String note) {
    this.note = note;
  }

  @Override
  public String i() {
    return date;
  }

  @Override
  public boolean j() {
    return venueRejected;
  }

  @Override
  public String k() {
    return time;
  }

  /**
   * Returns bookingId; the request's own id comes from a().
   */
  @Override
  public int l() {
    return bookingId;
  }

  @Override
  public String m() {
    return message;
  }

  @Override
  public String n() {
    return source;
  }

  @Override
  public String o() {
    return tag;
  }

  @Override
  public String p() {
    return note;
  }
}
