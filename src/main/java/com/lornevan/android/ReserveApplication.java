/*
 * Sets up app-wide services when the process starts: crash reporting, the default font, analytics
 * identity, attribution tracking, network logging and the Realm database. Static accessors then
 * hand out the application context and Realm configuration set in onCreate, so they return null
 * before it runs. It also owns a shared 30-second countdown for the booking socket:
 * startSocketTimer raises a pending flag and starts the countdown, each tick clears that flag or
 * marks the socket active, and the finish callback disconnects the socket.
 */
package com.lornevan.android;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.koushikdutta.ion.Ion;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.session.AppPreferences;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ReserveApplication extends Application {

    @SuppressWarnings("unused")
    private static final String TAG = ReserveApplication.class.getSimpleName();

    private static ReserveApplication instance;
    private static RealmConfiguration realm;
    private static CountDownTimer socketTimer;
    private static boolean socketActive;
    private static boolean socketPending;

    public static Context getContext() {
        return instance;
    }

    public static RealmConfiguration getRealm() {
        return realm;
    }

    /**
     * Does nothing until onCreate has built the timer. Setting socketPending before start means
     * the first tick after a start clears the flag instead of marking the socket active.
     */
    public static void startSocketTimer() {
        if (socketTimer != null) {
            socketPending = true;
            socketTimer.start();
        }
    }

    /**
     * socketActive is cleared even when no timer exists, so isSocketActive reports false after any
     * stop.
     */
    public static void stopSocketTimer() {
        if (socketTimer != null) {
            socketTimer.cancel();
        }
        socketActive = false;
    }

    public static boolean isSocketActive() {
        return socketActive;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Fabric.with(this, new Crashlytics());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/GothamBook.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Analytics.with(this).track("App Launched");
        AppPreferences preferences = AppPreferences.getInstance();

        // A stored user ID of -1 means no user is signed in; any other value makes analytics and
        // crash reports carry that user's ID, email and name.
        if (preferences.getUserId() != -1) { //user is logged in
            Traits traits = new Traits().putEmail(preferences.getUserEmail()).putName(preferences.getUserName());
            Analytics.with(this).identify(preferences.getUserId() + "", traits, null);

            Crashlytics.getInstance().core.setUserEmail(preferences.getUserEmail());
            Crashlytics.getInstance().core.setUserName(preferences.getUserName());
            Crashlytics.getInstance().core.setUserIdentifier(preferences.getUserId() + "");
        }
        else { //user is NOT logged in
            // Signed-out users are identified by advertising ID instead, looked up on a background
            // thread because the Play services lookup blocks and is refused on the main thread.
            new AdvertisingIdTask().execute();
        }


        // Initialize Adjust
        String appToken = getResources().getString(R.string.adjust_app_token);
        String environment = getResources().getString(R.string.adjust_environment);
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.INFO);
        Adjust.onCreate(config);

        // set library log tag and level
        Ion.getDefault(instance).configure().setLogging("ION", 2);

        //set up Realm database
        Realm.init(instance);
        // On a schema change the local database is deleted and recreated, not migrated, so data
        // stored on the device is lost whenever the schema version or models change.
        realm = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(2)
                .build();
        Realm.setDefaultConfiguration(realm);


        //set up socket timer that disconnects the socket 30 seconds after it is started
        socketTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { //check every second to see if socket got reconnected
                // Trace after a start: the first tick, about one second in, finds socketPending
                // true and clears it; the next tick, about two seconds in, sets socketActive.
                if (socketPending) {
                    socketPending = false; //reset the pending flag
                }
                else {
                    socketActive = true; //socket is active if tick method is called w/o the pending flag being set
                }
            }

            @Override
            public void onFinish() { //disconnect socket once the timer runs out
                // Runs only if the 30 seconds pass without stopSocketTimer cancelling the
                // countdown.
                BookingSocketManager.getInstance().disconnect();
            }
        };
    }


    private final class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String advertisingId = "";

            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(instance);
                advertisingId = adInfo.getId();
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                // An empty string marks a failed lookup; onPostExecute skips identify for it, so
                // the launch event stays anonymous.
                advertisingId = "";
            }

            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            if (!advertisingId.isEmpty()) {
                Analytics.with(instance).identify(advertisingId);
            }
        }
    }

}
