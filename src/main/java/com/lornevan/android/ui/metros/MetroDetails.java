/*
 * Builds a snapshot of one metro from a stored Route record in a single constructor. Scalar fields
 * are copied straight across, while two JSON-encoded fields are parsed: a background object
 * holding "day" and "night" images, and an hours array. Opening and closing times default to ""
 * and hideAfterDate stays null when the route supplies none. Start and end dates are always built,
 * even from empty input.
 */
package com.lornevan.android.ui.metros;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevan.android.model.Route;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.models.Model;

import java.util.TimeZone;

public final class MetroDetails extends Model {

    public final String name;
    public final int metroId;
    public final TimeZone timeZone;
    public String openingTime = "";
    public String closingTime = "";
    public final boolean active;

    public final float latitude;
    public final float longitude;
    public final String description;

    private final String countryCode;
    private final boolean featured;
    private final boolean event;
    final String infoUrl;

    private final Image dayImage;
    private final Image nightImage;
    private final Date startDate;
    private final Date endDate;

    private Date hideAfterDate;

    public MetroDetails(Route realmRoute) {
        name = realmRoute.getName();
        featured = realmRoute.isFeatured();
        countryCode = realmRoute.getCountryCode();
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone
        // string still yields a usable zone.
        timeZone = TimeZone.getTimeZone(realmRoute.getTimezone());

        // A non-empty background must be a JSON object whose "day" and "night" members are
        // objects. An empty background gives two default Images instead.
        if (!TextUtils.isEmpty(realmRoute.getBackground())) {
            JsonObject backgroundImageJson = new Gson().fromJson(realmRoute.getBackground(), JsonObject.class);
            dayImage = new Image(backgroundImageJson.get("day").getAsJsonObject());
            nightImage = new Image(backgroundImageJson.get("night").getAsJsonObject());
        } else {
            dayImage = new Image();
            nightImage = new Image();
        }

        event = realmRoute.isEvent();
        metroId = realmRoute.getId();
        infoUrl = realmRoute.getInfoUrl();
        active = realmRoute.isActive();
        description = realmRoute.getDescription();

        // Hours are a JSON array read as [opening, closing]. An empty field or an array of fewer
        // than two entries leaves both strings as "".
        if (!TextUtils.isEmpty(realmRoute.getHours())) {
            JsonArray jsonArray = new Gson().fromJson(realmRoute.getHours(), JsonArray.class);

            // Both entries are read, so the array needs two.
            if (jsonArray.size() > 1) {
                openingTime = getString(jsonArray.get(0));
                closingTime = getString(jsonArray.get(1));
            }
        }

        latitude = realmRoute.getLatitude();
        longitude = realmRoute.getLongitude();
        startDate = new Date(realmRoute.getStartDate());
        endDate = new Date(realmRoute.getEndDate());

        // Unlike the start and end dates, hideAfterDate is only built when the field is non-empty,
        // so readers must allow for null.
        if (!TextUtils.isEmpty(realmRoute.getHideAfter())) {
            hideAfterDate = new Date(realmRoute.getHideAfter());
        }
    }
}
