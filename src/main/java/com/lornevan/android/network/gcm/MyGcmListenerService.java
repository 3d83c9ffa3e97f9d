package com.lornevan.android.network.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.SplashActivity;

import java.util.Map;

/**
 * Turns a push message into at most one notification; the JSON in "reserve-action" decides which
 * screen it opens.
 */
public class MyGcmListenerService extends FirebaseMessagingService {

  @Override public final void onMessageReceived(RemoteMessage remoteMessage) {
    String from = remoteMessage.b.getString("from");
    // Build the data payload from the string extras, skipping reserved keys
    if (remoteMessage.c == null) {
      remoteMessage.c = new ArrayMap<>();
      for (String key : remoteMessage.b.keySet()) {
        Object value = remoteMessage.b.get(key);
        if (value instanceof String) {
          String stringValue = (String) value;
          if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
              && !key.equals("message_type") && !key.equals("collapse_key")) {
            remoteMessage.c.put(key, stringValue);
          }
        }
      }
    }
    Map data = remoteMessage.c;

    try {
      new StringBuilder().append(from).append(" : ").append(data.toString());
      String message = (String) data.get("message");
      Intent postActivityIntent = null;
      String postIntentTarget = "";
      // "reserve-action" must be a JSON object; malformed JSON or a non-numeric "id" throws into
      // the catch below, and no notification is posted.
      if (!TextUtils.isEmpty((String) data.get("reserve-action"))) {
        String placeIntentString = (String) data.get("reserve-action");
        Gson gson = new Gson();
        JsonObject reserveActionObj = gson.fromJson(placeIntentString, JsonObject.class);
        if (reserveActionObj.has("section")) {
          postIntentTarget = reserveActionObj.get("section").getAsString();
          // An unlisted section, or one without "id", leaves the intent null, so the splash screen
          // opens; the section text is still used below.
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
                // Only request sections carry "gcmTarget", so the chat check below is always false
                // for reservations.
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

      // A chat push is not shown when its id equals BookingRequestApi's bookingCount; a missing id
      // reads as -1.
      boolean activeChat = postActivityIntent.hasExtra("gcmTarget") &&
          postActivityIntent.getStringExtra("gcmTarget").equals("chat") &&
          BookingRequestApi.getInstance().bookingCount == postActivityIntent.getIntExtra("gcmID", -1);
      // A push with no "message" or an empty one posts nothing, even with a valid action.
      if (!activeChat && !TextUtils.isEmpty(message)) {
        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Request code 1 and FLAG_UPDATE_CURRENT make each push overwrite the extras of the
        // earlier pending intent.
        PendingIntent pi = PendingIntent.getActivity(MyGcmListenerService.this, 1, postActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this)
            .a()
            .a(R.drawable.android_notification_icon);
        b.x = "msg";

        NotificationCompat.Builder notification = b.a("Tablewise")
            .a(System.currentTimeMillis())
            .b(message)
            .a(new NotificationCompat.c().a(message));
        notification.s = postIntentTarget;
        notification.d = pi;
        // The fixed id 1 means each new push replaces the one already shown.
        notificationMgr.notify(1, notification.b());
      }
    } catch (Exception e) {
      com.b.a.a_2.d().c_3.b("GCM", from + " : " + data.toString());
      com.b.a.a_2.d().c_3.a(e);
      e.printStackTrace();
    }
  }

  /**
   * Opens MainActivity on top of a cleared stack; the id and section go in as "gcmID" and
   * "gcmSection".
   */
  private Intent buildMainIntent(int id, String section) {
    Intent intent = new Intent(MyGcmListenerService.this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("gcmID", id);
    intent.putExtra("gcmSection", section);
    return intent;
  }
}
