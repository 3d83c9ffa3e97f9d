package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ac;

// Realm model; accessor names are those declared by io.realm.ac.
public class Trip extends RealmObject implements ac {
    /**
     * Setter and getter letters do not pair: a(float) writes distance but a() reads heartRate, and
     * d() reads distance back. Overloads split by argument type, so a(5) sets cadence while a(5f)
     * sets distance, and b(5) sets stepCount while b(5f) sets speed.
     */
    private float distance;
    private float speed;
    private float elevation;
    private float maxSpeed;
    private float minSpeed;
    private float altitude;
    private float pace;
    private float elevationGain;
    private int heartRate;
    private int cadence;
    private int stepCount;
    private String startNote;
    private String endNote;
    private RealmList<Sample> segments;
    private RealmList<Lap> laps;

    /**
     * No method in this class assigns heartRate.
     */
    @Override
    public int a() { return heartRate; }

    @Override
    public void a(float distance) { this.distance = distance; }

    @Override
    public void a(int cadence) { this.cadence = cadence; }

    @Override
    public void a(String startNote) { this.startNote = startNote; }

    @Override
    public int b() { return cadence; }

    @Override
    public void b(float speed) { this.speed = speed; }

    @Override
    public void b(int stepCount) { this.stepCount = stepCount; }

    @Override
    public void b(String endNote) { this.endNote = endNote; }

    @Override
    public int c() { return stepCount; }

    @Override
    public void c(float elevation) { this.elevation = elevation; }

    @Override
    public float d() { return distance; }

    @Override
    public void d(float maxSpeed) { this.maxSpeed = maxSpeed; }

    @Override
    public float e() { return speed; }

    @Override
    public void e(float minSpeed) { this.minSpeed = minSpeed; }

    @Override
    public float f() { return elevation; }

    @Override
    public void f(float altitude) { this.altitude = altitude; }

    @Override
    public float g() { return maxSpeed; }

    @Override
    public void g(float pace) { this.pace = pace; }

    @Override
    public float h() { return minSpeed; }

    @Override
    public void h(float elevationGain) { this.elevationGain = elevationGain; }

    @Override
    public float i() { return altitude; }

    @Override
    public float j() { return pace; }

    @Override
    public float k() { return elevationGain; }

    /**
     * Raw RealmList whose elements are Sample per the field type, so callers cast unchecked.
     */
    @Override
    public RealmList l() { return segments; }

    /**
     * Sets the list to null rather than emptying it, so l() returns null afterwards and callers
     * must check.
     */
    @Override
    public void m() { segments = null; }

    @Override
    public RealmList n() { return laps; }

    @Override
    public void o() { laps = null; }

    @Override
    public String p() { return startNote; }

    @Override
    public String q() { return endNote; }
}
