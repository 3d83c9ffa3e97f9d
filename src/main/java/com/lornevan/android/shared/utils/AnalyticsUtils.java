package com.lornevan.android.shared.utils;

import com.adjust.sdk.a_2$15;
import com.adjust.sdk.av;
import com.adjust.sdk.l;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.AccountManager;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.LinkedHashMap;

public class AnalyticsUtils {

    /**
     * This sends the event with the current loyalty level id, as a string, attached as the
     * "user_id" callback parameter.
     */
    public static void trackAdjustEvent(final String token) {

        int loyaltyLevelId = AccountManager.getInstance().loyaltyLevelId;

        com.adjust.sdk.h event = new com.adjust.sdk.h(token);
        String userId = String.valueOf(loyaltyLevelId);
        // add the user id as callback parameter
        if (av.a("user_id", "key", "Callback") && av.a(userId, "value", "Callback")) {
            if (event.d == null) {
                event.d = new LinkedHashMap<>();
            }
            // If an earlier "user_id" value is replaced, that is only logged.
            if (event.d.put("user_id", userId) != null) {
                com.adjust.sdk.h.g.d("Key %s was overwritten", "user_id");
            }
        }
        l instance = com.adjust.sdk.e.a();
        // The event is queued only when instance.a() holds. Otherwise it is dropped without
        // notice.
        if (instance.a()) {
            com.adjust.sdk.a_2 handler = instance.c;
            handler.a.a(new a_2$15(handler, event));
        }
    }

    /**
     * Track a screen
     */
    public static void trackScreen(final String screenName) {
        // The screen is reported with an empty category.
        Analytics.with(ReserveApplication.getContext()).screen("", screenName);
    }

    /**
     * Track an event, with category
     */
    public static void trackEvent(final String eventName, final String eventNamePrefix) {
        // The prefix is sent as the event's category property.
        Analytics.with(ReserveApplication.getContext()).track(eventName,
                new Properties().putCategory(eventNamePrefix));
    }


    /**
     * Track an event, with properties, but without category
     */
    public static void trackEventWithProperties(final String eventName, final Properties properties) {
        Analytics.with(ReserveApplication.getContext()).track(eventName, properties);
    }

    /**
     * Track an event, with properties, and with category
     */
    public static void trackEventWithCategory(final String eventName, final String eventNamePrefix,
                                              final Properties properties) {
        Analytics.with(ReserveApplication.getContext()).track(eventName, properties.putCategory(eventNamePrefix));
    }

}
