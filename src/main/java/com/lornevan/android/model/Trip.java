package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Realm model (a booking's invoice); fields are named after the JSON keys Realm imports into them.
public class Trip extends RealmObject {
    private float subtotal;
    private float tax;
    private float deposit;
    private float serviceFee;
    private float discount;
    private float tip;
    private float total;
    private float feeRate;
    @PrimaryKey
    private int pricingId;
    private int bookingId;
    private int guests;
    private String currency;
    private String status;
    /**
     * The payers' shares.
     */
    private RealmList<Sample> samples;
    /**
     * The credits.
     */
    private RealmList<Lap> laps;

    public int getPricingId() {
        return pricingId;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public int getGuests() {
        return guests;
    }

    public void setGuests(int guests) {
        this.guests = guests;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getDeposit() {
        return deposit;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public float getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(float serviceFee) {
        this.serviceFee = serviceFee;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getTip() {
        return tip;
    }

    public void setTip(float tip) {
        this.tip = tip;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(float feeRate) {
        this.feeRate = feeRate;
    }

    public RealmList<Sample> getSamples() {
        return samples;
    }

    public void setSamples(RealmList<Sample> samples) {
        this.samples = samples;
    }

    public RealmList<Lap> getLaps() {
        return laps;
    }

    public void setLaps(RealmList<Lap> laps) {
        this.laps = laps;
    }
}
