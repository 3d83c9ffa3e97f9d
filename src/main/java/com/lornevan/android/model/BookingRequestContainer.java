package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.t;

/**
 * Booking request container stored in Realm; the accessor names are fixed by the generated
 * proxy interface.
 */
public class BookingRequestContainer extends RealmObject implements t {

  private int id;
  private String text;

  public BookingRequestContainer() {
  }

  @Override
  public int a() {
    return id;
  }

  /**
   * The only setter; RemoteSync.updateContainerText writes the text through it.
   */
  @Override
  public void a(String text) {
    this.text = text;
  }

  @Override
  public String b() {
    return text;
  }
}
