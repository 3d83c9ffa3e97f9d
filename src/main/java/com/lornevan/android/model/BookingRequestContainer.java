package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.BookingRequestContainerRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

/**
 * Booking request container stored in Realm; the accessor names are fixed by the generated
 * proxy interface.
 */
public class BookingRequestContainer extends RealmObject implements BookingRequestContainerRealmProxyInterface {

  @PrimaryKey
  @RealmField("bookingRequestContainerId")
  private int id;
  @RealmField("conversationId")
  private String text;

  public BookingRequestContainer() {
  }

  @Override
  public int getBookingRequestContainerId() {
    return id;
  }

  /**
   * The only setter; RemoteSync.updateContainerText writes the text through it.
   */
  @Override
  public void setConversationId(String text) {
    this.text = text;
  }

  @Override
  public String getConversationId() {
    return text;
  }
}
