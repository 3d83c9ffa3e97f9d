// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Route.
package io.realm;

/**
 * Bodiless accessors for the fields of Route; getSummaries returns a RealmList with no element
 * type.
 */
public interface RouteRealmProxyInterface {
    int getId();
    void setLatitude(float rating);
    void setName(String routeName);
    void setFeatured(boolean isPublic);
    String getName();
    void setLongitude(float difficulty);
    void setCountryCode(String owner);
    void setEvent(boolean isFavorite);
    RealmList getSummaries();
    void setTimezone(String color);
    void setActive(boolean isArchived);
    void d();
    void setBackground(String category);
    void setHours(String startPlace);
    boolean isFeatured();
    String getCountryCode();
    void setInfoUrl(String endPlace);
    String getTimezone();
    void setDescription(String weather);
    float getLatitude();
    void setStartDate(String surface);
    float getLongitude();
    void setEndDate(String notes);
    String getBackground();
    void setHideAfter(String photoUrl);
    boolean isEvent();
    boolean isActive();
    String getHours();
    String getInfoUrl();
    String getDescription();
    String getStartDate();
    String getEndDate();
    String getHideAfter();
}
