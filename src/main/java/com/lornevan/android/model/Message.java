/*
 * Holds one conversation message as a Realm record keyed by a string id, written by RemoteSync
 * from message lists and pushes. Both people are Venue links, stored under "author" and "user".
 * The conversation id comes from the JSON key "conversation".
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.MessageRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

/**
 * Conversation message stored in Realm; the accessor names are fixed by the generated proxy
 * interface.
 */
public class Message extends RealmObject implements MessageRealmProxyInterface {

  /**
   * Compared as a string with the push's top-level "id" when a read flag arrives.
   */
  @PrimaryKey
  private String id;
  /**
   * RemoteSync reads this back for the conversationId extra of its message broadcast.
   */
  @RealmField("conversation")
  private String conversationId;
  /**
   * The only field a push that is not "created" can change; readAt stays as it was on that path.
   */
  private boolean read;
  /**
   * Stored as a long, while createdAt and readAt of Review-style records elsewhere are strings.
   */
  private long readAt;
  private long createdAt;
  @RealmField("author")
  private Venue sender;
  @RealmField("user")
  private Venue recipient;
  private String subject;
  private String body;

  public Message() {
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setConversationId(String conversationId) {
    this.conversationId = conversationId;
  }

  @Override
  public void setRead(boolean read) {
    this.read = read;
  }

  @Override
  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  @Override
  public void setSender(Venue sender) {
    this.sender = sender;
  }

  @Override
  public String getConversationId() {
    return conversationId;
  }

  @Override
  public void setBody(String body) {
    this.body = body;
  }

  @Override
  public void setReadAt(long readAt) {
    this.readAt = readAt;
  }

  @Override
  public void setRecipient(Venue recipient) {
    this.recipient = recipient;
  }

  @Override
  public Venue getSender() {
    return sender;
  }

  @Override
  public void setSubject(String subject) {
    this.subject = subject;
  }

  @Override
  public Venue getRecipient() {
    return recipient;
  }

  @Override
  public String getBody() {
    return body;
  }

  @Override
  public boolean isRead() {
    return read;
  }

  @Override
  public long getCreatedAt() {
    return createdAt;
  }

  @Override
  public long getReadAt() {
    return readAt;
  }

  @Override
  public String getSubject() {
    return subject;
  }
}
