/*
 * Keeps one Socket.IO connection to the booking server and carries both outgoing requests and
 * server pushes. connect() opens the client with the saved cookie and app headers.
 * onConnectCompleted() attaches the push handlers, stores the client, then runs either the staged
 * startup load in fetchInitialData() or the shorter requestServiceReady(). Both paths end in a
 * profile fetch handled by ConfigCallback, and startup failures go through reportError(), so local
 * "serviceReady" listeners learn the outcome. emit() wraps each call in a bearer-authorized
 * envelope from buildRequest().
 */
package com.lornevan.android.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.ReconnectCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.BookingRequestListHandler;
import com.lornevan.android.network.booking.BookingOfferListHandler;
import com.lornevan.android.network.booking.MetroLoader;
import com.lornevan.android.network.booking.MetroAutoSelectHandler;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.booking.ResponseUtils;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.Review;
import com.lornevan.android.shared.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.realm.Realm;

public final class BookingSocketManager implements ConnectCallback {

    /**
     * Lazily created singleton; getInstance() is synchronized, so concurrent first calls get the
     * same object.
     */
    private static BookingSocketManager instance;
    final AuthManager session = AuthManager.getInstance();

    /**
     * Set only in onConnectCompleted after a successful connect and never cleared here, so
     * isConnected() and emit() also check the client's own connected state.
     */
    private SocketIOClient socket;

    // Tracks pending API calls during initialization
    int pendingCount = 0;

    /**
     * Set to true by each push handler while ReserveApplication.isSocketActive() is true;
     * connect() and disconnect() reset it to false.
     */
    public boolean needsRefresh = false;
    /**
     * Reset at the start of each fetchInitialData() run. The first step error sets it, so only one
     * error broadcast goes out per run even when several pending calls fail.
     */
    private boolean fallbackStarted = false;

    private BookingSocketManager() {
    }

    public static synchronized BookingSocketManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BookingSocketManager();
        return instance;
    }

    /**
     * Sends one request and registers completion for its reply. When socket is null or not
     * connected, nothing is sent and failure gets NOT_CONNECTED with the original dataString.
     */
    public final void emit(String method, String path, String dataString, Acknowledge completion, ApiCallback failure) {
        new StringBuilder().append(method.toUpperCase()).append(" : ").append(path).append(" : ").append(dataString);
        // Built before the connection check, so the access-token reload and the crash-log route
        // key in buildRequest() happen even when the call is refused with NOT_CONNECTED.
        JSONArray request = buildRequest(method, path, dataString);
        if (this.socket != null && this.socket.isConnected()) {
            // The client takes the next ack id from the counter on its connection and keeps the
            // completion under that id before the frame is written, so a reply that arrives right
            // away can still find it. The frame is "5:<id>+:<endpoint>:{"name":method,"args":request}".
            this.socket.emit(method, request, completion);
            return;
        }
        ResponseUtils.postResult(failure, ApiCallback.ErrorCode.NOT_CONNECTED, dataString);
    }

    public final void connect() {
        // Does nothing while a client exists and is connected, so repeated calls do not open a
        // second connection.
        if (this.socket == null || !this.socket.isConnected()) {
            // Cleared through the singleton, which is this same object, so each new connection
            // starts with the refresh flag off.
            BookingSocketManager.getInstance().needsRefresh = false;

            // The third argument puts the current time in milliseconds into the handshake query,
            // so every connect attempt uses a distinct query value.
            SocketIORequest cri = new SocketIORequest(AppConfig.serverUrl, "", "t=" + System.currentTimeMillis());
            AuthManager authManager = this.session;
            // A null or empty cookie in memory is refilled from AuthManager's saved copy before it
            // goes into the Cookie header.
            if (TextUtils.isEmpty(authManager.cookie)) {
                authManager.cookie = authManager.loadSavedCookie();
            }
            cri.setHeader("Cookie", authManager.cookie);
            cri.setHeader("Reserve-App-Version", this.session.appVersion);
            cri.setHeader("Reserve-Client", "Consumer");
            cri.setLogging("SocketIO", 2);
            // Handshake timeout of 20000 ms, that is 20 seconds.
            cri.setTimeout(20000);
            AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
            // The result arrives in onConnectCompleted(Exception, SocketIOClient), which this class
            // implements as ConnectCallback.
            SocketIOClient.connect(httpClient, cri, this);
        }
    }

    public final void disconnect() {
        if (this.socket != null) {
            // The writer is closed only when no other client is left on the shared connection. The
            // disconnect callback is then called with null, and the one installed in
            // onConnectCompleted only reports non-null errors, so this broadcasts nothing.
            this.socket.disconnect();
        }
        // Reset even when no client exists. The socket field is kept, so a later connect() sees it
        // disconnected and opens a new one.
        needsRefresh = false;
    }

    @Override
    public final void onConnectCompleted(Exception error, SocketIOClient client) {
        // A non-null error and a null client both fall through to reportError(error) at the end.
        // With a null client and no error, nothing is logged but the error broadcast still goes
        // out.
        if (error == null && client != null) {
            // Only disconnects that carry an exception are logged and broadcast as a
            // "serviceReady" error.
            client.setDisconnectCallback(new DisconnectCallback() {
                @Override
                public final void onDisconnect(Exception error) {
                    if (error != null) {
                        BookingSocketManager.reportError(error);
                    }
                }
            });
            client.setReconnectCallback(new ReconnectCallback() {
                // Takes the same restore-or-fallback branch as the first connect each time
                // the client reconnects.
                @Override
                public final void onReconnect() {
                    if (!session.restoreSession()) {
                        requestServiceReady();
                    } else {
                        fetchInitialData();
                    }
                }
            });
            // Each push handler below tags the crash log with the event name, passes the parsed
            // payload on, and sets needsRefresh only while ReserveApplication.isSocketActive() is
            // true. The handlers are attached before this.socket is set and before the startup
            // load begins, so pushes that arrive during that load are already handled.
            client.on("booking", new EventCallback() {
                @Override
                public final void onEvent(JSONArray args, Acknowledge acknowledge) {
                    Crashlytics.getInstance().core.setString("data", "{\"event\":\"booking\"}");
                    new StringBuilder("event - booking: ").append(args.toString());
                    RemoteSync.handleBookingPush(session.parseArrayResponse(args));
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.on("bookingrequest", new EventCallback() {
                @Override
                public final void onEvent(JSONArray args, Acknowledge acknowledge) {
                    Crashlytics.getInstance().core.setString("data", "{\"event\":\"bookingrequest\"}");
                    new StringBuilder("event - bookingrequest: ").append(args.toString());
                    RemoteSync.handleBookingRequestPush(session.parseArrayResponse(args));
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.on("bookingrequestrecommendation", new EventCallback() {
                @Override
                public final void onEvent(JSONArray args, Acknowledge acknowledge) {
                    Crashlytics.setString("data", "{\"event\":\"bookingrequestrecommendation\"}");
                    new StringBuilder("event - bookingrequestrecommendation: ").append(args.toString());
                    JsonObject response = session.parseArrayResponse(args);
                    // This payload is not stored. It is rebroadcast locally as a string extra
                    // under "serverResponse".
                    Intent intent = new Intent("bookingRequestRecommendation");
                    intent.putExtra("serverResponse", response.toString());
                    LocalBroadcastManager.getInstance(ReserveApplication.getContext()).sendBroadcast(intent);
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.on("bookingoffer", new EventCallback() {
                @Override
                public final void onEvent(JSONArray args, Acknowledge acknowledge) {
                    Crashlytics.getInstance().core.setString("data", "{\"event\":\"bookingoffer\"}");
                    new StringBuilder("event - bookingoffer: ").append(args.toString());
                    JsonObject response = session.parseArrayResponse(args);
                    // Both branches write inside one beginTransaction() to commitTransaction() span. The id is read
                    // before realm.close(), because a Realm-managed object cannot be read after
                    // its Realm is closed.
                    Realm realm = Realm.getDefaultInstance();
                    Review review = null;
                    Intent intent = new Intent("bookingOffers");
                    try {
                        JsonObject data = response.get("data").getAsJsonObject();
                        realm.beginTransaction();
                        // A "created" verb upserts the whole data object as a Review after
                        // RemoteSync links its user and venue. Any other verb only edits an
                        // existing Review found by the top-level "id", copying "status" into the
                        // comment and "venueRemoved" into the approved flag. An unknown id leaves
                        // review null, so no bookingOfferId extra is added.
                        if (response.get("verb").getAsString().equals("created")) {
                            RemoteSync.linkUserAndVenue(data);
                            review = (Review) realm.createOrUpdateObjectFromJson(Review.class, data.toString());
                            intent.putExtra("newOffer", true);
                        } else {
                            int offerId = response.get("id").getAsInt();
                            review = (Review) realm.where(Review.class).equalTo("id", Integer.valueOf(offerId)).findFirst();
                            if (review != null && data.has("status")) {
                                review.setComment(data.get("status").getAsString());
                            }
                            if (review != null && data.has("venueRemoved")) {
                                review.setApproved(data.get("venueRemoved").getAsBoolean());
                            }
                        }
                        realm.commitTransaction();
                        if (review != null) {
                            intent.putExtra("bookingOfferId", review.getId());
                        }
                    } finally {
                        // The transaction is still open here only when something between
                        // beginTransaction() and commitTransaction() threw. The write is then
                        // rolled back before close, and the exception skips the broadcast below.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        realm.close();
                    }
                    // Receivers read "newOffer", which is set only for created offers, and
                    // "bookingOfferId", which is set only when a Review was found or created.
                    LocalBroadcastManager.getInstance(ReserveApplication.getContext()).sendBroadcast(intent);
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.on("conversationmessage", new EventCallback() {
                @Override
                public final void onEvent(JSONArray args, Acknowledge acknowledge) {
                    Crashlytics.getInstance().core.setString("data", "{\"event\":\"conversationmessage\"}");
                    new StringBuilder("event - conversationmessage: ").append(args.toString());
                    RemoteSync.handleMessagePush(session.parseArrayResponse(args));
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            client.on("bookingsource", new EventCallback() {
                @Override
                public final void onEvent(JSONArray args, Acknowledge acknowledge) {
                    Crashlytics.getInstance().core.setString("data", "{\"event\":\"bookingsource\"}");
                    new StringBuilder("event - bookingsource: ").append(args.toString());
                    JsonObject jsonResponse = session.parseArrayResponse(args);
                    ReservationApi manager = ReservationApi.getInstance();
                    // labels is created on first use and kept across events, so a repeated booking
                    // id overwrites its earlier externalId.
                    if (manager.labels == null) {
                        manager.labels = new SparseArray<>();
                    }
                    if (jsonResponse.has("data") && (jsonResponse.get("data") instanceof JsonObject)) {
                        JsonObject info = jsonResponse.get("data").getAsJsonObject();
                        // Only sources named "RFR" that have both "booking" and "externalId" are
                        // recorded. "booking" may be an object or a bare number:
                        // {"booking":{"id":42},"externalId":"X"} and
                        // {"booking":42,"externalId":"X"} both store labels[42] = "X".
                        if (info.has("name") && info.get("name").getAsString().equals("RFR") && info.has("booking") && info.has("externalId")) {
                            int reservationId = info.get("booking") instanceof JsonObject ? info.get("booking").getAsJsonObject().get("id").getAsInt()
                                    : info.get("booking").getAsInt();
                            manager.labels.put(reservationId, info.get("externalId").getAsString());
                        }
                    }
                    if (ReserveApplication.isSocketActive()) {
                        needsRefresh = true;
                    }
                }
            });
            // Stored only after every handler is attached, so emit() refuses calls until the
            // client is fully set up.
            this.socket = client;
            // A restored session runs the full startup load. Otherwise only the metros and the
            // profile are loaded, through requestServiceReady().
            if (!this.session.restoreSession()) {
                requestServiceReady();
            } else {
                fetchInitialData();
            }
            return;
        }
        reportError(error);
    }

    /**
     * Runs the startup loads in three stages that share pendingCount, so one stage must finish
     * before the next resets it. Stage one: the initial calls report to metroStep, which advances
     * when the count falls from 7 to zero. Stage two: metro selection and the venue sync report to
     * favoritesStep. Stage three: if a venue group is selected, favorites load into configStep
     * with a count of 1. The profile fetch into ConfigCallback comes last. Errors never decrement,
     * so a stage that fails never advances.
     */
    final void fetchInitialData() {
        this.pendingCount = 7;
        this.fallbackStarted = false;
        ApiCallback configStep = new ApiCallback() {
            @Override
            public final void onSuccess(Intent result) {
                // Counts down the single stage-three load; at zero the profile fetch passes
                // control to ConfigCallback.
                pendingCount--;
                if (pendingCount == 0) {
                    session.fetchProfile(new ConfigCallback(BookingSocketManager.this));
                }
            }

            @Override
            public final void onError(int errorCode, String message) {
                // This guard is shared by all three stage callbacks, so one error broadcast is
                // sent per run and later errors in the same run send nothing.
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
                    // With a venue group selected, the count is set to 1 and only loadFavorites()
                    // can finish the run, through configStep. With no group selected, the profile
                    // is fetched straight away.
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
                    // Set before the two stage-two calls start, the metro selection below and
                    // syncUpdatedVenues(), so that their callbacks count down from 2.
                    pendingCount = 2;
                    ApiCallback callback = favoritesStep;
                    MetroLoader loader = MetroLoader.getInstance();
                    Context ctx = ReserveApplication.getContext();
                    AppPreferences prefs = AppPreferences.getInstance();
                    String zipCode = prefs.prefs.getString("savedUserZip", "");
                    int metroId = prefs.getActiveMetroId();
                    // With no active metro (-1) and a saved zip, the server is asked for the
                    // nearest metro, and MetroAutoSelectHandler reports to favoritesStep.
                    // Otherwise the step counts as done at once. An active metro is copied to the
                    // default only when no default exists: active 5 with default -1 gives default
                    // 5, while active 5 with default 3 keeps 3.
                    if (metroId == -1 && !TextUtils.isEmpty(zipCode)) {
                        JsonObject jsonBody = new JsonObject();
                        jsonBody.addProperty("location", zipCode);
                        loader.client.emit("get", "/mobile/consumer/nearestmetro", jsonBody.toString(), new MetroAutoSelectHandler(loader, prefs, ctx, callback), callback);
                    } else {
                        if (!(metroId == -1 || prefs.getDefaultMetroId() != -1)) {
                            prefs.setDefaultMetroId(metroId);
                        }
                        ResponseUtils.notifyDone(callback);
                    }
                    // Runs in both branches and supplies the second of the two successes that
                    // favoritesStep waits for.
                    VenueApi.getInstance().syncUpdatedVenues(callback);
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
        // AccountManager has its own pendingCount, set to 2 before the card list request and
        // fetchAccount() run. It is a different field from this class's pendingCount.
        AccountManager manager = AccountManager.getInstance();
        manager.pendingCount = 2;
        manager.client.emit("get", "/mobile/consumer/cards", "", new com.lornevan.android.network.booking.CardListHandler(manager, metroStep), metroStep);
        manager.fetchAccount(true, metroStep);
        ReservationApi.getInstance().getClosedBookings(0, metroStep);
        ReservationApi.getInstance().getBookings(metroStep, null);
        ReservationApi.getInstance().getReservations(metroStep);
        BookingRequestApi instance = BookingRequestApi.getInstance();
        instance.client.emit("get", "/mobile/consumer/bookingrequests", "", new BookingRequestListHandler(instance, metroStep), metroStep);
        instance = BookingRequestApi.getInstance();
        instance.client.emit("get", "/mobile/consumer/bookingoffers", "", new BookingOfferListHandler(instance, metroStep), metroStep);
        MetroLoader.getInstance().loadMetros(metroStep);
    }

    /**
     * Used when no session could be restored. It loads the metro list, sets the default metro id
     * to 1, then fetches the profile into ConfigCallback. A metro load error goes straight to
     * reportError(null), with no fallbackStarted guard.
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
     * Sends the local "serviceReady" action with error=true. ConfigCallback sends the same action
     * without the extra on success, so one receiver gets both outcomes. A non-null exception is
     * also logged to the crash reporter.
     */
    static void reportError(Exception error) {
        if (error != null) {
            Crashlytics.getInstance().core.logException(error);
        }
        Intent errorIntent = new Intent("serviceReady");
        errorIntent.putExtra("error", true);
        LocalBroadcastManager.getInstance(ReserveApplication.getContext()).sendBroadcast(errorIntent);
    }

    public final boolean isConnected() {
        return this.socket != null && this.socket.isConnected();
    }

    private JSONArray buildRequest(String method, String url, String dataStr) {
        AuthManager authManager = this.session;
        // A null or empty token is refilled from the "savedAT" entry in the shared preferences
        // named after the app_name string, defaulting to "".
        if (authManager.accessToken == null || authManager.accessToken.length() == 0) {
            authManager.accessToken = authManager.context.getSharedPreferences(authManager.context.getResources().getString(R.string.app_name), 0)
                    .getString("savedAT", "");
        }
        String basicToken = authManager.accessToken;
        // The result is a one-element array holding {"method", "url", "data", "headers":
        // {"Authorization": "Bearer <token>"}}; emit() passes it as the event arguments.
        JSONArray messageBundle = new JSONArray();
        JSONObject innerPayload = new JSONObject();
        JSONObject requestData;
        JSONObject headers;
        try {
            // An empty dataStr becomes an empty data object instead of being parsed.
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
        messageBundle.put(innerPayload);
        // The headers carry the bearer token, so only the route goes to the crash log
        Crashlytics.getInstance().core.setString("data", method + " " + url);
        return messageBundle;
    }
}
