/*
 * Holds one lap as six Realm columns named after their fields, since none carries @RealmField: a
 * number, a time and a distance as primitives, plus name, note and tag strings. Each accessor
 * reads or writes one backing field directly. No field is a @PrimaryKey, so Realm can store
 * several laps with the same number.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.LapRealmProxyInterface;

// Realm model; accessor names are those declared by LapRealmProxyInterface.
public class Lap extends RealmObject implements LapRealmProxyInterface {
    /**
     * Primitive int, so this column cannot hold null and a lap whose number is never set reads
     * back as 0.
     */
    private int lapNumber;
    private int lapTime;
    private float lapDistance;
    private String lapName;
    private String lapNote;
    private String lapTag;

    @Override
    public int getLapNumber() { return lapNumber; }

    @Override
    public void setLapDistance(float lapDistance) { this.lapDistance = lapDistance; }

    @Override
    public void setLapTime(int lapTime) { this.lapTime = lapTime; }

    @Override
    public void setLapName(String lapName) { this.lapName = lapName; }

    @Override
    public int getLapTime() { return lapTime; }

    @Override
    public void setLapNote(String lapNote) { this.lapNote = lapNote; }

    @Override
    public float getLapDistance() { return lapDistance; }

    @Override
    public void setLapTag(String lapTag) { this.lapTag = lapTag; }

    @Override
    public String getLapName() { return lapName; }

    @Override
    public String getLapNote() { return lapNote; }

    @Override
    public String getLapTag() { return lapTag; }

    public void setLapNumber(int lapNumber) {
        this.lapNumber = lapNumber;
    }
}
