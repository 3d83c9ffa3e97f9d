package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.aw;

// Realm model; accessor names are those declared by io.realm.aw.
public class Venue extends RealmObject implements aw {
    /**
     * No method here assigns venueIndex. a(5) sets venueCapacity through a(int), and a(5f) sets
     * venueLatitude through a(float).
     */
    private int venueIndex;
    private String venueName;
    private String venueAddress;
    private String venuePhone;
    private String venueWebsite;
    private String venueEmail;
    /**
     * isOpen and isClosed are separate flags; nothing here keeps one the negation of the other, so
     * both can be true.
     */
    private boolean isOpen;
    private String venueCity;
    private String venueCountry;
    private boolean isVerified;
    private boolean isClosed;
    private String venueCategory;
    /**
     * Coordinates are floats: between 64 and 128 degrees, adjacent float values are 2^-17 (about
     * 7.6e-6) degrees apart, so finer input is rounded.
     */
    private float venueLatitude;
    private float venueLongitude;
    private String venueNotes;
    private String venueTags;
    /**
     * No range check on rating or capacity; any value is stored as given.
     */
    private float venueRating;
    private int venueCapacity;
    private String venueHours;
    private String venueMenu;
    private String venueDressCode;
    private String venueParking;
    private String venueAccess;

    @Override
    public int a() { return venueIndex; }

    @Override
    public void a(float venueLatitude) { this.venueLatitude = venueLatitude; }

    @Override
    public void a(int venueCapacity) { this.venueCapacity = venueCapacity; }

    @Override
    public void a(String venueName) { this.venueName = venueName; }

    @Override
    public void a(boolean isOpen) { this.isOpen = isOpen; }

    @Override
    public String b() { return venueName; }

    @Override
    public void b(float venueLongitude) { this.venueLongitude = venueLongitude; }

    @Override
    public void b(String venueAddress) { this.venueAddress = venueAddress; }

    @Override
    public void b(boolean isVerified) { this.isVerified = isVerified; }

    @Override
    public String c() { return venueAddress; }

    @Override
    public void c(float venueRating) { this.venueRating = venueRating; }

    @Override
    public void c(String venuePhone) { this.venuePhone = venuePhone; }

    @Override
    public void c(boolean isClosed) { this.isClosed = isClosed; }

    @Override
    public String d() { return venuePhone; }

    @Override
    public void d(String venueWebsite) { this.venueWebsite = venueWebsite; }

    @Override
    public String e() { return venueWebsite; }

    @Override
    public void e(String venueEmail) { this.venueEmail = venueEmail; }

    @Override
    public String f() { return venueEmail; }

    @Override
    public void f(String venueCity) { this.venueCity = venueCity; }

    /**
     * Letter pairs shift here: f(String) sets venueCity but f() reads venueEmail and h() reads
     * venueCity, while g() is the isOpen getter and g(String) sets venueCountry.
     */
    @Override
    public void g(String venueCountry) { this.venueCountry = venueCountry; }

    @Override
    public boolean g() { return isOpen; }

    @Override
    public String h() { return venueCity; }

    @Override
    public void h(String venueCategory) { this.venueCategory = venueCategory; }

    @Override
    public String i() { return venueCountry; }

    @Override
    public void i(String venueNotes) { this.venueNotes = venueNotes; }

    @Override
    public void j(String venueTags) { this.venueTags = venueTags; }

    @Override
    public boolean j() { return isVerified; }

    @Override
    public void k(String venueHours) { this.venueHours = venueHours; }

    @Override
    public boolean k() { return isClosed; }

    @Override
    public String l() { return venueCategory; }

    @Override
    public void l(String venueMenu) { this.venueMenu = venueMenu; }

    @Override
    public float m() { return venueLatitude; }

    @Override
    public void m(String venueDressCode) { this.venueDressCode = venueDressCode; }

    @Override
    public float n() { return venueLongitude; }

    @Override
    public void n(String venueParking) { this.venueParking = venueParking; }

    @Override
    public String o() { return venueNotes; }

    @Override
    public void o(String venueAccess) { this.venueAccess = venueAccess; }

    @Override
    public String p() { return venueTags; }

    @Override
    public float q() { return venueRating; }

    @Override
    public int r() { return venueCapacity; }

    @Override
    public String s() { return venueHours; }

    @Override
    public String t() { return venueMenu; }

    @Override
    public String u() { return venueDressCode; }

    @Override
    public String v() { return venueParking; }

    @Override
    public String w() { return venueAccess; }
}
