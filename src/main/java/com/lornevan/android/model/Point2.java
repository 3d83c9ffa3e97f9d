package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.al;

// Realm model; accessor names are those declared by io.realm.al.
public class Point2 extends RealmObject implements al {
    /**
     * No method here assigns pointIndex. a() reads it, a(int) writes sequence, which d() reads
     * back, and a(String) sets pointLabel, which b() reads.
     */
    private int pointIndex;
    private String pointLabel;
    private String pointTag;
    private int sequence;
    private String pointNote;
    private String pointSource;
    /**
     * Held as a String; no parsing or format check happens here.
     */
    private String pointTimestamp;

    @Override
    public int a() { return pointIndex; }

    @Override
    public void a(int sequence) { this.sequence = sequence; }

    @Override
    public void a(String pointLabel) { this.pointLabel = pointLabel; }

    @Override
    public String b() { return pointLabel; }

    @Override
    public void b(String pointTag) { this.pointTag = pointTag; }

    @Override
    public String c() { return pointTag; }

    @Override
    public void c(String pointNote) { this.pointNote = pointNote; }

    @Override
    public int d() { return sequence; }

    @Override
    public void d(String pointSource) { this.pointSource = pointSource; }

    @Override
    public String e() { return pointNote; }

    @Override
    public void e(String pointTimestamp) { this.pointTimestamp = pointTimestamp; }

    @Override
    public String f() { return pointSource; }

    @Override
    public String g() { return pointTimestamp; }
}
