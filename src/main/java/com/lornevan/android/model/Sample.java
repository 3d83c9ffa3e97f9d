/*
 * Stores one sample as seven columns named after their fields: an index, label, float value, unit,
 * nullable count, int rate and note. Each accessor only reads or writes its field, and no field is
 * a primary key, so repeated indices are allowed.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.SampleRealmProxyInterface;

// Realm model; accessor names are those declared by SampleRealmProxyInterface.
public class Sample extends RealmObject implements SampleRealmProxyInterface {
    private int sampleIndex;
    private String sampleLabel;
    private float sampleValue;
    private String sampleUnit;
    /**
     * Boxed Integer, so unlike sampleRate this column accepts null and getSampleCount can return
     * null; unboxing that result into an int without a check throws NullPointerException.
     */
    private Integer sampleCount;
    private int sampleRate;
    private String sampleNote;

    @Override
    public int getSampleIndex() { return sampleIndex; }

    @Override
    public void setSampleValue(float sampleValue) { this.sampleValue = sampleValue; }

    @Override
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }

    @Override
    public void setSampleCount(Integer sampleCount) { this.sampleCount = sampleCount; }

    @Override
    public void setSampleLabel(String sampleLabel) { this.sampleLabel = sampleLabel; }

    @Override
    public int getSampleRate() { return sampleRate; }

    @Override
    public void setSampleUnit(String sampleUnit) { this.sampleUnit = sampleUnit; }

    @Override
    public float getSampleValue() { return sampleValue; }

    @Override
    public void setSampleNote(String sampleNote) { this.sampleNote = sampleNote; }

    @Override
    public Integer getSampleCount() { return sampleCount; }

    @Override
    public String getSampleLabel() { return sampleLabel; }

    @Override
    public String getSampleUnit() { return sampleUnit; }

    @Override
    public String getSampleNote() { return sampleNote; }

    /**
     * A primitive, so a sample whose index is never set reads 0.
     */
    public void setSampleIndex(int sampleIndex) {
        this.sampleIndex = sampleIndex;
    }
}
