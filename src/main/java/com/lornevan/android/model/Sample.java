package com.lornevan.android.model;

import io.realm.RealmObject;

// Realm model (one payer's share of an invoice); fields are named after the JSON keys Realm
// imports into them.
public class Sample extends RealmObject {
    private int sampleIndex;
    /**
     * How the share is paid, e.g. "card".
     */
    private String sampleLabel;
    /**
     * The amount.
     */
    private float sampleValue;
    private String sampleUnit;
    /**
     * Account id of the payer; nullable, unboxing it while unset throws NullPointerException.
     */
    private Integer sampleCount;
    private int sampleRate;
    private String sampleNote;

    public int getSampleIndex() {
        return sampleIndex;
    }

    public void setSampleIndex(int sampleIndex) {
        this.sampleIndex = sampleIndex;
    }

    public float getSampleValue() {
        return sampleValue;
    }

    public void setSampleValue(float sampleValue) {
        this.sampleValue = sampleValue;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public Integer getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(Integer sampleCount) {
        this.sampleCount = sampleCount;
    }

    public String getSampleLabel() {
        return sampleLabel;
    }

    public void setSampleLabel(String sampleLabel) {
        this.sampleLabel = sampleLabel;
    }

    public String getSampleUnit() {
        return sampleUnit;
    }

    public void setSampleUnit(String sampleUnit) {
        this.sampleUnit = sampleUnit;
    }

    public String getSampleNote() {
        return sampleNote;
    }

    public void setSampleNote(String sampleNote) {
        this.sampleNote = sampleNote;
    }
}
