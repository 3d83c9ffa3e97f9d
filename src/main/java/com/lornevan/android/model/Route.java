package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Realm model (a metro); fields are named after the JSON keys Realm imports into them.
public class Route extends RealmObject {
    @PrimaryKey
    private int id;
    private String name;
    private RealmList<Point2> summaries;
    private boolean featured;
    private String countryCode;
    private String timezone;
    private float latitude;
    private float longitude;
    /**
     * JSON text of {"day": image, "night": image}.
     */
    private String background;
    /**
     * event, active and featured are independent flags; nothing here keeps any two of them
     * exclusive.
     */
    private boolean event;
    private boolean active;
    private boolean comingSoon;
    /**
     * JSON text of [opening, closing].
     */
    private String hours;
    private String infoUrl;
    private String description;
    private String startDate;
    private String endDate;
    private String hideAfter;

    public int getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isEvent() {
        return event;
    }

    public void setEvent(boolean event) {
        this.event = event;
    }

    public RealmList<Point2> getSummaries() {
        return summaries;
    }

    public void setSummaries(RealmList<Point2> summaries) {
        this.summaries = summaries;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getHideAfter() {
        return hideAfter;
    }

    public void setHideAfter(String hideAfter) {
        this.hideAfter = hideAfter;
    }
}
