package com.lornevan.android.ui.requests.slots.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.TimeZone;

/**
 * One bookable time of a restaurant, read with Gson from GET /mobile/consumer/restaurants/{id}/slots
 * (field names as the server sends them). A slot is either a concrete slot ("slot_id") or a slot
 * template for the day ("slot_template_id"); "date_time" is its ISO 8601 start. The slot strip
 * also builds slots for plain times (request and waitlist items) with {@link #Slot(Date)}.
 */
public class Slot implements Parcelable {
    private String slot_id;
    private String slot_template_id;
    private String date_time;

    // Built from date_time on first use; transient keeps Gson off it.
    private transient Date dateTime;

    public Slot(Date dateTime) {
        this.dateTime = dateTime;
        this.date_time = dateTime.getISO8601Format();
    }

    /**
     * A template slot is booked by template id and date; a concrete slot by its own id.
     */
    public boolean isTemplate() {
        return TextUtils.isEmpty(slot_id) && !TextUtils.isEmpty(slot_template_id);
    }

    public String getSlot_template_id() {
        return slot_template_id;
    }

    public String getSlot_id() {
        return slot_id;
    }

    /**
     * The start, in the time zone of the current search (the venue's, set by RequestSlotManager).
     */
    public Date getDateTime() {
        if (dateTime == null) {
            TimeZone timeZone = VenueSearch.getInstance().timeZone;
            dateTime = timeZone != null ? new Date(date_time, timeZone) : new Date(date_time);
        }
        return dateTime;
    }

    protected Slot(Parcel in) {
        slot_id = in.readString();
        slot_template_id = in.readString();
        date_time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slot_id);
        dest.writeString(slot_template_id);
        dest.writeString(date_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
