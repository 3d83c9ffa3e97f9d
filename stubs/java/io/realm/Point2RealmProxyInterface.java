// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Point2.
package io.realm;

public interface Point2RealmProxyInterface {
    int getRank();
    void setCount(int sequence);
    void setName(String pointLabel);
    String getName();
    void setDescription(String pointTag);
    String getDescription();
    void setStartDate(String pointNote);
    int getCount();
    void setEndDate(String pointSource);
    String getStartDate();
    void setUpdatedAt(String pointTimestamp);
    String getEndDate();
    String getUpdatedAt();
}
