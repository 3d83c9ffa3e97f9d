/*
 * Holds a recommended venue id and its description, built either from a JSON object or directly
 * from an id and a text.
 */
package com.lornevan.android.ui.requests.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lornevan.android.shared.models.Model;
import com.lornevan.android.ui.venues.model.Venue;

public final class Recommendation extends Model {
    public final int venueId;
    public Venue venue;
    public String description;
    public int bookingRequestId;

    /**
     * An empty description is replaced by a default line; the venue and bookingRequest keys are
     * read through the Model helpers.
     */
    public Recommendation(JsonObject obj) {
        venueId = getInt(obj.get("venue"));

        description = getString(obj.get("description"));
        if (TextUtils.isEmpty(description)) {
            description = "“Here's another restaurant I would recommend for you”";
        }
        bookingRequestId = getInt(obj.get("bookingRequest"));
    }

    public Recommendation(int id, String desc) {
        venueId = id;
        description = desc;
    }
}
