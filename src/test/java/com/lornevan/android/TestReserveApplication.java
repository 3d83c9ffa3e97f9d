package com.lornevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric starts this in place of ReserveApplication (its "Test" + application class name
 * rule). A device grants the manifest's install-time permission INTERNET before the app starts;
 * Robolectric grants none, and Segment's Analytics.with refuses to start without it.
 */
public class TestReserveApplication extends ReserveApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
