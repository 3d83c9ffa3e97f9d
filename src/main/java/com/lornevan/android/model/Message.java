package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Conversation message stored in Realm; fields are named after the JSON keys the server sends.
 */
public class Message extends RealmObject {
  /**
   * A string id, so lookups by id pass a String, unlike the int ids of the other models.
   */
  @PrimaryKey
  private String id;
  /**
   * Id of the conversation the message belongs to.
   */
  private String conversation;
  /**
   * Set from a push's "read" value when a message update arrives.
   */
  private boolean read;
  private long readAt;
  /**
   * Milliseconds since the epoch.
   */
  private long createdAt;
  /**
   * The account that wrote the message.
   */
  private Venue author;
  /**
   * The account the message is addressed to.
   */
  private Venue user;
  private String subject;
  /**
   * JSON text with a "type" member.
   */
  private String body;

  public Message() {
  }

  public String getId() {
    return id;
  }

  public String getConversationId() {
    return conversation;
  }

  public void setConversationId(String conversation) {
    this.conversation = conversation;
  }

  public boolean isRead() {
    return read;
  }

  public void setRead(boolean read) {
    this.read = read;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public Venue getSender() {
    return author;
  }

  public void setSender(Venue author) {
    this.author = author;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public long getReadAt() {
    return readAt;
  }

  public void setReadAt(long readAt) {
    this.readAt = readAt;
  }

  public Venue getRecipient() {
    return user;
  }

  public void setRecipient(Venue user) {
    this.user = user;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }
}
