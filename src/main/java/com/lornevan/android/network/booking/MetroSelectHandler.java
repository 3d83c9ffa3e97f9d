/*
 * Handles the socket reply for event metros. It records when the check ran, then replaces every
 * stored event metro with the received ones inside one Realm transaction, and then picks a metro
 * for the caller. The first active event metro that differs from the current one and has a
 * description is sent as "metroID"; otherwise the caller gets a plain success.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.lornevan.android.model.Route;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.ui.metros.MetroDetails;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//Looks for an active event metro other than the current one
public final class MetroSelectHandler implements Acknowledge {

  final MetroLoader loader;
  final AppPreferences prefs;
  final int currentMetroId;
  final ApiCallback callback;

  public MetroSelectHandler(MetroLoader loader, AppPreferences prefs, int currentMetroId, ApiCallback callback) {
    this.loader = loader;
    this.prefs = prefs;
    this.currentMetroId = currentMetroId;
    this.callback = callback;
  }

  @Override
  public void acknowledge(JSONArray responseArray) {
    SharedPreferences.Editor editor = prefs.prefs.edit();
    // Stamped before parsing, so the check time is recorded even when the reply is invalid.
    editor.putLong("savedEventCheck", System.currentTimeMillis());
    editor.apply();
    JsonArray jsonArray = AuthManager.getInstance().parseJsonElement(responseArray);
    if (ResponseUtils.isValidJson(jsonArray)) {
      StringBuilder s = new StringBuilder("RealmMetro : +").append(jsonArray.size());
      for (int i = 0; i < jsonArray.size(); i++) {
        RemoteSync.stampLocalUpdate(jsonArray.get(i).getAsJsonObject());
      }
      Realm realm = Realm.getDefaultInstance();
      realm.beginTransaction();
      // replace the stored event metros with the received ones
      realm.where(Route.class).equalTo("event", Boolean.valueOf(true)).findAll().deleteAllFromRealm();
      realm.createOrUpdateAllFromJson(Route.class, jsonArray.toString());
      List<MetroDetails> detailsList = new ArrayList<MetroDetails>();
      // Read back inside the same transaction, so the list reflects the rows just written; only
      // rows whose event flag is true are included, whatever the received objects held.
      RealmResults<Route> events = realm.where(Route.class).equalTo("event", Boolean.valueOf(true)).findAll();
      for (Route route : events) {
        // The details list is built before the Realm is committed and closed; the choice below
        // runs only over this list.
        detailsList.add(new MetroDetails(route));
      }
      realm.commitTransaction();
      realm.close();
      for (MetroDetails route : detailsList) {
        // Example: with current metro 4, an active event metro 4 is skipped, and so is an active
        // metro 7 with an empty description. The first match is sent, and the method returns
        // without the success notice.
        if (route.active && route.metroId != currentMetroId && !TextUtils.isEmpty(route.description)) {
          Intent intent = new Intent();
          intent.putExtra("metroID", route.metroId);
          MetroLoader.sendIntent(callback, intent);
          return;
        }
      }
    }
    // Reached on an invalid reply or when no event metro qualifies.
    ResponseUtils.notifySuccess(callback);
  }
}
