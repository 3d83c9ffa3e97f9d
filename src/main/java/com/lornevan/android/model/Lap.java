package com.lornevan.android.model;

import io.realm.RealmObject;

// Realm model; fields are named after the JSON keys Realm imports into them.
public class Lap extends RealmObject {
    private int lapNumber;
    private int lapTime;
    /**
     * The credit amount.
     */
    private float lapDistance;
    /**
     * The credit name, e.g. "healthyla".
     */
    private String lapName;
    private String lapNote;
    private String lapTag;

    public int getLapNumber() {
        return lapNumber;
    }

    public void setLapNumber(int lapNumber) {
        this.lapNumber = lapNumber;
    }

    public float getLapDistance() {
        return lapDistance;
    }

    public void setLapDistance(float lapDistance) {
        this.lapDistance = lapDistance;
    }

    public int getLapTime() {
        return lapTime;
    }

    public void setLapTime(int lapTime) {
        this.lapTime = lapTime;
    }

    public String getLapName() {
        return lapName;
    }

    public void setLapName(String lapName) {
        this.lapName = lapName;
    }

    public String getLapNote() {
        return lapNote;
    }

    public void setLapNote(String lapNote) {
        this.lapNote = lapNote;
    }

    public String getLapTag() {
        return lapTag;
    }

    public void setLapTag(String lapTag) {
        this.lapTag = lapTag;
    }
}
