/*
 * Turns each incoming Firebase data message into a tap-to-open notification. The payload's
 * "message" string becomes the notification text. An optional "reserve-action" JSON object picks
 * the screen: a known section with an id goes to MainActivity through buildMainIntent, and
 * anything else falls back to SplashActivity. The notification is skipped when the message is
 * empty, or when the target is a chat whose id equals BookingRequestApi's bookingCount. Any
 * exception along the way is recorded in Crashlytics with the sender and payload, then swallowed.
 */
package com.lornevan.android.network.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.SplashActivity;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

  @Override public final void onMessageReceived(RemoteMessage remoteMessage) {
    String from = remoteMessage.getFrom();
    // The data payload: the string extras, less the reserved keys
    Map data = remoteMessage.getData();

    try {
      new StringBuilder().append(from).append(" : ").append(data.toString());
      String message = (String) data.get("message");
      Intent postActivityIntent = null;
      String postIntentTarget = "";
      if (!TextUtils.isEmpty((String) data.get("reserve-action"))) {
        String placeIntentString = (String) data.get("reserve-action");
        Gson gson = new Gson();
        // Malformed JSON, or JSON that is not an object, throws here and lands in the catch below,
        // so no notification is shown.
        JsonObject reserveActionObj = gson.fromJson(placeIntentString, JsonObject.class);
        if (reserveActionObj.has("section")) {
          postIntentTarget = reserveActionObj.get("section").getAsString();
          // Example: {"section":"requests","id":42,"target":"chat"} yields MainActivity with gcmID
          // 42, gcmSection "requests" and gcmTarget "chat"; any other section, or a missing id,
          // leaves the intent null.
          switch (postIntentTarget) {
            case "reservations":
              if (reserveActionObj.has("id")) {
                postActivityIntent = buildMainIntent(reserveActionObj.get("id").getAsInt(), postIntentTarget);
              }
              break;
            case "requests":
            case "requestDetail":
              if (reserveActionObj.has("id")) {
                postActivityIntent = buildMainIntent(reserveActionObj.get("id").getAsInt(), postIntentTarget);
                // An absent target is stored as an empty string, so every requests or
                // requestDetail intent carries this extra for the check below.
                postActivityIntent.putExtra("gcmTarget",
                    (reserveActionObj.has("target")) ? reserveActionObj.get("target").getAsString() : "");
              }
              break;
          }
        }
      }

      if (postActivityIntent == null) {
        postActivityIntent = new Intent(this, SplashActivity.class);
        postActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      // True only for a "chat" target whose id equals bookingCount; reservations and splash
      // intents lack gcmTarget, and -1 is the default id. With the example above and a
      // bookingCount of 42, no notification is posted.
      boolean activeChat = postActivityIntent.hasExtra("gcmTarget") &&
          postActivityIntent.getStringExtra("gcmTarget").equals("chat") &&
          BookingRequestApi.getInstance().bookingCount == postActivityIntent.getIntExtra("gcmID", -1);
      if (!activeChat && !TextUtils.isEmpty(message)) {
        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT with request code 1 lets a later message refresh the extras of a
        // matching pending intent instead of reusing old ones.
        PendingIntent pi = PendingIntent.getActivity(MyGcmListenerService.this, 1, postActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.android_notification_icon);
        b.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        NotificationCompat.Builder notification = b.setContentTitle(getString(R.string.app_name))
            .setWhen(System.currentTimeMillis())
            .setContentText(message)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // Notifications are grouped by section, or by the empty string when no section was given.
        notification.setGroup(postIntentTarget);
        notification.setContentIntent(pi);
        // The fixed id 1 makes each new notification replace the one already shown.
        notificationMgr.notify(1, notification.build());
      }
    } catch (Exception e) {
      Crashlytics.getInstance().core.setString("GCM", from + " : " + data.toString());
      Crashlytics.getInstance().core.logException(e);
      e.printStackTrace();
    }
  }

  private Intent buildMainIntent(int id, String section) {
    Intent intent = new Intent(MyGcmListenerService.this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("gcmID", id);
    intent.putExtra("gcmSection", section);
    return intent;
  }
}
