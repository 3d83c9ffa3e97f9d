package com.lornevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lornevan.android.network.BookingSocketManager;
import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric starts this in place of ReserveApplication (its "Test" + application class name
 * rule). A device grants the manifest's install-time permission INTERNET before the app starts;
 * Robolectric grants none, and Segment's Analytics.with refuses to start without it. Segment keeps
 * its instance in statics that outlive one test's application and main looper, so each test starts
 * with none, as a new process would. So do the app's own singletons and caches (and the support
 * library's LocalBroadcastManager with the receivers of earlier tests' screens): each test starts
 * them as a new process does, with the values their classes had before the first test.
 */
public class TestReserveApplication extends ReserveApplication {
    /** Classes whose non-final statics hold per-process state. */
    private static final String[] PROCESS_STATE = {
            "com.lornevan.android.ReserveApplication", "com.lornevan.android.shared.utils.AppConfig",
            "com.lornevan.android.session.AppPreferences", "com.lornevan.android.session.RemoteSync",
            "com.lornevan.android.network.AuthManager", "com.lornevan.android.network.BookingSocketManager",
            "com.lornevan.android.network.booking.AccountManager", "com.lornevan.android.network.booking.BookingRequestApi",
            "com.lornevan.android.network.booking.ConversationLoader", "com.lornevan.android.network.booking.LoyaltyLoader",
            "com.lornevan.android.network.booking.MetroLoader", "com.lornevan.android.network.booking.RecommendationRepository",
            "com.lornevan.android.network.booking.ReservationApi", "com.lornevan.android.network.booking.VenueApi",
            "com.lornevan.android.network.booking.VenueGroupCache", "com.lornevan.android.ui.venues.model.VenueSearch",
            "com.lornevan.android.ui.requests.slots.RequestSlotManager",
            "android.support.v4.content.LocalBroadcastManager"};
    /** The values before the first test (the statics live as long as Robolectric's class loader). */
    private static Map<Field, Object> firstValues;

    private void resetProcessState() throws ReflectiveOperationException {
        if (firstValues == null) {
            // AppConfig reads the application's resources when its class loads.
            Field application = ReserveApplication.class.getDeclaredField("instance");
            application.setAccessible(true);
            application.set(null, this);
            firstValues = new HashMap<>();
            for (String name : PROCESS_STATE) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        firstValues.put(field, field.get(null));
                    }
                }
            }
            firstValues.put(application, null);
            return;
        }
        // The earlier test's socket would go on delivering pushes into this test.
        Field socketManager = BookingSocketManager.class.getDeclaredField("instance");
        socketManager.setAccessible(true);
        if (socketManager.get(null) != null) {
            ((BookingSocketManager) socketManager.get(null)).disconnect();
        }
        for (Map.Entry<Field, Object> entry : firstValues.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        try {
            resetProcessState();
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
