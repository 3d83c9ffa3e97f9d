package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.au;

// Realm model; accessor names are those declared by io.realm.au.
public class Location2 extends RealmObject implements au {
    private String placeName;
    private String address;
    /**
     * An int argument such as a(5) resolves to a(long), the more specific widening, so it sets
     * timestamp, not latitude; pass 5.0 to set latitude.
     */
    private double latitude;
    private double longitude;
    private long timestamp;

    @Override
    public String a() { return placeName; }

    @Override
    public void a(double latitude) { this.latitude = latitude; }

    @Override
    public void a(long timestamp) { this.timestamp = timestamp; }

    public void a(String placeName) { this.placeName = placeName; }

    @Override
    public String b() { return address; }

    @Override
    public void b(double longitude) { this.longitude = longitude; }

    @Override
    public void b(String address) { this.address = address; }

    @Override
    public double c() { return latitude; }

    @Override
    public double d() { return longitude; }

    @Override
    public long e() { return timestamp; }
}
