/*
 * Builds the venue model either from a stored UserProfile2 record, with images, metro data,
 * attributes, opening hours and inventory flags, or from a Restaurant with only name, address,
 * time zone and one image; the complete flag tells which. The full constructor reads
 * string-encoded JSON fields with Gson and keeps each opening-hours entry twice, in the venue's
 * own zone and in the device's default zone. hoursOn formats the device-zone copy for display,
 * while isOpenDuring tests a time window against the venue-zone copy. distance is set only when
 * updateDistance is called with a reference point.
 */
package com.lornevan.android.ui.venues.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lornevan.android.model.UserProfile;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.models.Model;
import com.lornevan.android.shared.utils.LocationUtils;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.metros.MetroSummary;
import com.lornevan.android.ui.requests.slots.models.Restaurant;

import io.realm.RealmList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public final class Venue extends Model {
    /**
     * Hours parsed in TimeZone.getDefault(); hoursOn reads this list and sorts it in place.
     */
    private final ArrayList<OpenHours> localHours = new ArrayList();
    /**
     * Same entries as localHours, parsed in the venue's timeZone; isOpenDuring reads this list.
     */
    private final ArrayList<OpenHours> venueHours = new ArrayList();
    public final String address;
    public boolean acceptsReservations;
    /**
     * Parsed attribute JSON, where most entries are objects whose "value" holds the data, as
     * attributeOr reads them; null when the record has no attributes.
     */
    private JsonObject attributes;
    public boolean available;
    public final String city;
    /**
     * True after the full constructor, false after the Restaurant constructor, which leaves most
     * fields at their defaults.
     */
    public final boolean complete;
    public ArrayList cuisines;
    private String cuisineTagline;
    public String dressCode;
    /**
     * Zero until updateDistance runs.
     */
    public double distance;
    private String description;
    public String executiveChef;
    public Date lastUpdated;
    public double latitude;
    public double longitude;
    public MetroDetails metroDetails;
    public MetroSummary metro;
    private String mapUrl;
    public final String name;
    public String note;
    /**
     * -1 means unknown: both constructors set it first, and only a "price" attribute replaces it.
     */
    public int priceLevel;
    private ArrayList phrases;
    public final String postalCode;

    /**
     * Not null after either constructor: an empty Image is assigned when no image is flagged
     * primary.
     */
    public Image primaryImage;
    public ArrayList<Image> images;
    private Image secondaryImage;

    public int id;
    public int rating;
    public boolean inventoryEnabled;
    public boolean requestEnabled;

    public String cancellationPolicy;
    /** Whether receipts list the tax on its own line (attribute "showsTaxSeparately"). */
    public boolean showsTaxSeparately;

    public final String state;
    public String slug;
    public String website;

    public String tagline;
    public String menu;
    public TimeZone timeZone;
    public ArrayList vibes;
    public String zagatUrl;
    private String zagatDescription;

    public Venue(UserProfile2 venue) {
        this.priceLevel = -1;
        this.available = true;

        Gson gson = new Gson();

        // images stays null when the record has none. If several images carry a flag, the last
        // primary and the last secondary win; primary is checked first, so an image flagged both
        // counts only as primary.
        if (venue.getImages().size() > 0) {
            RealmList<UserProfile> imageList = venue.getImages();
            images = new ArrayList();
            for (UserProfile imageJson : imageList) {
                Image image = new Image(imageJson);
                images.add(image);
                if (image.isPrimary()) {
                    primaryImage = image;
                } else if (image.isSecondary()) {
                    secondaryImage = image;
                }
            }
        }

        if (primaryImage == null) {
            primaryImage = new Image();
        }

        if (venue.getMetroSummary() != null) {
            this.metro = new MetroSummary(venue.getMetroSummary());
        }
        if (venue.getMetroDetails() != null) {
            this.metroDetails = new MetroDetails(venue.getMetroDetails());
        }
        this.name = venue.getName();
        this.slug = venue.getSlug();
        // cuisines holds whatever Gson makes of the JSON array (strings for a string array); an
        // empty list when the field is empty.
        if (!TextUtils.isEmpty(venue.getCuisines())) {
            this.cuisines = gson.fromJson(venue.getCuisines(), ArrayList.class);
        } else {
            this.cuisines = new ArrayList();
        }
        this.address = venue.getAddress();
        this.city = venue.getCity();
        this.state = venue.getState();
        this.postalCode = venue.getPostalCode();
        // Both coordinates are needed; if either is missing the venue sits at 0,0. floatValue
        // narrows each value to float precision before it is widened back to double.
        if (venue.getLongitude() == null || venue.getLatitude() == null) {
            this.longitude = 0.0d;
            this.latitude = 0.0d;
        } else {
            this.latitude = venue.getLatitude().floatValue();
            this.longitude = venue.getLongitude().floatValue();
        }
        this.mapUrl = venue.getMapUrl();
        this.description = venue.getTitle();
        this.rating = venue.getRating();
        this.id = venue.getId();
        this.available = venue.isAvailable();
        venue.getVibes();
        // A missing flag is read as accepting reservations.
        if (venue.getAcceptsReservations() != null) {
            this.acceptsReservations = venue.getAcceptsReservations();
        } else {
            this.acceptsReservations = true;
        }
        // timeZone stays null when no zone name is given; an unrecognised name yields GMT, as
        // TimeZone.getTimeZone does.
        if (!TextUtils.isEmpty(venue.getTimeZone())) {
            this.timeZone = TimeZone.getTimeZone(venue.getTimeZone());
        }
        if (!TextUtils.isEmpty(venue.getAttributesJson())) {
            this.attributes = gson.fromJson(venue.getAttributesJson(), JsonObject.class);
            // The price value must parse as an int; the "-1" default applies only when the key is
            // absent, and a non-numeric value throws NumberFormatException out of the constructor.
            this.priceLevel = Integer.parseInt(attributeOr("price", "-1"));
            this.dressCode = attributeOr("dressCode", "");
            this.executiveChef = attributeOr("executiveChef", "");
            this.tagline = attributeOr("tagline", "");
            this.cancellationPolicy = attributeOr("cancellationPolicy", "");
            this.note = attributeOr("note", "");
            this.website = attributeOr("website", "");
            this.menu = attributeOr("menu", "");
            this.showsTaxSeparately = Boolean.parseBoolean(attributeOr("showsTaxSeparately", "false"));
            // phrase and vibe values are arrays, turned back into text and parsed by Gson into
            // plain ArrayLists; without the attribute the field stays null, which getPhrases
            // covers.
            if (this.attributes.has("phrase")) {
                this.phrases = gson.fromJson(this.attributes.getAsJsonObject("phrase").get("value").getAsJsonArray().toString(), ArrayList.class);
            }

            if (this.attributes.has("vibe")) {
                this.vibes = gson.fromJson(this.attributes.getAsJsonObject("vibe").get("value").getAsJsonArray().toString(), ArrayList.class);
            }
            // cuisineTagline is read only when the entry is a JsonPrimitive.
            if (this.attributes.has("taglineCuisine") && this.attributes.get("taglineCuisine") instanceof JsonPrimitive) {
                this.cuisineTagline = getString(this.attributes.getAsJsonPrimitive("taglineCuisine"));
            }
            // Unlike the attributes read through attributeOr, these two are bare primitives, not
            // objects with "value"; zagatDescription is read only when zagatURL exists.
            if (attributes.has("zagatURL")) {
                zagatUrl = getString(attributes.getAsJsonPrimitive("zagatURL"));
                zagatDescription = getString(attributes.getAsJsonPrimitive("zagatDescription"));
            }
        }

        if (!TextUtils.isEmpty(venue.getHoursJson())) {
            new JsonParser();
            String hoursJson = venue.getHoursJson();
            JsonArray hoursArray = JsonParser.parseReader(new StringReader(hoursJson)).getAsJsonArray();
            // Each entry is parsed twice with the same wall-clock digits, so "1700" is 17:00 in
            // the venue zone in venueHours and 17:00 in the device zone in localHours; hoursOn
            // therefore shows times as written, not converted.
            for (int it = 0; it < hoursArray.size(); it++) {
                venueHours.add(new OpenHours(hoursArray.get(it).getAsJsonObject(), timeZone));
                localHours.add(new OpenHours(hoursArray.get(it).getAsJsonObject(), TimeZone.getDefault()));
            }
        }

        if (!TextUtils.isEmpty(venue.getInventoryJson())) {
            JsonObject inventoryJson = gson.fromJson(venue.getInventoryJson(), JsonObject.class);
            // Each flag is true only when present and true; an empty inventory field leaves both
            // false.
            inventoryEnabled = inventoryJson.has("inventoryEnabled") && inventoryJson.get("inventoryEnabled").getAsBoolean();
            requestEnabled = inventoryJson.has("requestEnabled") && inventoryJson.get("requestEnabled").getAsBoolean();
        } else {
            inventoryEnabled = false;
            requestEnabled = false;
        }
        if (!TextUtils.isEmpty(venue.getStartDate())) {
            new Date(venue.getStartDate());
        }

        if (!TextUtils.isEmpty(venue.getEndDate())) {
            new Date(venue.getEndDate());
        }

        if (!TextUtils.isEmpty(venue.getLastUpdated())) {
            lastUpdated = new Date(venue.getLastUpdated());
        }

        complete = true;
    }

    /**
     * Partial venue: id, coordinates, hours and attributes stay at defaults, so hoursOn returns
     * its noInfo text and isOpenDuring returns false for it.
     */
    public Venue(Restaurant restaurant) {
        this.priceLevel = -1;
        this.available = true;

        this.name = restaurant.getName();
        this.address = restaurant.getAddress();
        this.city = restaurant.getCity();
        this.state = restaurant.getState();
        this.postalCode = restaurant.getPostal_code();
        this.timeZone = TimeZone.getTimeZone(restaurant.getTz());
        this.primaryImage = new Image();
        // primaryImage is non-null even when there is no URL to set.
        if (!TextUtils.isEmpty(restaurant.getImage_url())) {
            this.primaryImage.setUrl(restaurant.getImage_url());
        }
        complete = false;
    }

    /**
     * Returns the "value" of attributes[key] through getString, or defaultString when the key is
     * absent; attributes must be non-null, and the only calls sit inside the constructor's block
     * that has just parsed it.
     */
    private String attributeOr(String key, String defaultString) {
        String result = defaultString;
        if (this.attributes.has(key)) {
            result = getString(this.attributes.getAsJsonObject(key).get("value"));
        }
        return result;
    }

    /**
     * Lists the hours for date's weekday, one 12-hour range per line in opening order, or returns
     * noInfo when no entry matches.
     */
    public final String hoursOn(Date date, String noInfo) {
        ArrayList<OpenHours> hours = this.localHours;
        // Sorting mutates localHours itself, ordering entries by the instant of each opening
        // Calendar.
        Collections.sort(hours, new Comparator() {
            public final int compare(Object o1, Object o2) {
                OpenHours obj1 = (OpenHours)o1;
                OpenHours obj2 = (OpenHours)o2;
                return obj1.getOpeningDate().getCalendar().compareTo(obj2.getOpeningDate().getCalendar());
            }
        });
        String result = noInfo;
        ArrayList arrayList = new ArrayList();
        for (int it = 0; it < hours.size(); it++) {
            OpenHours hour = (OpenHours) hours.get(it);
            // Only the weekday is compared, taken from date's own Calendar.
            if (hour.getDayOfWeek() == date.getCalendar().get(7)) {
                // Calendar.HOUR (10) runs 0-11 and AM_PM (9) picks the suffix, with hour 0 shown
                // as 12; opening 0:15 and closing 13:05 give "12:15AM - 1:05PM".
                int openHour = hour.opening.get(10);
                int closeHour = hour.closing.get(10);
                String line = "";
                // Both times on the midnight hour (field 11, HOUR_OF_DAY) are shown as "All Day".
                if (hour.closing.get(11) == 0 && hour.opening.get(11) == 0) {
                    line = "All Day";
                } else {
                    String openM = hour.opening.get(9) == 0 ? "AM" : "PM";
                    if (openHour == 0) {
                        openHour = 12;
                    }
                    line = String.format("%d:%02d" + openM, openHour, hour.opening.get(12));
                    String closeM = hour.closing.get(9) == 0 ? "AM" : "PM";
                    if (closeHour == 0) {
                        closeHour = 12;
                    }
                    line = line + " - " + String.format("%d:%02d" + closeM, closeHour, hour.closing.get(12));
                }
                arrayList.add(line);
            }
        }
        // Several ranges on one day, such as lunch and dinner, become separate lines.
        if (arrayList.size() != 0) {
            result = TextUtils.join("\n", arrayList);
        }
        return result;
    }

    /**
     * True when any hours entry for the start's weekday overlaps the window from date to endDate
     * (or the single moment date when endDate is null), widened by a minute on each side. Uses
     * venueHours, so entry times are in the venue's zone.
     */
    public final boolean isOpenDuring(Date date, Date endDate) {
        boolean result = false;
        ArrayList<OpenHours> hours = this.venueHours;
        // Copies are made through the ISO 8601 text so the minute shifts below leave the caller's
        // dates untouched.
        Date startDate = new Date(date.getISO8601Format(), date.getTimeZone());
        Date endDate2 = endDate != null ? new Date(endDate.getISO8601Format(), endDate.getTimeZone()) : new Date(date.getISO8601Format(), date.getTimeZone());
        if (hours != null) {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < hours.size(); i++) {
                OpenHours h = (OpenHours) hours.get(i);
                if (h.getDayOfWeek() == startDate.getCalendar().get(7)) {
                    Date st = h.getOpeningDate();
                    Date et = new Date(h.closing);
                    // An entry from midnight to midnight counts as open all day and ends the
                    // search at once.
                    if (st.isMidnight() && et.isMidnight()) {
                        result = true;
                        break;
                    }
                    // Moves the range onto the start's date; a closing time before the opening
                    // means it runs past midnight, so 18:00-02:00 closes at 02:00 the next day.
                    st.setDayOfYearToMatch(startDate);
                    et.setDayOfYearToMatch(startDate);
                    if (et.isEarlierThan(st)) {
                        et.addDays(1);
                    }
                    arrayList.add(st);
                    arrayList.add(et);
                }
            }
            // The list holds opening/closing pairs, walked two at a time by the inner x++ plus the
            // loop's. Each pair lying wholly outside the window takes 2 off the count. With a
            // 19:00-21:00 window and entries 11:00-14:00 and 17:00-22:00, the first closes before
            // 18:59 and is removed, the second leaves 2, so the result is true.
            if (arrayList.size() != 0) {
                endDate2.addMinutes(1);
                startDate.addMinutes(-1);
                int unavailable = arrayList.size();
                for (int x = 0; x < arrayList.size(); x++) {
                    if (((Date) arrayList.get(x)).isLaterThan(endDate2) || ((Date) arrayList.get(x + 1)).isEarlierThan(startDate)) {
                        unavailable -= 2;
                    }
                    x++;
                }
                if (unavailable != 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Prefers the taglineCuisine attribute, then the first cuisine, else an empty string.
     */
    public final String primaryCuisine() {
        String result = "";
        if (!TextUtils.isEmpty(this.cuisineTagline)) {
            result = this.cuisineTagline;
        } else if (this.cuisines != null && this.cuisines.size() > 0) {
            result = this.cuisines.get(0).toString();
        }
        return result;
    }

    /**
     * Returns the stored list itself, so a caller's changes reach this venue; a fresh empty list
     * when no phrase attribute was read.
     */
    public final ArrayList getPhrases() {
        if (this.phrases != null) {
            return this.phrases;
        }
        return new ArrayList();
    }

    /**
     * Stores LocationUtils.distanceInMiles from the given point to this venue; a venue without
     * coordinates is measured at 0,0.
     */
    public final void updateDistance(double latitude, double longitude) {
        this.distance = LocationUtils.distanceInMiles(latitude, longitude, this.latitude, this.longitude);
    }

    /**
     * Prefers the secondary image, falling back to primaryImage, which both constructors set.
     */
    public final Image getDisplayImage() {
        if (this.secondaryImage != null) {
            return secondaryImage;
        }
        return this.primaryImage;
    }
}
