package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Realm model; fields are named after the JSON keys Realm imports into them.
public class Location2 extends RealmObject {
    /**
     * The place id; a place picked again replaces its stored entry.
     */
    @PrimaryKey
    private String placeName;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * When the place was last picked, in milliseconds since the epoch.
     */
    private long timestamp;

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
