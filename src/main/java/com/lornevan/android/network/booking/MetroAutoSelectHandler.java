/*
 * Handles the socket acknowledgement of a metro auto-selection. The raw reply is logged and parsed
 * into one metro object; on success that metro becomes the default and is saved as a Route. Either
 * outcome is tracked as a "Metro_Autoselected" analytics event and ends with a done notice to the
 * callback.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import android.content.Context;

import com.google.gson.JsonObject;
import com.lornevan.android.model.Route;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RemoteSync;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;

//Stores the auto-selected metro from the response and tracks the outcome
public final class MetroAutoSelectHandler implements Acknowledge {

  final MetroLoader loader;
  final AppPreferences prefs;
  final Context context;
  final ApiCallback callback;

  public MetroAutoSelectHandler(MetroLoader loader, AppPreferences prefs, Context context, ApiCallback callback) {
    this.loader = loader;
    this.prefs = prefs;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void acknowledge(JSONArray responseObject) {
    ResponseUtils.logChunked(responseObject.toString());
    JsonObject metro = AuthManager.getInstance().parseArrayResponse(responseObject);
    if (AuthManager.getInstance().isSuccess(metro)) {
      // A successful metro object must hold an integer "id".
      prefs.setDefaultMetroId(metro.get("id").getAsInt());
      RemoteSync.saveObject(Route.class, metro);
      Analytics.with(context).track("Metro_Autoselected", new Properties().putCategory("Venue_List").putValue("label", "Success"));
      ResponseUtils.notifyDone(callback);
    } else {
      // On failure metro id 1 becomes the default, so a default id is set on both branches before
      // the caller is told done.
      prefs.setDefaultMetroId(1);
      Analytics.with(context).track("Metro_Autoselected", new Properties().putCategory("Venue_List").putValue("label", "Failure"));
      ResponseUtils.notifyDone(callback);
    }
  }
}
