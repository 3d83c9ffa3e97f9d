package com.lornevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Robolectric starts this in place of ReserveApplication (its "Test" + application class name
 * rule). A device grants the manifest's install-time permission INTERNET before the app starts;
 * Robolectric grants none, and Segment's Analytics.with refuses to start without it. Segment keeps
 * its instance in statics that outlive one test's application and main looper, so each test starts
 * with none, as a new process would.
 */
public class TestReserveApplication extends ReserveApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        try {
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // Tasks of the earlier test's instance may still reach the main looper; with its
            // integrations never set up (that looper was cleared) they would fail on null.
            Field integrations = Analytics.class.getDeclaredField("integrations");
            integrations.setAccessible(true);
            Object earlier = singleton.get(null);
            if (earlier != null && integrations.get(earlier) == null) {
                integrations.set(earlier, new LinkedHashMap<>());
            }
            singleton.set(null, null);
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
