/*
 * Runs when an API call succeeds: it looks up the metro given by the result's "metroID" extra and
 * posts a notification showing that metro's description. It then stores the time shown in app
 * preferences under "savedEventShown". Nothing happens if the fragment is not visible, has no
 * booking repository, or the metro is not found. Errors are ignored.
 */
package com.lornevan.android.ui.metros;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.lornevan.android.R;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.ui.mainactivity.MainActivity;

public final class MetroSwitcherCallback implements ApiCallback {

    final MetroSwitcher switcher;

    public MetroSwitcherCallback(MetroSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public final void onError(int errorCode, String msg) {
    }

    @Override
    public final void onSuccess(Intent intent) {
        final MetroSwitcher switcher = this.switcher;
        int metroId = intent.getIntExtra("metroID", -1);

        // This check comes first because every later step uses getActivity(), and a fragment that
        // is not visible may be detached.
        if (!switcher.fragment.isVisible() || switcher.fragment.getBookingRepository() == null) {
            return;
        }
        MetroDetails metro = switcher.fragment.getBookingRepository().getMetro(metroId);

        if (metro == null) {
            return;
        }

        Intent mainActivityIntent = new Intent(switcher.fragment.getActivity(), MainActivity.class);
        NotificationManager notificationManager = (NotificationManager) switcher.fragment.getActivity()
            .getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags lets the system reuse an existing matching PendingIntent.
        // Tapping the notification opens MainActivity without any metro extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(switcher.fragment.getActivity(),
            0, mainActivityIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(switcher.fragment.getActivity())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.android_notification_icon);
        builder.setCategory("event");

        NotificationCompat.Builder titledBuilder = builder.setContentTitle("Reserve");
        // 1 is NotificationCompat.PRIORITY_HIGH.
        titledBuilder.setPriority(1);
        titledBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationCompat.Builder textBuilder = titledBuilder
                .setContentText(metro.description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(metro.description));
        textBuilder.setGroup("reserve_metro_event");
        textBuilder.setContentIntent(pendingIntent);

        // The fixed id 2 means each new notification replaces the previous one posted with that
        // id.
        notificationManager.notify(2, textBuilder.build());

        AppPreferences appPreferences = AppPreferences.getInstance();
        // The time is stored in milliseconds since the epoch, and apply() writes it to storage
        // asynchronously.
        Long shownAt = System.currentTimeMillis();
        SharedPreferences.Editor editor = appPreferences.prefs.edit();
        editor.putLong("savedEventShown", shownAt);
        editor.apply();
    }
}
