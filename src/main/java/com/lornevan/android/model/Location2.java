/*
 * Stores a named place with its address, two coordinates and a long timestamp; each accessor reads
 * or writes one backing field directly, and no field is a primary key.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.Location2RealmProxyInterface;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by Location2RealmProxyInterface.
public class Location2 extends RealmObject implements Location2RealmProxyInterface {
    private String placeName;
    private String address;
    /**
     * Both coordinates are primitive doubles, so a location whose coordinates are never set reads
     * 0.0, 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    /**
     * Saved under the column name updatedAtInMillis but reached through getTimestamp and
     * setTimestamp; as a primitive long it reads 0 until set.
     */
    @RealmField("updatedAtInMillis")
    private long timestamp;

    @Override
    public String getPlaceName() { return placeName; }

    @Override
    public void setLatitude(double latitude) { this.latitude = latitude; }

    @Override
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setPlaceName(String placeName) { this.placeName = placeName; }

    @Override
    public String getAddress() { return address; }

    @Override
    public void setLongitude(double longitude) { this.longitude = longitude; }

    @Override
    public void setAddress(String address) { this.address = address; }

    @Override
    public double getLatitude() { return latitude; }

    @Override
    public double getLongitude() { return longitude; }

    @Override
    public long getTimestamp() { return timestamp; }
}
