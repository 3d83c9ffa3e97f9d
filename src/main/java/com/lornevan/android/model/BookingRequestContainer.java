package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Request container stored in Realm: the id of a group of requests and its conversation id.
 */
public class BookingRequestContainer extends RealmObject {
  /**
   * Primary key; created with Realm.createObject(class, id).
   */
  @PrimaryKey
  private int bookingRequestContainerId;
  private String conversationId;

  public BookingRequestContainer() {
  }

  public int getBookingRequestContainerId() {
    return bookingRequestContainerId;
  }

  public String getConversationId() {
    return conversationId;
  }

  public void setConversationId(String conversationId) {
    this.conversationId = conversationId;
  }
}
