// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Location2.
package io.realm;

public interface Location2RealmProxyInterface {
    String getPlaceName();
    void setLatitude(double latitude);
    void setTimestamp(long timestamp);
    String getAddress();
    void setLongitude(double longitude);
    void setAddress(String address);
    double getLatitude();
    double getLongitude();
    long getTimestamp();
}
