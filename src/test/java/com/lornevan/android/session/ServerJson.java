/*
 * Builds server-shaped Gson objects from compact JSON strings, and offers one save path that feeds
 * a bookings array through RemoteSync the way the app stores a bookings reply. object and array
 * are the base parsers. venue, account, booking, request and message call them with fixed values
 * around the few parameters the tests vary, and booking and message nest account objects inside.
 * Derived ids keep related records apart, e.g. booking(1, ...) points at request 101 and
 * participant 10.
 */
package com.lornevan.android.session;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevan.android.model.Booking;

/**
 * Server replies in the shapes the stand-in server sends (codemap 1 section 7), for the store tests.
 * Single quotes stand for double quotes.
 */
final class ServerJson {
    private ServerJson() {
    }

    static JsonObject object(String json) {
        // Every single quote becomes a double quote before parsing, so no value passed in may
        // contain an apostrophe. Malformed text throws from the Gson parser, and getAsJsonObject
        // throws if the text is not an object.
        return JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject();
    }

    static JsonArray array(String json) {
        // Same conversion as object, but the text must be a JSON array.
        return JsonParser.parseString(json.replace('\'', '"')).getAsJsonArray();
    }

    /** GET /mobile/consumer/venues/{id} */
    static JsonObject venue(int id, String name) {
        // The image id is id * 10, e.g. 70 for venue 7, and the slug is 'v' plus the id. The
        // single image is flagged primary.
        return object("{'id':" + id + ",'name':'" + name + "','slug':'v" + id + "','street':'75 Washington Pl',"
                + "'address':'75 Washington Pl','city':'New York','state':'NY','postalCode':'10011',"
                + "'timeZone':'America/New_York','latitude':40.73,'longitude':-73.99,'rating':4,'available':true,"
                + "'cuisines':['American'],'title':'Farm to table',"
                + "'images':[{'id':" + (id * 10) + ",'filename':'a.jpg','baseUrl':'http://127.0.0.1:1337/img',"
                + "'url':'http://127.0.0.1:1337/img/a.jpg','format':'JPG','primary':true,'secondary':false,"
                + "'createdAt':'2026-01-01T10:00:00Z','updatedAt':'2026-01-01T10:00:00Z'}]}");
    }

    /** GET /mobile/consumer/me (the user account, also nested as a booking's "user") */
    static JsonObject account(int id, String email) {
        // Only id and email vary. Names, postal code, profile image and the suspended flag are the
        // same for every account.
        return object("{'id':" + id + ",'email':'" + email + "','firstName':'Ann','lastName':'Lee','phone':'5550100',"
                + "'language':'en','postalCode':'10011','tipRate':0.2,'creditBalance':10,'inviteCode':'ANN10',"
                + "'loyaltyLevel':'gold','suspended':false,'reasons':{},"
                + "'profileImage':{'id':3,'filename':'me.jpg','baseUrl':'http://127.0.0.1:1337/img','format':'jpg'}}");
    }

    /** One booking of GET /mobile/consumer/bookings (or closedbookings). */
    static JsonObject booking(int id, String status, String datetime, int venueId, int userId) {
        // Derived values for booking id 1: request 101 (id + 100), participant 10 (id * 10), note
        // 'R1' and referral tag description 'CODE1'. guests is always 2.
        JsonObject booking = object("{'id':" + id + ",'status':'" + status + "','datetime':'" + datetime + "','guests':2,"
                + "'requestNote':'R" + id + "','rating':0,'venue':{'id':" + venueId + "},'bookingRequest':{'id':" + (id + 100) + "},"
                + "'participants':[{'id':" + (id * 10) + ",'status':'accepted','booking':{'id':" + id + "},'user':{'id':" + userId + "}}],"
                + "'tags':[{'id':1,'name':'source','icon':'RFR','description':'CODE" + id + "'}]}");
        // The nested user is a full account whose email stays the same whatever userId is passed.
        booking.add("user", account(userId, "ann@example.com"));
        return booking;
    }

    /** One request of GET /mobile/consumer/bookingrequests */
    static JsonObject request(int id, int container, String status, String start, String end, int venueId, int userId) {
        // guests is always 4, and the venue stub carries the placeholder name 'x' beside its id.
        return object("{'id':" + id + ",'container':" + container + ",'status':'" + status + "','guests':4,"
                + "'start':'" + start + "','end':'" + end + "','requestNote':'window seat','venueSeen':false,"
                + "'venueRejected':false,'venue':{'id':" + venueId + ",'name':'x'},'user':{'id':" + userId + "}}");
    }

    /** One message of GET /mobile/consumer/conversations/{id}/messages */
    static JsonObject message(String id, String conversation, long createdAt, boolean read, Integer authorId) {
        // createdAt is written as a bare number, and the text body reads 'hi ' plus the message
        // id, e.g. 'hi m1'.
        JsonObject message = object("{'id':'" + id + "','conversation':'" + conversation + "','createdAt':" + createdAt
                + ",'read':" + read + ",'body':{'type':'text','text':'hi " + id + "'}}");
        // A null authorId leaves the author out. Otherwise the author's email is 'a' plus the id
        // plus a fixed domain.
        if (authorId != null) {
            message.add("author", account(authorId, "a" + authorId + "@example.com"));
        }
        return message;
    }

    /** As ReservationApi.getBookings stores GET /bookings. */
    static void saveBookings(JsonArray bookings) {
        // Relations of every booking are linked before the array is saved in a single call.
        for (JsonElement booking : bookings) {
            RemoteSync.linkBookingRelations(booking.getAsJsonObject());
        }
        RemoteSync.saveArray(Booking.class, bookings);
    }
}
