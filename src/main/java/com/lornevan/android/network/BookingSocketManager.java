package com.lornevan.android.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.d.a.b.i;
import com.d.a.c.f.b;
import com.d.a.c.f.c;
import com.d.a.c.f.g;
import com.d.a.c.f.g$1;
import com.d.a.c.f.h;
import com.d.a.c.f.j;
import com.google.a.o;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.BookingRequestApi$1;
import com.lornevan.android.network.booking.BookingRequestApi$9;
import com.lornevan.android.network.booking.MetroLoader;
import com.lornevan.android.network.booking.MetroLoader$2;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.ReservationApi2;
import com.lornevan.android.network.booking.ResponseUtils;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.Review;
import com.lornevan.android.shared.utils.AppConfig;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns the socket client. It sends requests as acknowledged events, turns server
 * push events into local updates and broadcasts, and runs the startup data chain that ends in a
 * "serviceReady" broadcast.
 */
public final class BookingSocketManager implements b {

    private static BookingSocketManager instance;
    final AuthManager session = AuthManager.getInstance();

    private g socket;

    // Tracks pending API calls during initialization
    int pendingCount = 0;

    /**
     * Set to true by every push handler while ReserveApplication.isSocketActive() holds. Cleared
     * by connect() and disconnect().
     */
    public boolean needsRefresh = false;
    /**
     * Keeps one fetchInitialData run to a single error broadcast, however many of its requests
     * fail.
     */
    private boolean fallbackStarted = false;

    private BookingSocketManager() {
    }

    /**
     * Created lazily on the first call. Synchronized so concurrent first calls still share one
     * instance.
     */
    public static synchronized BookingSocketManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BookingSocketManager();
        return instance;
    }

    /**
     * Sends one request and registers completion for its reply. When socket is null or socket.a()
     * is false, nothing is sent and failure gets NOT_CONNECTED with the original dataString.
     */
    public final void emit(String method, String path, String dataString, com.d.a.c.f.a_2 completion, ApiCallback failure) {
        new StringBuilder().append(method.toUpperCase()).append(" : ").append(path).append(" : ").append(dataString);
        JSONArray request = buildRequest(method, path, dataString);
        if (this.socket != null && this.socket.a()) {
            g socket = this.socket;
            JSONObject object = new JSONObject();
            try {
                object.put("name", method);
                object.put("args", request);
                String payload = object.toString();
                h connection = socket.g;
                StringBuilder idBuilder = new StringBuilder().append("");
                // Each call takes the next number from the shared counter on the connection, so
                // concurrent requests get distinct ids.
                int nextId = connection.h_3;
                connection.h_3 = nextId + 1;
                String ackId = idBuilder.append(nextId).toString();
                String ackKey = ackId + '+';
                // The completion is stored under the plain id before the frame is written, so a
                // reply that arrives right away can still find it.
                connection.g.put(ackId, completion);
                Locale locale = Locale.ENGLISH;
                String format = "%d:%s:%s:%s";
                // With a counter of 7, the frame is "5:7+:<h>:<payload>" and the counter moves to
                // 8.
                Object[] formatArgs = new Object[]{Integer.valueOf(5), ackKey, socket.h, payload};
                connection.e.a(String.format(locale, format, formatArgs));
            } catch (Exception e) {
            }
            return;
        }
        ResponseUtils.postResult(failure, ApiCallback.ErrorCode.NOT_CONNECTED, dataString);
    }

    public final void connect() {
        // Does nothing while a client exists and socket.a() holds, so repeated calls do not open a
        // second connection.
        if (this.socket == null || !this.socket.a()) {
            BookingSocketManager.getInstance().needsRefresh = false;

            // The query carries the current time in milliseconds, so every connect attempt gets a
            // different URL.
            j cri = new j(AppConfig.serverUrl, "", "t=" + System.currentTimeMillis());
            AuthManager authManager = this.session;
            // Loads the stored cookie only when the in-memory one is empty.
            if (TextUtils.isEmpty(authManager.cookie)) {
                authManager.cookie = authManager.loadSavedCookie();
            }
            cri.a("Cookie", authManager.cookie);
            cri.a("Reserve-App-Version", this.session.appVersion);
            cri.a("Reserve-Client", "Consumer");
            cri.b("SocketIO", 2);
            cri.f = 20000;
            com.d.a.c.a_2 httpClient = com.d.a.c.a_2.a();
            i future = new i();
            h engine = new h(httpClient, cri);
            // The result arrives in a(Exception, g), which this class implements through b.
            engine.d.add(new g(engine, "", new g$1(cri, this, future, engine)));
            engine.a(future);
        }
    }

    /**
     * Detaches the client from its shared connection. The writer is closed only when no other
     * client is left on it.
     */
    public final void disconnect() {
        if (this.socket != null) {
            g socket = this.socket;
            h connection = socket.g;
            connection.d.remove(socket);
            boolean isLast = true;
            Iterator it = connection.d.iterator();
            while (it.hasNext()) {
                g other = (g) it.next();
                // If any remaining client has the same h, no close frame is sent. If h is empty
                // and any client remains, no close frame is sent either.
                if (TextUtils.equals(other.h, socket.h) || TextUtils.isEmpty(socket.h)) {
                    isLast = false;
                    break;
                }
            }

            com.d.a.c.f.a.a_2 writer = connection.e;
            if (isLast && writer != null) {
                String closeMessage = String.format(Locale.ENGLISH, "0::%s", socket.h);
                writer.a(closeMessage);
            }
            // Handlers are cleared and e is set to null only after the last client leaves.
            // Otherwise the remaining clients keep using the shared writer.
            if (connection.d.size() <= 0 && writer != null) {
                writer.a((com.d.a.c.f.a.a_2.a_3) null);
                writer.a((com.d.a.a.a_2) null);
                writer.a();
                connection.e = null;
            }

            c callback = socket.e;
            if (callback != null) {
                // The c installed in a() only reports non-null errors, so this null call
                // broadcasts nothing.
                callback.a(null);
            }
        }
        // Runs even when there is no socket.
        needsRefresh = false;
    }

    @Override
    public final void a(Exception error, g client) {
        if (error == null && client != null) {
            client.e = new c() {
                @Override
                public final void a(Exception error) {
                    if (error != null) {
                        BookingSocketManager.reportError(error);
                    }
                }
            };
            client.f = new com.d.a.c.f.f() {
                // Takes the same restore-or-fallback branch as the first connect each time
                // client.f fires.
                @Override
                public final void a() {
                    if (!session.restoreSession()) {
                        requestServiceReady();
                    } else {
                        fetchInitialData();
                    }
                }
            };
            client.a("booking", new com.d.a.c.f.d() {
                @Override
                public final void a(JSONArray args) {
                    com.b.a.a_2.d().c_3.b("data", "{\"event\":\"booking\"}");
                    new StringBuilder("event - booking: ").append(args.toString());
                    RemoteSync.handleBookingPush(session.parseArrayResponse(args));
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.a("bookingrequest", new com.d.a.c.f.d() {
                @Override
                public final void a(JSONArray args) {
                    com.b.a.a_2.d().c_3.b("data", "{\"event\":\"bookingrequest\"}");
                    new StringBuilder("event - bookingrequest: ").append(args.toString());
                    RemoteSync.handleBookingRequestPush(session.parseArrayResponse(args));
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.a("bookingrequestrecommendation", new com.d.a.c.f.d() {
                @Override
                public final void a(JSONArray args) {
                    com.b.a.a_2.a("data", "{\"event\":\"bookingrequestrecommendation\"}");
                    new StringBuilder("event - bookingrequestrecommendation: ").append(args.toString());
                    o response = session.parseArrayResponse(args);
                    Intent intent = new Intent("bookingRequestRecommendation");
                    intent.putExtra("serverResponse", response.toString());
                    android.support.v4.b.d.a(ReserveApplication.getContext()).a(intent);
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.a("bookingoffer", new com.d.a.c.f.d() {
                @Override
                public final void a(JSONArray args) {
                    com.b.a.a_2.d().c_3.b("data", "{\"event\":\"bookingoffer\"}");
                    new StringBuilder("event - bookingoffer: ").append(args.toString());
                    o response = session.parseArrayResponse(args);
                    // Both branches write inside one realm.b() to realm.c() span. The id is read
                    // before realm.close(), because a Realm-managed object cannot be read after
                    // its Realm is closed.
                    io.realm.h realm = io.realm.h.k();
                    o data = response.b("data").i();
                    realm.b();
                    Review review = null;
                    Intent intent = new Intent("bookingOffers");
                    // "created" builds a new Review from data. Any other verb updates the existing
                    // Review looked up by id.
                    if (response.b("verb").c().equals("created")) {
                        RemoteSync.linkUserAndVenue(data);
                        review = (Review) realm.b(Review.class, data.toString());
                        intent.putExtra("newOffer", true);
                    } else {
                        int offerId = response.b("id").g();
                        review = (Review) realm.a(Review.class).a("id", Integer.valueOf(offerId)).e();
                        if (review != null && data.a("status")) {
                            review.setComment(data.b("status").c());
                        }
                        if (review != null && data.a("venueRemoved")) {
                            review.setApproved(data.b("venueRemoved").h());
                        }
                    }
                    realm.c();
                    // When no Review with that id exists, the broadcast still goes out, but
                    // without "bookingOfferId".
                    if (review != null) {
                        intent.putExtra("bookingOfferId", review.getId());
                    }
                    realm.close();
                    android.support.v4.b.d.a(ReserveApplication.getContext()).a(intent);
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.a("conversationmessage", new com.d.a.c.f.d() {
                @Override
                public final void a(JSONArray args) {
                    com.b.a.a_2.d().c_3.b("data", "{\"event\":\"conversationmessage\"}");
                    new StringBuilder("event - conversationmessage: ").append(args.toString());
                    RemoteSync.handleMessagePush(session.parseArrayResponse(args));
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.a("bookingsource", new com.d.a.c.f.d() {
                @Override
                public final void a(JSONArray args) {
                    com.b.a.a_2.d().c_3.b("data", "{\"event\":\"bookingsource\"}");
                    new StringBuilder("event - bookingsource: ").append(args.toString());
                    o jsonResponse = session.parseArrayResponse(args);
                    ReservationApi manager = ReservationApi.getInstance();
                    // labels is created lazily because a push can arrive before anything else has
                    // filled it.
                    if (manager.labels == null) {
                        manager.labels = new SparseArray<>();
                    }
                    if (jsonResponse.a("data") && (jsonResponse.b("data") instanceof o)) {
                        o info = jsonResponse.b("data").i();
                        if (info.a("name") && info.b("name").c().equals("RFR") && info.a("booking") && info.a("externalId")) {
                            // booking may be an object holding "id" or a bare number. Both forms
                            // give the same key.
                            int reservationId = info.b("booking") instanceof o ? info.b("booking").i().b("id").g()
                                    : info.b("booking").g();
                            manager.labels.put(reservationId, info.b("externalId").c());
                        }
                    }
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            // Stored only after all handlers are in place, so isConnected() cannot be true for a
            // client that has no handlers.
            this.socket = client;
            if (!this.session.restoreSession()) {
                requestServiceReady();
            } else {
                fetchInitialData();
            }
            return;
        }
        // A failed connect still broadcasts "serviceReady" with error set.
        reportError(error);
    }

    /**
     * Startup chain, counted by pendingCount. The first seven results lead to two metro steps,
     * then an optional favorites step, then fetchProfile. Every stage resets the counter before it
     * starts.
     */
    final void fetchInitialData() {
        // This must equal the number of onSuccess calls metroStep gets from the requests below. If
        // it is too high the chain stalls. If it is too low, the next stage starts early.
        this.pendingCount = 7;
        // Reset so each run can report one error of its own.
        this.fallbackStarted = false;
        ApiCallback configStep = new ApiCallback() {
            @Override
            public final void onSuccess(Intent result) {
                pendingCount--;
                if (pendingCount == 0) {
                    session.fetchProfile(new ConfigCallback(BookingSocketManager.this));
                }
            }

            @Override
            public final void onError(int errorCode, String message) {
                if (!fallbackStarted) {
                    fallbackStarted = true;
                    reportError(null);
                }
            }
        };
        ApiCallback favoritesStep = new ApiCallback() {
            @Override
            public final void onSuccess(Intent result) {
                pendingCount--;
                if (pendingCount == 0) {
                    // A saved venue group selection adds one more step before the profile fetch.
                    // Without a selection, the profile is fetched directly.
                    if (VenueGroupCache.getInstance().hasSelection()) {
                        pendingCount = 1;
                        ApiCallback callback = configStep;
                        VenueGroupCache.getInstance().loadFavorites(callback);
                        return;
                    }
                    session.fetchProfile(new ConfigCallback(BookingSocketManager.this));
                }
            }

            @Override
            public final void onError(int errorCode, String message) {
                if (!fallbackStarted) {
                    fallbackStarted = true;
                    reportError(null);
                }
            }
        };
        ApiCallback metroStep = new ApiCallback() {
            @Override
            public final void onSuccess(Intent result) {
                pendingCount--;
                if (pendingCount == 0) {
                    // Two results are expected: the metro resolution and syncUpdatedVenues.
                    pendingCount = 2;
                    ApiCallback callback = favoritesStep;
                    MetroLoader loader = MetroLoader.getInstance();
                    Context ctx = ReserveApplication.getContext();
                    AppPreferences prefs = AppPreferences.getInstance();
                    String zipCode = prefs.prefs.getString("savedUserZip", "");
                    int metroId = prefs.getActiveMetroId();
                    // With no active metro but a saved zip, the server is asked for the nearest
                    // metro.
                    if (metroId == -1 && !TextUtils.isEmpty(zipCode)) {
                        o jsonBody = new o();
                        jsonBody.a("location", zipCode);
                        loader.client.emit("get", "/mobile/consumer/nearestmetro", jsonBody.toString(), new MetroLoader$2(loader, prefs, ctx, callback), callback);
                    } else {
                        // Copies the active metro into the default only when an active metro
                        // exists and no default is set yet.
                        if (!(metroId == -1 || prefs.getDefaultMetroId() != -1)) {
                            prefs.setDefaultMetroId(metroId);
                        }
                        MetroLoader.finishMetroLookup(callback);
                    }
                    ReservationApi2.getInstance().syncUpdatedVenues(callback);
                }
            }

            @Override
            public final void onError(int errorCode, String message) {
                if (!fallbackStarted) {
                    fallbackStarted = true;
                    reportError(null);
                }
            }
        };
        AccountManager manager = AccountManager.getInstance();
        // The account manager is set to 2 before its two calls here, the cards request and
        // fetchAccount.
        manager.pendingCount = 2;
        manager.client.emit("get", "/mobile/consumer/cards", "", new com.lornevan.android.network.booking.AccountManager$1(manager, metroStep), metroStep);
        manager.fetchAccount(true, metroStep);
        ReservationApi.getInstance().getClosedBookings(0, metroStep);
        ReservationApi.getInstance().getBookings(metroStep, null);
        ReservationApi.getInstance().getReservations(metroStep);
        BookingRequestApi instance = BookingRequestApi.getInstance();
        instance.client.emit("get", "/mobile/consumer/bookingrequests", "", new BookingRequestApi$1(instance, metroStep), metroStep);
        instance = BookingRequestApi.getInstance();
        instance.client.emit("get", "/mobile/consumer/bookingoffers", "", new BookingRequestApi$9(instance, metroStep), metroStep);
        MetroLoader.getInstance().loadMetros(metroStep);
    }

    /**
     * Used when the session cannot be restored. It loads metros, sets the default metro, then
     * fetches the profile.
     */
    final void requestServiceReady() {
        MetroLoader.getInstance().loadMetros(new ApiCallback() {
            @Override
            public final void onSuccess(Intent result) {
                AppPreferences.getInstance().setDefaultMetroId(1);
                session.fetchProfile(new ConfigCallback(BookingSocketManager.this));
            }

            @Override
            public final void onError(int errorCode, String message) {
                reportError(null);
            }
        });
    }

    /**
     * Callers pass null when a request failed without an exception. The error broadcast goes out
     * in either case.
     */
    static void reportError(Exception error) {
        if (error != null) {
            com.b.a.a_2.d().c_3.a(error);
        }
        Intent errorIntent = new Intent("serviceReady");
        errorIntent.putExtra("error", true);
        android.support.v4.b.d.a(ReserveApplication.getContext()).a(errorIntent);
    }

    public final boolean isConnected() {
        return this.socket != null && this.socket.a();
    }

    private JSONArray buildRequest(String method, String url, String dataStr) {
        AuthManager authManager = this.session;
        // Falls back to the token saved in the preferences file named after app_name. The stored
        // default is an empty string.
        if (authManager.accessToken == null || authManager.accessToken.length() == 0) {
            authManager.accessToken = authManager.context.getSharedPreferences(authManager.context.getResources().getString(R.string.app_name), 0)
                    .getString("savedAT", "");
        }
        String basicToken = authManager.accessToken;
        JSONArray messageBundle = new JSONArray();
        JSONObject innerPayload = new JSONObject();
        JSONObject requestData;
        JSONObject headers;
        try {
            // An empty dataStr is sent as {}. Invalid JSON throws before any put, so the array
            // then holds an empty object.
            requestData = (dataStr.length() == 0) ? new JSONObject() : new JSONObject(dataStr);
            headers = new JSONObject();
            headers.put("Authorization", "Bearer " + basicToken);
            innerPayload.put("method", method);
            innerPayload.put("url", url);
            innerPayload.put("data", requestData);
            innerPayload.put("headers", headers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // emit("get", "/mobile/consumer/cards", "") yields
        // [{"method":"get","url":"/mobile/consumer/cards","data":{},"headers":{"Authorization":"Bearer
        // <token>"}}].
        messageBundle.put(innerPayload);
        // The headers carry the bearer token, so only the route goes to the crash log
        com.b.a.a_2.d().c_3.b("data", method + " " + url);
        return messageBundle;
    }
}
