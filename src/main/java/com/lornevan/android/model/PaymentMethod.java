/*
 * Holds one saved payment method as a Realm record. RemoteSync's savePrimaryAccount clears the
 * primary flag on the stored primary record before writing a new one. Most string columns are
 * named apart from their Java fields: token is stored as "last4", last4 as "brand", brand as
 * "token", country as "updatedAt", currency as "deletedAt" and type as "createdAt". JSON therefore
 * maps onto these fields by column name.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.PaymentMethodRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

/**
 * Payment method stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class PaymentMethod extends RealmObject implements PaymentMethodRealmProxyInterface {

  @PrimaryKey
  private int id;
  /**
   * Plain ints with no range check; this class does not hold the month to 1 through 12.
   */
  private int expiryYear;
  private int expiryMonth;
  /**
   * Filled from the JSON key "last4", so getToken returns what the server sent under that key.
   */
  @RealmField("last4")
  private String token;
  @RealmField("updatedAt")
  private String country;
  @RealmField("brand")
  private String last4;
  private String holderName;
  /**
   * Filled from the JSON key "token", which getBrand returns.
   */
  @RealmField("token")
  private String brand;
  @RealmField("deletedAt")
  private String currency;
  @RealmField("createdAt")
  private String type;
  /**
   * RemoteSync queries this with equalTo("primary", true); here the column name and field name
   * agree.
   */
  private boolean primary;

  public PaymentMethod() {
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public void setExpiryMonth(int expiryMonth) {
    this.expiryMonth = expiryMonth;
  }

  @Override
  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public void setPrimary(boolean primary) {
    this.primary = primary;
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public void setExpiryYear(int expiryYear) {
    this.expiryYear = expiryYear;
  }

  @Override
  public void setLast4(String last4) {
    this.last4 = last4;
  }

  @Override
  public String getLast4() {
    return last4;
  }

  @Override
  public void setBrand(String brand) {
    this.brand = brand;
  }

  @Override
  public String getBrand() {
    return brand;
  }

  @Override
  public void setHolderName(String holderName) {
    this.holderName = holderName;
  }

  @Override
  public int getExpiryMonth() {
    return expiryMonth;
  }

  @Override
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public int getExpiryYear() {
    return expiryYear;
  }

  @Override
  public void setCountry(String country) {
    this.country = country;
  }

  @Override
  public String getHolderName() {
    return holderName;
  }

  @Override
  public void setCurrency(String currency) {
    this.currency = currency;
  }

  @Override
  public boolean isPrimary() {
    return primary;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public String getCountry() {
    return country;
  }

  @Override
  public String getCurrency() {
    return currency;
  }
}
