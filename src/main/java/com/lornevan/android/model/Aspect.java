package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Aspect (booking tag) stored in Realm; fields are named after the JSON keys.
 */
public class Aspect extends RealmObject {
  /**
   * Primary key; no setter, Realm sets it on import.
   */
  @PrimaryKey
  private int id;
  private String name;
  private String description;
  private String icon;

  public Aspect() {
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }
}
