package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Realm model (a venue); fields are named after the JSON keys Realm imports into them.
public class UserProfile2 extends RealmObject {
    /**
     * Nullable Boolean; null until the server sends it.
     */
    private Boolean acceptsReservations;
    private String country;
    private String mapUrl;
    private String postalCode;
    private String street;
    private String state;
    @PrimaryKey
    private int id;
    private RealmList<UserProfile> images;
    private String name;
    private String slug;
    /**
     * JSON text of an array of names.
     */
    private String cuisines;
    /**
     * JSON text of an array of names.
     */
    private String vibes;
    private String phone;
    private String endDate;
    /**
     * Set by RemoteSync.stampLocalUpdate when the whole venue is stored; null for a venue known
     * only by id.
     */
    private String localUpdatedAt;
    private String title;
    /**
     * latitude and longitude are nullable Floats; null until set.
     */
    private Float latitude;
    private Float longitude;
    private String address;
    private boolean available;
    private int rating;
    private String timeZone;
    private String attributes;
    private String hours;
    private String inventory;
    private String startDate;
    private String city;
    private boolean subscribed;
    private Route metro;
    private Point2 metroSummary;
    private Boolean notificationsEnabled;

    public UserProfile2() {
        // subscribed by default
        setSubscribed(true);
    }

    public Boolean getAcceptsReservations() {
        return acceptsReservations;
    }

    public void setAcceptsReservations(Boolean acceptsReservations) {
        this.acceptsReservations = acceptsReservations;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public Route getMetroDetails() {
        return metro;
    }

    public void setMetroDetails(Route metro) {
        this.metro = metro;
    }

    public Point2 getMetroSummary() {
        return metroSummary;
    }

    public void setMetroSummary(Point2 metroSummary) {
        this.metroSummary = metroSummary;
    }

    public Boolean getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(Boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public RealmList<UserProfile> getImages() {
        return images;
    }

    public void setImages(RealmList<UserProfile> images) {
        this.images = images;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getCuisines() {
        return cuisines;
    }

    public void setCuisines(String cuisines) {
        this.cuisines = cuisines;
    }

    public String getVibes() {
        return vibes;
    }

    public void setVibes(String vibes) {
        this.vibes = vibes;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLastUpdated() {
        return localUpdatedAt;
    }

    public void setLastUpdated(String localUpdatedAt) {
        this.localUpdatedAt = localUpdatedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getAttributesJson() {
        return attributes;
    }

    public void setAttributesJson(String attributes) {
        this.attributes = attributes;
    }

    public String getHoursJson() {
        return hours;
    }

    public void setHoursJson(String hours) {
        this.hours = hours;
    }

    public String getInventoryJson() {
        return inventory;
    }

    public void setInventoryJson(String inventory) {
        this.inventory = inventory;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
