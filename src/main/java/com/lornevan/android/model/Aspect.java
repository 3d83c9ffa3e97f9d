package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.p;

/**
 * Aspect stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class Aspect extends RealmObject implements p {

  /**
   * Read through a() only; no setter for the id exists here.
   */
  private int id;
  private String name;
  private String description;
  private String icon;

  public Aspect() {
  }

  @Override
  public int a() {
    return id;
  }

  /**
   * Each string has its own setter and getter: name via a and b(), description via b and c(), icon
   * via c and d().
   */
  @Override
  public void a(String name) {
    this.name = name;
  }

  @Override
  public String b() {
    return name;
  }

  @Override
  public void b(String description) {
    this.description = description;
  }

  @Override
  public String c() {
    return description;
  }

  @Override
  public void c(String icon) {
    this.icon = icon;
  }

  @Override
  public String d() {
    return icon;
  }
}
