/*
 * Loads the metro list through two socket requests, one for event metros and one for regular
 * metros. Both share one acknowledgement handler and a countdown of outstanding replies held in
 * the single lazily created instance.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonArray;
import com.lornevan.android.model.Route;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;

import org.json.JSONArray;

public final class MetroLoader extends ResponseUtils {

  private static MetroLoader instance;

  private int pendingRequests;

  private MetroLoader() {
  }

  public static MetroLoader getInstance() {
    if (instance == null) {
      instance = new MetroLoader();
    }
    return instance;
  }

  public void loadMetros(final ApiCallback callback) {
    // Reset on every call. Each valid reply saves its metros and decrements the count, so the
    // callback hears done only after both replies succeed: 2, then 1, then 0.
    pendingRequests = 2;
    Acknowledge handler = new Acknowledge() {
      @Override
      public void acknowledge(JSONArray responseArray) {
        logChunked(responseArray.toString());
        JsonArray parsedElement = AuthManager.getInstance().parseJsonElement(responseArray);
        boolean success = false;
        if (isValidJson(parsedElement)) {
          RemoteSync.saveArray(Route.class, parsedElement);
          success = true;
        }
        if (success) {
          pendingRequests--;
          if (pendingRequests == 0) {
            RemoteSync.lastUpdatedAt = null;
            notifyDone(callback);
          }
        } else {
          // An invalid reply reports its error at once and leaves the count above zero, so no done
          // notice follows for this call.
          showError(callback, responseArray);
        }
      }
    };
    client.emit("get", "/mobile/consumer/metros?event=true", "", handler, callback);
    client.emit("get", "/mobile/consumer/metros", "", handler, callback);
  }
}
