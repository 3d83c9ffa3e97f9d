package com.lornevan.android.ui.requests.slots.models;

import java.io.Serializable;

/**
 * A restaurant of the reservation service, read with Gson from the "restaurant" object of
 * GET /mobile/consumer/restaurants/{id} (field names as the server sends them). It travels between
 * screens as the Serializable extra "restaurant" / "restaurantId". A placeholder one is also built
 * from a venue when the venue has no restaurant (RequestSlotManager).
 */
public class Restaurant implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String address;
    private String city;
    private String state;
    private String postal_code;
    private String tz;
    private String image_url;
    private int max_cover;
    private int reservation_window;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostal_code() {
        return postal_code;
    }

    /**
     * The restaurant's time zone id, such as "America/New_York".
     */
    public String getTz() {
        return tz;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Largest party the restaurant seats.
     */
    public int getMax_cover() {
        return max_cover;
    }

    public void setMax_cover(int max_cover) {
        this.max_cover = max_cover;
    }

    /**
     * How many days ahead tables can be booked.
     */
    public int getReservation_window() {
        return reservation_window;
    }
}
