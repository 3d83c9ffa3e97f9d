/*
 * Stores one record with eight float amounts, three int columns, two strings and two lists, one of
 * Sample and one of Lap objects. Field names differ from the column names, and the overridden
 * accessors follow the column names: setSubtotal writes distance and getTotal returns pace. Each
 * getter or setter touches one field; m() and o() drop the list references while setSamples and
 * setLaps install new ones.
 */
package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.TripRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by TripRealmProxyInterface.
public class Trip extends RealmObject implements TripRealmProxyInterface {
    /**
     * All eight float amounts are primitive columns, so none can be null and each reads 0.0 until
     * set; no method here derives one amount from another.
     */
    @RealmField("subtotal")
    private float distance;
    @RealmField("tax")
    private float speed;
    @RealmField("deposit")
    private float elevation;
    @RealmField("serviceFee")
    private float maxSpeed;
    @RealmField("discount")
    private float minSpeed;
    @RealmField("tip")
    private float altitude;
    @RealmField("total")
    private float pace;
    @RealmField("feeRate")
    private float elevationGain;
    /**
     * heartRate is the primary key, stored as pricingId; Realm permits one stored Trip per value,
     * and getPricingId is the only accessor for it in this class.
     */
    @PrimaryKey
    @RealmField("pricingId")
    private int heartRate;
    @RealmField("bookingId")
    private int cadence;
    @RealmField("guests")
    private int stepCount;
    @RealmField("currency")
    private String startNote;
    @RealmField("status")
    private String endNote;
    @RealmField("samples")
    private RealmList<Sample> segments;
    private RealmList<Lap> laps;

    @Override
    public int getPricingId() { return heartRate; }

    @Override
    public void setSubtotal(float distance) { this.distance = distance; }

    @Override
    public void setBookingId(int cadence) { this.cadence = cadence; }

    @Override
    public void setCurrency(String startNote) { this.startNote = startNote; }

    @Override
    public int getBookingId() { return cadence; }

    @Override
    public void setTax(float speed) { this.speed = speed; }

    @Override
    public void setGuests(int stepCount) { this.stepCount = stepCount; }

    @Override
    public void setStatus(String endNote) { this.endNote = endNote; }

    @Override
    public int getGuests() { return stepCount; }

    @Override
    public void setDeposit(float elevation) { this.elevation = elevation; }

    @Override
    public float getSubtotal() { return distance; }

    @Override
    public void setServiceFee(float maxSpeed) { this.maxSpeed = maxSpeed; }

    @Override
    public float getTax() { return speed; }

    @Override
    public void setDiscount(float minSpeed) { this.minSpeed = minSpeed; }

    @Override
    public float getDeposit() { return elevation; }

    @Override
    public void setTip(float altitude) { this.altitude = altitude; }

    @Override
    public float getServiceFee() { return maxSpeed; }

    @Override
    public void setTotal(float pace) { this.pace = pace; }

    @Override
    public float getDiscount() { return minSpeed; }

    @Override
    public void setFeeRate(float elevationGain) { this.elevationGain = elevationGain; }

    @Override
    public float getTip() { return altitude; }

    @Override
    public float getTotal() { return pace; }

    @Override
    public float getFeeRate() { return elevationGain; }

    @Override
    public RealmList getSamples() { return segments; }

    /**
     * Sets the list to null rather than emptying it, so getSamples() returns null afterwards and callers
     * must check.
     */
    @Override
    public void m() { segments = null; }

    /**
     * Like getSamples, returns the raw RealmList type, so elements come back as Object and must be
     * cast to Lap; after o() the result is null.
     */
    @Override
    public RealmList getLaps() { return laps; }

    /**
     * Assigns null to laps rather than emptying the list, so getLaps afterwards returns null.
     */
    @Override
    public void o() { laps = null; }

    @Override
    public String getCurrency() { return startNote; }

    @Override
    public String getStatus() { return endNote; }

    public void setSamples(RealmList<Sample> segments) {
        this.segments = segments;
    }
    public void setLaps(RealmList<Lap> laps) {
        this.laps = laps;
    }
}
