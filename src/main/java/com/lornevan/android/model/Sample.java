package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.aq;

// Realm model; accessor names are those declared by io.realm.aq.
public class Sample extends RealmObject implements aq {
    /**
     * No method here assigns sampleIndex. a(5) picks a(int) and sets sampleRate,
     * a(Integer.valueOf(5)) sets sampleCount, and a(5f) sets sampleValue.
     */
    private int sampleIndex;
    private String sampleLabel;
    private float sampleValue;
    private String sampleUnit;
    /**
     * Nullable; d() returns null until set, and unboxing it then throws NullPointerException.
     */
    private Integer sampleCount;
    private int sampleRate;
    private String sampleNote;

    @Override
    public int a() { return sampleIndex; }

    @Override
    public void a(float sampleValue) { this.sampleValue = sampleValue; }

    @Override
    public void a(int sampleRate) { this.sampleRate = sampleRate; }

    @Override
    public void a(Integer sampleCount) { this.sampleCount = sampleCount; }

    @Override
    public void a(String sampleLabel) { this.sampleLabel = sampleLabel; }

    @Override
    public int b() { return sampleRate; }

    @Override
    public void b(String sampleUnit) { this.sampleUnit = sampleUnit; }

    @Override
    public float c() { return sampleValue; }

    @Override
    public void c(String sampleNote) { this.sampleNote = sampleNote; }

    @Override
    public Integer d() { return sampleCount; }

    @Override
    public String e() { return sampleLabel; }

    @Override
    public String f() { return sampleUnit; }

    @Override
    public String g() { return sampleNote; }
}
