/*
 * Stores one profile keyed by an int id, with address and coordinate columns, three string columns
 * whose accessors end in Json, a list of UserProfile objects and links to one Route and one
 * Point2. Most field names differ from their column names, and the overridden accessors mostly
 * follow the column names: setRating writes age, getLatitude returns height, getMetroDetails
 * returns settings. The constructor marks each new instance as subscribed; every other method
 * reads or assigns one field, with c() dropping the list reference and setImages installing a new
 * one.
 */
package com.lornevan.android.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.UserProfile2RealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by UserProfile2RealmProxyInterface.
public class UserProfile2 extends RealmObject implements UserProfile2RealmProxyInterface {
    /**
     * Boxed Boolean stored as acceptsReservations, so it can hold null beside true and false, and
     * getAcceptsReservations may return null.
     */
    @RealmField("acceptsReservations")
    private Boolean active;
    private String country;
    @RealmField("mapUrl")
    private String website;
    @RealmField("postalCode")
    private String zipCode;
    private String street;
    public String state;
    /**
     * userLevel is the primary key, stored as id; Realm keeps it unique among stored UserProfile2
     * objects, and getId is the only accessor for it here.
     */
    @PrimaryKey
    @RealmField("id")
    private int userLevel;
    /**
     * A RealmList of UserProfile, a separate model class from this one, kept in column images; it
     * is read with getImages and replaced with setImages.
     */
    @RealmField("images")
    private RealmList<UserProfile> badges;
    @RealmField("name")
    private String firstName;
    @RealmField("slug")
    private String lastName;
    @RealmField("cuisines")
    private String nickname;
    @RealmField("vibes")
    private String email;
    private String phone;
    @RealmField("endDate")
    private String avatar;
    @RealmField("localUpdatedAt")
    private String bio;
    private String title;
    /**
     * height and weight are boxed Floats stored as latitude and longitude, so either may be null,
     * unlike the primitive float coordinates in Route.
     */
    @RealmField("latitude")
    private Float height;
    @RealmField("longitude")
    private Float weight;
    @RealmField("address")
    private String location;
    @RealmField("available")
    private boolean isVerified;
    @RealmField("rating")
    private int age;
    @RealmField("timeZone")
    private String timezone;
    @RealmField("attributes")
    private String language;
    @RealmField("hours")
    private String locale;
    @RealmField("inventory")
    private String gender;
    @RealmField("startDate")
    private String dateOfBirth;
    private String city;
    @RealmField("subscribed")
    private boolean isSubscribed;
    /**
     * Single links to a Route in column metro and a Point2 in column metroSummary, reached through
     * getMetroDetails and setMetroDetails and through getMetroSummary and setMetroSummary.
     */
    @RealmField("metro")
    private Route settings;
    @RealmField("metroSummary")
    private Point2 preferences;
    private Boolean notificationsEnabled;

    /**
     * Calls setSubscribed(true) so an instance made with this constructor starts with isSubscribed
     * true, while the other primitive boolean, isVerified, starts false.
     */
    public UserProfile2() {
        // subscribed by default
        setSubscribed(true);
    }

    @Override
    public Boolean getAcceptsReservations() { return active; }

    @Override
    public String getCountry() { return country; }

    @Override
    public String getMapUrl() { return website; }

    @Override
    public String getPostalCode() { return zipCode; }

    @Override
    public String getStreet() { return street; }

    @Override
    public int getId() { return userLevel; }

    @Override
    public void setRating(int age) { this.age = age; }

    @Override
    public void setMetroDetails(Route settings) { this.settings = settings; }

    @Override
    public void setMetroSummary(Point2 preferences) { this.preferences = preferences; }

    @Override
    public void setNotificationsEnabled(Boolean notificationsEnabled) { this.notificationsEnabled = notificationsEnabled; }

    @Override
    public void setLatitude(Float height) { this.height = height; }

    @Override
    public void setName(String firstName) { this.firstName = firstName; }

    @Override
    public void setAvailable(boolean isVerified) { this.isVerified = isVerified; }

    /**
     * Returns the raw RealmList type, so elements must be cast to UserProfile; after c() this
     * returns null.
     */
    @Override
    public RealmList getImages() { return badges; }

    @Override
    public void setAcceptsReservations(Boolean active) { this.active = active; }

    @Override
    public void setLongitude(Float weight) { this.weight = weight; }

    @Override
    public void setSlug(String lastName) { this.lastName = lastName; }

    @Override
    public void setSubscribed(boolean isSubscribed) { this.isSubscribed = isSubscribed; }

    /**
     * Sets badges to null instead of emptying it, so getImages() returns null afterwards.
     */
    @Override
    public void c() { badges = null; }

    @Override
    public void setCuisines(String nickname) { this.nickname = nickname; }

    @Override
    public String getName() { return firstName; }

    @Override
    public void setVibes(String email) { this.email = email; }

    @Override
    public String getSlug() { return lastName; }

    @Override
    public void setPhone(String phone) { this.phone = phone; }

    @Override
    public String getCuisines() { return nickname; }

    @Override
    public void setEndDate(String avatar) { this.avatar = avatar; }

    @Override
    public String getVibes() { return email; }

    @Override
    public void setLastUpdated(String bio) { this.bio = bio; }

    @Override
    public String getPhone() { return phone; }

    @Override
    public void setTitle(String title) { this.title = title; }

    @Override
    public String getEndDate() { return avatar; }

    @Override
    public void setAddress(String location) { this.location = location; }

    @Override
    public String getLastUpdated() { return bio; }

    @Override
    public void setTimeZone(String timezone) { this.timezone = timezone; }

    @Override
    public String getTitle() { return title; }

    @Override
    public void setAttributesJson(String language) { this.language = language; }

    @Override
    public Float getLatitude() { return height; }

    @Override
    public void setHoursJson(String locale) { this.locale = locale; }

    @Override
    public Float getLongitude() { return weight; }

    @Override
    public void setInventoryJson(String gender) { this.gender = gender; }

    @Override
    public String getAddress() { return location; }

    @Override
    public void setStartDate(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }

    @Override
    public void setCity(String city) { this.city = city; }

    @Override
    public boolean isAvailable() { return isVerified; }

    @Override
    public int getRating() { return age; }

    @Override
    public void setCountry(String country) { this.country = country; }

    @Override
    public String getTimeZone() { return timezone; }

    @Override
    public void setMapUrl(String website) { this.website = website; }

    @Override
    public String getAttributesJson() { return language; }

    @Override
    public void setPostalCode(String zipCode) { this.zipCode = zipCode; }

    @Override
    public String getHoursJson() { return locale; }

    @Override
    public void setStreet(String street) { this.street = street; }

    @Override
    public String getInventoryJson() { return gender; }

    @Override
    public String getStartDate() { return dateOfBirth; }

    @Override
    public String getCity() { return city; }

    @Override
    public boolean isSubscribed() { return isSubscribed; }

    @Override
    public Route getMetroDetails() { return settings; }

    @Override
    public Point2 getMetroSummary() { return preferences; }

    @Override
    public Boolean getNotificationsEnabled() { return notificationsEnabled; }
    /**
     * getState and setState go through the public state field, which other code may also change
     * directly.
     */
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public void setImages(RealmList<UserProfile> badges) {
        this.badges = badges;
    }
}
