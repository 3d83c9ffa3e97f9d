package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.ao;

// Realm model; accessor names are those declared by io.realm.ao.
public class Visit extends RealmObject implements ao {
    /**
     * No method here assigns visitIndex. A bare a(null) does not compile, since the Booking,
     * Venue, Integer and String overloads all accept null; a cast picks one.
     */
    private int visitIndex;
    private String visitorName;
    private Booking visitor;
    private Venue venue;
    private String visitNote;
    /**
     * Nullable Integer; unboxing f() into an int throws NullPointerException while unset.
     */
    private Integer visitCount;
    /**
     * Date and time fields are plain Strings with no format check here.
     */
    private String visitDate;
    private String visitStart;
    private String visitEnd;

    @Override
    public int a() { return visitIndex; }

    @Override
    public void a(Booking visitor) { this.visitor = visitor; }

    @Override
    public void a(Venue venue) { this.venue = venue; }

    @Override
    public void a(Integer visitCount) { this.visitCount = visitCount; }

    @Override
    public void a(String visitorName) { this.visitorName = visitorName; }

    @Override
    public Booking b() { return visitor; }

    @Override
    public void b(String visitNote) { this.visitNote = visitNote; }

    @Override
    public Venue c() { return venue; }

    @Override
    public void c(String visitDate) { this.visitDate = visitDate; }

    @Override
    public String d() { return visitorName; }

    @Override
    public void d(String visitStart) { this.visitStart = visitStart; }

    @Override
    public String e() { return visitNote; }

    @Override
    public void e(String visitEnd) { this.visitEnd = visitEnd; }

    @Override
    public Integer f() { return visitCount; }

    @Override
    public String g() { return visitDate; }

    @Override
    public String h() { return visitStart; }

    @Override
    public String i() { return visitEnd; }
}
