// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Lap.
package io.realm;

public interface LapRealmProxyInterface {
    int getLapNumber();
    void setLapDistance(float lapDistance);
    void setLapTime(int lapTime);
    void setLapName(String lapName);
    int getLapTime();
    void setLapNote(String lapNote);
    float getLapDistance();
    void setLapTag(String lapTag);
    String getLapName();
    String getLapNote();
    String getLapTag();
}
