package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.ae;

// Realm model; accessor names are those declared by io.realm.ae.
public class Lap extends RealmObject implements ae {
    /**
     * No method here assigns lapNumber. a(5) sets lapTime and a(5f) sets lapDistance, while a()
     * reads lapNumber, not either of those.
     */
    private int lapNumber;
    private int lapTime;
    private float lapDistance;
    private String lapName;
    private String lapNote;
    private String lapTag;

    @Override
    public int a() { return lapNumber; }

    @Override
    public void a(float lapDistance) { this.lapDistance = lapDistance; }

    @Override
    public void a(int lapTime) { this.lapTime = lapTime; }

    @Override
    public void a(String lapName) { this.lapName = lapName; }

    @Override
    public int b() { return lapTime; }

    @Override
    public void b(String lapNote) { this.lapNote = lapNote; }

    /**
     * Reads lapDistance, which a(float) writes.
     */
    @Override
    public float c() { return lapDistance; }

    @Override
    public void c(String lapTag) { this.lapTag = lapTag; }

    @Override
    public String d() { return lapName; }

    @Override
    public String e() { return lapNote; }

    @Override
    public String f() { return lapTag; }
}
