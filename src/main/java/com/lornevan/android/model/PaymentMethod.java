package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.y;

/**
 * Payment method stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class PaymentMethod extends RealmObject implements y {

  private int id;
  private int expiryYear;
  private int expiryMonth;
  /**
   * token and last4 are written through a(String) and b(String), and read back through b() and
   * c().
   */
  private String token;
  private String country;
  private String last4;
  private String holderName;
  private String brand;
  private String currency;
  private String type;
  private boolean primary;

  public PaymentMethod() {
  }

  @Override
  public int a() {
    return id;
  }

  /**
   * a(int) sets expiryMonth and b(int) sets expiryYear; the getters are e() for the month and f()
   * for the year.
   */
  @Override
  public void a(int expiryMonth) {
    this.expiryMonth = expiryMonth;
  }

  @Override
  public void a(String token) {
    this.token = token;
  }

  /**
   * savePrimaryAccount clears this flag on the current primary before storing a new method.
   */
  @Override
  public void a(boolean primary) {
    this.primary = primary;
  }

  @Override
  public String b() {
    return token;
  }

  @Override
  public void b(int expiryYear) {
    this.expiryYear = expiryYear;
  }

  @Override
  public void b(String last4) {
    this.last4 = last4;
  }

  @Override
  public String c() {
    return last4;
  }

  @Override
  public void c(String brand) {
    this.brand = brand;
  }

  @Override
  public String d() {
    return brand;
  }

  @Override
  public void d(String holderName) {
    this.holderName = holderName;
  }

  @Override
  public int e() {
    return expiryMonth;
  }

  @Override
  public void e(String type) {
    this.type = type;
  }

  @Override
  public int f() {
    return expiryYear;
  }

  @Override
  public void f(String country) {
    this.country = country;
  }

  @Override
  public String g() {
    return holderName;
  }

  @Override
  public void g(String currency) {
    this.currency = currency;
  }

  @Override
  public boolean h() {
    return primary;
  }

  @Override
  public String i() {
    return type;
  }

  @Override
  public String j() {
    return country;
  }

  @Override
  public String k() {
    return currency;
  }
}
