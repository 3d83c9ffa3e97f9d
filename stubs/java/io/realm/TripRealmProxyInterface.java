// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Trip.
package io.realm;

/**
 * Bodiless accessors for the fields of Trip; getSamples and getLaps return RealmLists with no
 * element type.
 */
public interface TripRealmProxyInterface {
    int getPricingId();
    void setSubtotal(float distance);
    void setBookingId(int cadence);
    void setCurrency(String startNote);
    int getBookingId();
    void setTax(float speed);
    void setGuests(int stepCount);
    void setStatus(String endNote);
    int getGuests();
    void setDeposit(float elevation);
    float getSubtotal();
    void setServiceFee(float maxSpeed);
    float getTax();
    void setDiscount(float minSpeed);
    float getDeposit();
    void setTip(float altitude);
    float getServiceFee();
    void setTotal(float pace);
    float getDiscount();
    void setFeeRate(float elevationGain);
    float getTip();
    float getTotal();
    float getFeeRate();
    RealmList getSamples();
    void m();
    RealmList getLaps();
    void o();
    String getCurrency();
    String getStatus();
}
