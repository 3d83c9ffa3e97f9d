package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.v;

/**
 * Conversation message stored in Realm; the accessor names are fixed by the generated proxy
 * interface.
 */
public class Message extends RealmObject implements v {

  /**
   * A string id, so lookups by id pass a String, unlike the int ids of the other models.
   */
  private String id;
  private String conversationId;
  private boolean read;
  private long readAt;
  private long createdAt;
  private Venue sender;
  private Venue recipient;
  private String subject;
  private String body;

  public Message() {
  }

  @Override
  public String a() {
    return id;
  }

  @Override
  public void a(String conversationId) {
    this.conversationId = conversationId;
  }

  /**
   * Set from a push's "read" value when a message update arrives.
   */
  @Override
  public void a(boolean read) {
    this.read = read;
  }

  /**
   * a(long) sets createdAt and b(long) sets readAt; an int argument widens to long and reaches the
   * same field.
   */
  @Override
  public void a(long createdAt) {
    this.createdAt = createdAt;
  }

  @Override
  public void a(Venue sender) {
    this.sender = sender;
  }

  @Override
  public String b() {
    return conversationId;
  }

  @Override
  public void b(String body) {
    this.body = body;
  }

  @Override
  public void b(long readAt) {
    this.readAt = readAt;
  }

  @Override
  public void b(Venue recipient) {
    this.recipient = recipient;
  }

  @Override
  public Venue c() {
    return sender;
  }

  @Override
  public void c(String subject) {
    this.subject = subject;
  }

  @Override
  public Venue d() {
    return recipient;
  }

  @Override
  public String e() {
    return body;
  }

  @Override
  public boolean f() {
    return read;
  }

  @Override
  public long g() {
    return createdAt;
  }

  @Override
  public long h() {
    return readAt;
  }

  @Override
  public String i() {
    return subject;
  }
}
