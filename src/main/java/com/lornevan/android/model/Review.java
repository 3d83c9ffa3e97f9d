package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.j;

/**
 * Review stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class Review extends RealmObject implements j {

  /**
   * Read through a() only; a(int) sets bookingId, not this id.
   */
  private int id;
  private UserProfile2 author;
  private String createdAt;
  private String updatedAt;
  /**
   * score and rating are separate ints: c(int) and j() handle score, b(int) and f() handle rating.
   */
  private int score;
  private String title;
  private String type;
  private Venue venue;
  private String slug;
  private int bookingId;
  private String comment;
  private boolean approved;
  private int rating;

  public Review() {
  }

  @Override
  public int a() {
    return id;
  }

  @Override
  public void a(int bookingId) {
    this.bookingId = bookingId;
  }

  @Override
  public void a(Venue venue) {
    this.venue = venue;
  }

  @Override
  public void a(String type) {
    this.type = type;
  }

  /**
   * Called by RemoteSync.updateReviewComment; b(int), with the same name, sets rating instead.
   */
  @Override
  public void b(String comment) {
    this.comment = comment;
  }

  @Override
  public void a(boolean approved) {
    this.approved = approved;
  }

  @Override
  public void a(UserProfile2 author) {
    this.author = author;
  }

  /**
   * Returns bookingId; the review's own id comes from a().
   */
  @Override
  public int b() {
    return bookingId;
  }

  @Override
  public void b(int rating) {
    this.rating = rating;
  }

  @Override
  public String c() {
    return type;
  }

  @Override
  public void c(int score) {
    this.score = score;
  }

  @Override
  public void c(String title) {
    this.title = title;
  }

  @Override
  public String d() {
    return comment;
  }

  @Override
  public void d(String createdAt) {
    this.createdAt = createdAt;
  }

  @Override
  public void e(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  @Override
  public boolean e() {
    return approved;
  }

  @Override
  public int f() {
    return rating;
  }

  @Override
  public void f(String slug) {
    this.slug = slug;
  }

  @Override
  public String g() {
    return title;
  }

  @Override
  public UserProfile2 h() {
    return author;
  }

  @Override
  public Venue i() {
    return venue;
  }

  @Override
  public int j() {
    return score;
  }

  @Override
  public String k() {
    return createdAt;
  }

  @Override
  public String l() {
    return updatedAt;
  }

  @Override
  public String m() {
    return slug;
  }
}
