package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.AspectRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

/**
 * Aspect stored in Realm; the accessor names are fixed by the generated proxy interface.
 */
public class Aspect extends RealmObject implements AspectRealmProxyInterface {

  /**
   * Read through getId() only; no setter for the id exists here.
   */
  @PrimaryKey
  private int id;
  private String name;
  private String description;
  private String icon;

  public Aspect() {
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setIcon(String icon) {
    this.icon = icon;
  }

  @Override
  public String getIcon() {
    return icon;
  }
}
