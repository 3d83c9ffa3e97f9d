/*
 * Turns one opening-hours JSON entry into two Calendar values in a given time zone, one for
 * opening and one for closing, both set to the same day of the week. The entry's "day" is shifted
 * by one before it becomes Calendar.DAY_OF_WEEK, so day 0 lands on Calendar.SUNDAY (1). Only
 * weekday, hour and minute are set; every other field keeps the moment the Calendar was created.
 */
package com.lornevan.android.ui.venues.model;

import com.google.gson.JsonObject;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Model;

import java.util.Calendar;
import java.util.TimeZone;

final class OpenHours extends Model {
    final Calendar closing;
    final Calendar opening;

    public OpenHours(JsonObject hours, TimeZone tz) {
        this.opening = Calendar.getInstance(tz);
        this.closing = Calendar.getInstance(tz);
        int dow = hours.get("day").getAsInt();
        this.opening.set(7, dow + 1);
        this.closing.set(7, dow + 1);
        JsonObject open = hours.get("open").getAsJsonObject();
        String start = open.get("start").getAsString();
        String end = open.get("end").getAsString();
        // Three characters mean a one-digit hour, so "930" gives 9:30; any other length is read as
        // two hour digits then two minute digits, so "1730" gives 17:30.
        if (start.length() == 3) {
            this.opening.set(11, Integer.parseInt(start.substring(0, 1)));
            this.opening.set(12, Integer.parseInt(start.substring(1, 3)));
        } else {
            this.opening.set(11, Integer.parseInt(start.substring(0, 2)));
            this.opening.set(12, Integer.parseInt(start.substring(2, 4)));
        }

        if (end.length() == 3) {
            this.closing.set(11, Integer.parseInt(end.substring(0, 1)));
            this.closing.set(12, Integer.parseInt(end.substring(1, 3)));
        } else {
            this.closing.set(11, Integer.parseInt(end.substring(0, 2)));
            this.closing.set(12, Integer.parseInt(end.substring(2, 4)));
        }
    }

    /**
     * Read from opening only, since closing was given the same weekday.
     */
    public final int getDayOfWeek() {
        return this.opening.get(7);
    }

    public final Date getOpeningDate() {
        return new Date(this.opening);
    }
}
