package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.aa;

/**
 * User profile stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class UserProfile extends RealmObject implements aa {

  /**
   * There is no explicit constructor, so the implicit no-arg constructor is the one Realm uses.
   */
  private int id;
  private String email;
  private boolean verified;
  private String firstName;
  private String lastName;
  private String phone;
  private String avatarUrl;
  private String locale;
  private String timezone;
  private boolean subscribed;
  private String deviceId;
  private String token;
  private String gender;
  private String birthday;

  @Override
  public int a() {
    return id;
  }

  @Override
  public void a(String email) {
    this.email = email;
  }

  /**
   * a(boolean) sets verified and b(boolean) sets subscribed; h() and i() read them back in that
   * order.
   */
  @Override
  public void a(boolean verified) {
    this.verified = verified;
  }

  @Override
  public String b() {
    return email;
  }

  @Override
  public void b(String firstName) {
    this.firstName = firstName;
  }

  @Override
  public void b(boolean subscribed) {
    this.subscribed = subscribed;
  }

  @Override
  public String c() {
    return firstName;
  }

  @Override
  public void c(String lastName) {
    this.lastName = lastName;
  }

  @Override
  public String d() {
    return lastName;
  }

  @Override
  public void d(String phone) {
    this.phone = phone;
  }

  @Override
  public String e() {
    return phone;
  }

  @Override
  public void e(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  @Override
  public String f() {
    return avatarUrl;
  }

  @Override
  public void f(String locale) {
    this.locale = locale;
  }

  @Override
  public String g() {
    return locale;
  }

  @Override
  public void g(String timezone) {
    this.timezone = timezone;
  }

  /**
   * h(String) sets token while h() returns verified; the same letter means a different field for
   * each argument list.
   */
  @Override
  public void h(String token) {
    this.token = token;
  }

  @Override
  public boolean h() {
    return verified;
  }

  /**
   * i(String) sets deviceId while i() returns subscribed.
   */
  @Override
  public void i(String deviceId) {
    this.deviceId = deviceId;
  }

  @Override
  public boolean i() {
    return subscribed;
  }

  @Override
  public String j() {
    return timezone;
  }

  @Override
  public void j(String gender) {
    this.gender = gender;
  }

  @Override
  public String k() {
    return token;
  }

  @Override
  public void k(String birthday) {
    this.birthday = birthday;
  }

  @Override
  public String l() {
    return deviceId;
  }

  @Override
  public String m() {
    return gender;
  }

  @Override
  public String n() {
    return birthday;
  }
}
