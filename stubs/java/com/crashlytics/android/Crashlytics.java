// Stand-in for com.crashlytics.android.Crashlytics (crash reporting service, not served): a Fabric kit
// whose core keeps user fields, keys and log lines in memory and writes them to android.util.Log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static Crashlytics instance;
    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
        if (instance == null) instance = this;
    }

    /** The kit given to Fabric.with (or a fresh one when none was). */
    public static synchronized Crashlytics getInstance() {
        if (instance == null) instance = new Crashlytics();
        return instance;
    }

    public static void setUserIdentifier(String identifier) {
        getInstance().core.setUserIdentifier(identifier);
    }

    public static void setUserName(String name) {
        getInstance().core.setUserName(name);
    }

    public static void setUserEmail(String email) {
        getInstance().core.setUserEmail(email);
    }

    public static void setString(String key, String value) {
        getInstance().core.setString(key, value);
    }
}
