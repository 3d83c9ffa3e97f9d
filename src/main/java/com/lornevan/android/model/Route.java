/*
 * Stores one item keyed by an int id, with a list of Point2 entries, four booleans, two float
 * columns and many strings. Field names differ from the stored column names, and each overridden
 * accessor is named after the column, so setLatitude writes rating and setLongitude writes
 * difficulty. Every method reads or assigns a single field; d() drops the Point2 list reference
 * and setSummaries installs a new one.
 */
package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RouteRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by RouteRealmProxyInterface.
public class Route extends RealmObject implements RouteRealmProxyInterface {
    /**
     * routeNumber is the primary key, stored as id; Realm allows one stored Route per value, and
     * as a primitive int it is 0 when never assigned.
     */
    @PrimaryKey
    @RealmField("id")
    private int routeNumber;
    @RealmField("name")
    private String routeName;
    /**
     * A RealmList of Point2 kept in column summaries; it holds links to Point2 objects stored in
     * Realm, not embedded values.
     */
    @RealmField("summaries")
    private RealmList<Point2> points;
    @RealmField("featured")
    private boolean isPublic;
    @RealmField("countryCode")
    private String owner;
    @RealmField("timezone")
    private String color;
    @RealmField("latitude")
    private float rating;
    @RealmField("longitude")
    private float difficulty;
    @RealmField("background")
    private String category;
    @RealmField("event")
    private boolean isFavorite;
    @RealmField("active")
    private boolean isArchived;
    @RealmField("hours")
    private String startPlace;
    @RealmField("infoUrl")
    private String endPlace;
    @RealmField("description")
    private String weather;
    @RealmField("startDate")
    private String surface;
    @RealmField("endDate")
    private String notes;
    @RealmField("hideAfter")
    private String photoUrl;
    private boolean comingSoon;

    @Override
    public int getId() { return routeNumber; }

    @Override
    public void setLatitude(float rating) { this.rating = rating; }

    @Override
    public void setName(String routeName) { this.routeName = routeName; }

    @Override
    public void setFeatured(boolean isPublic) { this.isPublic = isPublic; }

    @Override
    public String getName() { return routeName; }

    @Override
    public void setLongitude(float difficulty) { this.difficulty = difficulty; }

    @Override
    public void setCountryCode(String owner) { this.owner = owner; }

    @Override
    public void setEvent(boolean isFavorite) { this.isFavorite = isFavorite; }

    /**
     * Returns the raw RealmList type, so callers see elements as Object and must cast them to
     * Point2; after d() this returns null.
     */
    @Override
    public RealmList getSummaries() { return points; }

    @Override
    public void setTimezone(String color) { this.color = color; }

    @Override
    public void setActive(boolean isArchived) { this.isArchived = isArchived; }

    /**
     * Assigns null instead of clearing the list, so getSummaries afterwards returns null and
     * callers must check before iterating.
     */
    @Override
    public void d() { points = null; }

    @Override
    public void setBackground(String category) { this.category = category; }

    @Override
    public void setHours(String startPlace) { this.startPlace = startPlace; }

    @Override
    public boolean isFeatured() { return isPublic; }

    @Override
    public String getCountryCode() { return owner; }

    @Override
    public void setInfoUrl(String endPlace) { this.endPlace = endPlace; }

    @Override
    public String getTimezone() { return color; }

    @Override
    public void setDescription(String weather) { this.weather = weather; }

    @Override
    public float getLatitude() { return rating; }

    @Override
    public void setStartDate(String surface) { this.surface = surface; }

    @Override
    public float getLongitude() { return difficulty; }

    @Override
    public void setEndDate(String notes) { this.notes = notes; }

    @Override
    public String getBackground() { return category; }

    @Override
    public void setHideAfter(String photoUrl) { this.photoUrl = photoUrl; }

    @Override
    public boolean isEvent() { return isFavorite; }

    @Override
    public boolean isActive() { return isArchived; }

    @Override
    public String getHours() { return startPlace; }

    @Override
    public String getInfoUrl() { return endPlace; }

    @Override
    public String getDescription() { return weather; }

    @Override
    public String getStartDate() { return surface; }

    @Override
    public String getEndDate() { return notes; }

    @Override
    public String getHideAfter() { return photoUrl; }

    public void setSummaries(RealmList<Point2> points) {
        this.points = points;
    }
    public boolean isComingSoon() {
        return comingSoon;
    }
    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }
}
