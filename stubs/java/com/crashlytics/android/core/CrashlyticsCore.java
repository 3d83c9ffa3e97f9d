// Stand-in for com.crashlytics.android.core.CrashlyticsCore (not served): keeps the user fields, keys,
// log lines and logged exceptions in memory (read by nothing but a debugger) and echoes them to Log.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {
    private static final String TAG = "CrashlyticsCore";
    String userIdentifier, userName, userEmail;
    final Map<String, String> keys = new LinkedHashMap<>();
    final List<String> logLines = new ArrayList<>();
    final List<Throwable> exceptions = new ArrayList<>();

    public synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public synchronized void setUserName(String name) {
        userName = name;
    }

    public synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void log(int priority, String tag, String msg) {
        logLines.add(tag + ": " + msg);
        Log.println(priority, tag, msg);
    }

    public synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }
}
