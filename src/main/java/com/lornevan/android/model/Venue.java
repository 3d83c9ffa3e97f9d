/*
 * Stores one record keyed by an int id, with string contact and descriptive columns, three
 * booleans, two float coordinates, a float rating and an int capacity. Many fields are saved under
 * column names that differ from both the field and the accessor names, such as venueName in column
 * email and venueRating in column creditBalance, while venueWebsite, isOpen, venueCountry,
 * isVerified, venueLongitude and venueCapacity keep their own names. Each accessor is named after
 * its field and reads or writes only that field, and getVenueIndex is the only accessor for the
 * key.
 */
package com.lornevan.android.model;

import io.realm.RealmObject;
import io.realm.VenueRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

// Realm model; accessor names are those declared by VenueRealmProxyInterface.
public class Venue extends RealmObject implements VenueRealmProxyInterface {
    /**
     * venueIndex is the primary key, stored as id; Realm keeps it unique among stored Venue
     * objects, and as a primitive int it is 0 until assigned.
     */
    @PrimaryKey
    @RealmField("id")
    private int venueIndex;
    /**
     * Unlike Review2 and Trip, the accessors here follow the field names, so getVenueName reads
     * what is stored in column email and getVenuePhone what is stored in column lastName.
     */
    @RealmField("email")
    private String venueName;
    @RealmField("firstName")
    private String venueAddress;
    @RealmField("lastName")
    private String venuePhone;
    private String venueWebsite;
    @RealmField("phone")
    private String venueEmail;
    /**
     * isOpen, isVerified and isClosed are primitive booleans, so each reads false until set;
     * isClosed is stored as suspended and the other two under their own names.
     */
    private boolean isOpen;
    @RealmField("language")
    private String venueCity;
    private String venueCountry;
    private boolean isVerified;
    @RealmField("suspended")
    private boolean isClosed;
    @RealmField("postalCode")
    private String venueCategory;
    /**
     * venueLatitude is stored as tipRate while venueLongitude keeps its own name; both are
     * primitive floats, so an unset pair reads 0.0, 0.0.
     */
    @RealmField("tipRate")
    private float venueLatitude;
    private float venueLongitude;
    @RealmField("profileImage")
    private String venueNotes;
    @RealmField("inviteCode")
    private String venueTags;
    /**
     * venueRating is kept in column creditBalance and venueCapacity in a column of its own name;
     * both are primitives and never null.
     */
    @RealmField("creditBalance")
    private float venueRating;
    private int venueCapacity;
    /**
     * The next five string fields are stored as reasons, loyaltyLevel, createdAt, updatedAt and
     * verifiedAt in that order, each read and written through the accessor named after its field.
     */
    @RealmField("reasons")
    private String venueHours;
    @RealmField("loyaltyLevel")
    private String venueMenu;
    @RealmField("createdAt")
    private String venueDressCode;
    @RealmField("updatedAt")
    private String venueParking;
    @RealmField("verifiedAt")
    private String venueAccess;

    @Override
    public int getVenueIndex() { return venueIndex; }

    @Override
    public void setVenueLatitude(float venueLatitude) { this.venueLatitude = venueLatitude; }

    @Override
    public void setVenueCapacity(int venueCapacity) { this.venueCapacity = venueCapacity; }

    @Override
    public void setVenueName(String venueName) { this.venueName = venueName; }

    @Override
    public void setOpen(boolean isOpen) { this.isOpen = isOpen; }

    @Override
    public String getVenueName() { return venueName; }

    @Override
    public void setVenueLongitude(float venueLongitude) { this.venueLongitude = venueLongitude; }

    @Override
    public void setVenueAddress(String venueAddress) { this.venueAddress = venueAddress; }

    @Override
    public void setVerified(boolean isVerified) { this.isVerified = isVerified; }

    @Override
    public String getVenueAddress() { return venueAddress; }

    @Override
    public void setVenueRating(float venueRating) { this.venueRating = venueRating; }

    @Override
    public void setVenuePhone(String venuePhone) { this.venuePhone = venuePhone; }

    @Override
    public void setClosed(boolean isClosed) { this.isClosed = isClosed; }

    @Override
    public String getVenuePhone() { return venuePhone; }

    @Override
    public void setVenueWebsite(String venueWebsite) { this.venueWebsite = venueWebsite; }

    @Override
    public String getVenueWebsite() { return venueWebsite; }

    @Override
    public void setVenueEmail(String venueEmail) { this.venueEmail = venueEmail; }

    @Override
    public String getVenueEmail() { return venueEmail; }

    @Override
    public void setVenueCity(String venueCity) { this.venueCity = venueCity; }

    @Override
    public void setVenueCountry(String venueCountry) { this.venueCountry = venueCountry; }

    @Override
    public boolean isOpen() { return isOpen; }

    @Override
    public String getVenueCity() { return venueCity; }

    @Override
    public void setVenueCategory(String venueCategory) { this.venueCategory = venueCategory; }

    @Override
    public String getVenueCountry() { return venueCountry; }

    @Override
    public void setVenueNotes(String venueNotes) { this.venueNotes = venueNotes; }

    @Override
    public void setVenueTags(String venueTags) { this.venueTags = venueTags; }

    @Override
    public boolean isVerified() { return isVerified; }

    @Override
    public void setVenueHours(String venueHours) { this.venueHours = venueHours; }

    @Override
    public boolean isClosed() { return isClosed; }

    @Override
    public String getVenueCategory() { return venueCategory; }

    @Override
    public void setVenueMenu(String venueMenu) { this.venueMenu = venueMenu; }

    @Override
    public float getVenueLatitude() { return venueLatitude; }

    @Override
    public void setVenueDressCode(String venueDressCode) { this.venueDressCode = venueDressCode; }

    @Override
    public float getVenueLongitude() { return venueLongitude; }

    @Override
    public void setVenueParking(String venueParking) { this.venueParking = venueParking; }

    @Override
    public String getVenueNotes() { return venueNotes; }

    @Override
    public void setVenueAccess(String venueAccess) { this.venueAccess = venueAccess; }

    @Override
    public String getVenueTags() { return venueTags; }

    @Override
    public float getVenueRating() { return venueRating; }

    @Override
    public int getVenueCapacity() { return venueCapacity; }

    @Override
    public String getVenueHours() { return venueHours; }

    @Override
    public String getVenueMenu() { return venueMenu; }

    @Override
    public String getVenueDressCode() { return venueDressCode; }

    @Override
    public String getVenueParking() { return venueParking; }

    @Override
    public String getVenueAccess() { return venueAccess; }
}
