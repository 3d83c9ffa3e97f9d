/*
 * Holds the JSON key names the models read, plus helpers that turn Gson trees into plain Java
 * values. searchJson finds a key anywhere in a tree by depth-first recursion through nested
 * objects and arrays of objects, and returns the first match. convertISODateString reshapes
 * ISO-8601 text so that SimpleDateFormat can parse it, and returns a Calendar or null. The typed
 * getters share one rule: a missing element or a JSON null gives a default (empty text, 0 or
 * false) instead of an exception. The result of a lookup such as searchJson, which yields null on
 * a miss, can therefore be passed straight in.
 */
package com.lornevan.android.shared.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Spelling inspection is turned off for the key strings, several of which (such as "noshow") are
 * not dictionary words.
 */
@SuppressWarnings("SpellCheckingInspection")
public class Model {

    /**
     * Each key must match the JSON field spelling exactly, because Gson lookups are
     * case-sensitive. Public keys can be read from any package, protected ones also from
     * subclasses in other packages, and the rest only inside this package.
     */
    public static final String ID = "id";

    static final String ACTIVE = "active";
    protected static final String AMBIENCE = "ambience";
    static final String CONTAINER_ID = "containerID";
    static final String BASE_URL = "baseUrl";
    static final String BOROUGH = "borough";
    static final String BRAND = "brand";
    protected static final String CANCELED = "canceled";
    protected static final String CREDIT_BALANCE = "creditBalance";
    static final String CUISINE = "cuisine";
    protected static final String DAY = "day";
    protected static final String DECLINED = "declined";
    protected static final String DESCRIPTION = "description";
    protected static final String DRESS_CODE = "dressCode";
    protected static final String EXECUTIVE_CHEF = "executiveChef";
    protected static final String EXPIRED = "expired";
    protected static final String FOOD = "food";
    static final String HOURS = "hours";
    protected static final String INVITE_CODE = "inviteCode";
    protected static final String LANGUAGE = "language";
    protected static final String LOYALTY_LEVEL = "loyaltyLevel";
    protected static final String MENU = "menu";
    static final String METRO = "metro";
    static final String NAME = "name";
    protected static final String NIGHT = "night";
    protected static final String NOSHOW = "noshow";
    protected static final String NOTE = "note";
    protected static final String OPEN = "open";
    public static final String PHONE = "phone";
    protected static final String PHRASE = "phrase";
    protected static final String PRICE = "price";
    protected static final String PROCESSING = "processing";
    protected static final String PROFILE_IMAGE = "profileImage";
    protected static final String RATING = "rating";
    static final String ROLE = "role";
    protected static final String SERVICE = "service";
    protected static final String SUGGESTED = "suggested";
    protected static final String TAGLINE = "tagline";
    protected static final String TAGLINE_CUISINE = "taglineCuisine";
    static final String URL = "url";
    protected static final String VALUE = "value";
    public static final String VENUE = "venue";
    protected static final String VIBE = "vibe";
    protected static final String WEBSITE = "website";
    protected static final String ZAGAT_DESCRIPTION = "zagatDescription";
    protected static final String ZAGAT_URL = "zagatURL";
    public static final String ASPECTS = "aspects";
    public static final String AUTHOR = "author";
    public static final String BOOKING = "booking";
    static final String BUCKET = "bucket";
    public static final String CLOSED = "closed";
    protected static final String COMMENT = "comment";
    public static final String CONVERSATION = "conversation";
    public static final String CREATED = "created";
    public static final String CREATED_AT = "createdAt";
    public static final String CREDIT_CARD_RATE = "creditCardRate";
    public static final String CVV = "cvv";
    public static final String DEMAND = "demand";
    public static final String END = "end";
    public static final String EVENT = "event";
    public static final String GUESTS = "guests";
    public static final String JPG = "jpg";
    public static final String LOCATION = "location";
    public static final String OVERAGE = "overage";
    public static final String OVERAGE_ENABLED = "overageEnabled";
    public static final String PARTICIPANTS = "participants";
    public static final String PASSWORD = "password";
    public static final String PENDING = "pending";
    public static final String POSTAL_CODE = "postalCode";
    public static final String PROMO_CODE = "promoCode";
    protected static final String PUBLIC = "PUBLIC";
    public static final String READ = "read";
    public static final String REQUESTS = "requests";
    public static final String REQUEST_NOTE = "requestNote";
    public static final String SUSPENDED = "suspended";
    public static final String TIP_RATE = "tipRate";
    public static final String USER = "user";
    public static final String USER_RATING = "userRating";
    public static final String START = "start";
    public static final String STATUS = "status";
    public static final String UPDATED = "updated";
    static final String UPDATED_AT = "updatedAt";
    public static final String VENUE_RATING = "venueRating";
    public static final String VENUE_REJECTED = "venueRejected";
    public static final String VENUE_REMOVED = "venueRemoved";
    public static final String VENUE_SEEN = "venueSeen";
    public static final String YEAR = "year";
    protected static final String REASONS = "reasons";
    public static final String MONTH = "month";
    public static final String DATETIME = "datetime";
    static final String BOOKING_ID = "bookingID";

    static final String BOOKING_REQUESTS = "bookingRequests";
    static final String REQUEST_ID_ARRAY = "requestIDArray";
    public static final String ACCEPTED = "accepted";
    static final String BANNER = "banner";
    static final String COMING_SOON = "comingSoon";
    public static final String REJECTED = "rejected";
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String RESET_PASSWORD_TOKEN = "resetPasswordToken";
    static final String ACCEPTED_BOOKING_REQUEST = "acceptedBookingRequest";
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";
    static final String CREDIT_CARD_FEE = "creditCardFee";


    static final String TIP_AMOUNT = "tipAmount";
    static final String SERVICE_FEE = "serviceFee";
    static final String SERVICE_AMOUNT = "serviceAmount";
    static final String DISCOUNT_AMOUNT = "discountAmount";
    static final String VENUE_AMOUNT = "venueAmount";
    static final String PREMIUM_AMOUNT = "premiumAmount";
    static final String PAID = "paid";
    static final String SLUG = "slug";
    static final String INVOICE = "invoice";
    public static final String NUMBER = "number";
    static final String CANCEL_ENABLED = "cancelEnabled";

    static final String REGION = "region";
    static final String STREET_ADDRESS = "streetAddress";
    static final String EXTENDED_ADDRESS = "extendedAddress";
    static final String LOCALITY = "locality";
    static final String COUNTRY_NAME = "countryName";
    static final String BILLING_ADDRESS = "billingAddress";


    static final String MAX_GUESTS = "maxGuests";
    static final String GIF = "gif";
    static final String NEIGHBORHOOD = "neighborhood";
    static final String COUNTRY_CODE = "countryCode";

    static final String COMPANY = "company";
    static final String CARDHOLDER_NAME = "cardholderName";
    static final String CARD_TYPE = "cardType";
    static final String MASKED_NUMBER = "maskedNumber";
    static final String EXPIRATION_DATE = "expirationDate";
    static final String EXPIRATION_MONTH = "expMonth";
    static final String EXPIRATION_YEAR = "expYear";
    static final String CURRENCY = "currency";
    static final String LAST_4 = "last4";
    static final String COUNTRY_OF_ISSUANCE = "countryOfIssuance";
    public static final String VERB = "verb";
    public static final String CANCELLATION_POLICY = "cancellationPolicy";
    static final String DEFAULT = "default";
    static final String IMAGE = "image";
    static final String IMAGE_URL = "imageUrl";
    static final String SECONDARY = "secondary";
    static final String PNG = "png";
    public static final String VENUE_TAX_AMOUNT = "venueTaxAmount";
    static final String INTRO = "intro";


    static final String MERCHANT_ACCOUNT_ID = "merchantAccountId";
    static final String SECURE_BASE_URL = "secureBaseUrl";
    static final String BRAINTREE_ID = "braintreeId";
    static final String TOKEN = "token";
    static final String IMAGES = "images";
    static final String SECURE_URL = "secureUrl";
    static final String METADATA = "metadata";
    static final String FILENAME = "filename";
    static final String PUBLIC_ID = "publicId";
    static final String FORMAT = "format";
    public static final String BOOKING_REQUEST = "bookingRequest";

    public static final String CONTAINER = "container";
    static final String AVAILABLE_DATES = "availableDates";
    public static final String BOOKING_REQUEST_CONTAINER_ID = "bookingRequestContainerId";
    public static final String MAKE_DEFAULT = "makeDefault";
    static final String TOTAL = "total";
    static final String TAX_AMOUNT = "taxAmount";
    static final String TAX_RATE = "taxRate";
    static final String SUBTOTAL = "subtotal";
    static final String TIMEZONE = "timezone";
    static final String PRIMARY = "primary";

    /**
     * Looks up the key in the object; if absent, searches the objects inside arrays
     * and the nested objects, in order, until one holds it.
     */
    public static JsonElement searchJson(String key, JsonObject jsonObject) {
        // A key whose value is JSON null still counts as found, because Gson returns a JsonNull
        // here rather than null. The search stops at that point, and the getters below turn the
        // JsonNull into their default.
        if (jsonObject.has(key)) {
            return jsonObject.get(key);
        }
        // Entries are visited in the object's insertion order, so the first array or object that
        // holds the key decides the result.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement element = entry.getValue();
            if (element instanceof JsonArray) {
                JsonArray jsonArray = element.getAsJsonArray();
                for (JsonElement jsonElement : jsonArray) {
                    // Only JSON object elements are searched; primitive, null or nested array
                    // elements are skipped.
                    if (!jsonElement.isJsonObject()) {
                        continue;
                    }
                    // The search is depth-first: the whole subtree of one array element is
                    // searched before the next element is tried.
                    JsonElement result = searchJson(key, jsonElement.getAsJsonObject());
                    if (result != null) {
                        return result;
                    }
                }
            } else if (element instanceof JsonObject) {
                // A miss in a nested object moves on to the next entry.
                JsonElement result = searchJson(key, element.getAsJsonObject());
                if (result != null) {
                    return result;
                }
            }
        }
        // null means the key occurs nowhere in the tree. Primitive values hold no keys, so entries
        // with primitive values are passed over without recursion.
        return null;
    }

    public Calendar convertISODateString(String date) {
        // The returned Calendar reports its fields in the device's default zone. The instant
        // itself is fixed by the offset written in the text.
        return convertISODateString(date, TimeZone.getDefault());
    }

    /**
     * A null date throws at endsWith. A ParseException prints its trace and makes the method
     * return null, so callers must check the result. A new format object is built on every call,
     * so no formatter state is shared between calls.
     */
    public Calendar convertISODateString(String date, TimeZone timeZone) {
        SimpleDateFormat isoDateFormat;
        // A trailing Z is first rewritten as the offset "-00:00", and the colon strip below then
        // turns it into "-0000", an RFC 822 form that the z letter accepts when parsing. For
        // example, 24 characters ending in ".123Z" become ".123-0000".
        if (date.endsWith("Z")) {
            isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.US);
            date = date.substring(0, date.length() - 1) + "-00:00";
        } else {
            // A single S reads every digit between the dot and the offset as one millisecond
            // count, however many digits there are.
            isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZZZ", Locale.US);
        }
        // Length 25 is the shape without a fraction: 19 characters of date and time plus a
        // six-character offset such as "+02:00". Dropping index 22 removes the offset's colon,
        // giving "+0200" for the Z letter. A Z-suffixed text without a fraction (20 characters)
        // also lands here, because its rewrite makes it 19 plus "-00:00".
        if (date.length() == 25) {
            isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            date = date.substring(0, 22) + date.substring(23);
        }
        // Any other colon offset ("...00.000-05:00") loses its colon too, so RFC 822 parsing takes it.
        date = date.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        Calendar cal;
        try {
            // getInstance starts from the current time in the requested zone. setTime then
            // replaces that time with the parsed instant, so only the zone is kept.
            cal = Calendar.getInstance(timeZone);
            cal.setTime(isoDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            cal = null;
        }
        return cal;
    }

    private String getString(JsonElement jsonElement, String defaultValue) {
        if (jsonElement == null || jsonElement instanceof JsonNull) {
            return defaultValue;
        }
        // A primitive is returned in its text form, so the number 12 comes back as "12".
        return jsonElement.getAsString();
    }

    public String getString(JsonElement jsonElement) {
        // A missing or null element yields the same "" as a field that holds empty text, so
        // callers cannot tell these cases apart.
        return getString(jsonElement, "");
    }

    double getDouble(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement instanceof JsonNull) {
            return 0;
        }
        // Gson parses a string primitive such as "3.5" to 3.5. Text that is not a number throws
        // NumberFormatException rather than falling back to 0.
        return jsonElement.getAsDouble();
    }

    public float getFloat(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement instanceof JsonNull) {
            return 0;
        }
        // Follows the same rules as getDouble, narrowed to float precision.
        return jsonElement.getAsFloat();
    }

    private int getInt(JsonElement jsonElement, int defaultValue) {
        if (jsonElement == null || jsonElement instanceof JsonNull) {
            return defaultValue;
        }
        // A numeric string like "12" parses to 12. Gson's number conversion truncates a fractional
        // number such as 12.7 to 12.
        return jsonElement.getAsInt();
    }

    public int getInt(JsonElement jsonElement) {
        return getInt(jsonElement, 0);
    }

    public boolean getBoolean(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement instanceof JsonNull) {
            return false;
        }
        // Booleans are returned as they are. Any other primitive is read as text through
        // Boolean.parseBoolean, so "TRUE" gives true but the number 1 gives false.
        return jsonElement.getAsBoolean();
    }
}
