package com.lornevan.android.shared.utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.booking.AccountManager;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;


public class AnalyticsUtils {

    /**
     * This sends the event with the current account id, as a string, attached as the
     * "user_id" callback parameter.
     */
    public static void trackAdjustEvent(final String token) {

        int loyaltyLevelId = AccountManager.getInstance().accountId;

        AdjustEvent event = new AdjustEvent(token);
        String userId = String.valueOf(loyaltyLevelId);
        // add the user id as callback parameter
        event.addCallbackParameter("user_id", userId);
        // The event is queued only when Adjust has been started. Otherwise it is dropped without
        // notice.
        Adjust.trackEvent(event);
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
