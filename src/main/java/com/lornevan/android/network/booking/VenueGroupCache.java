/*
 * Caches venue groups for one metro in a single lazily created instance. loadBuckets fetches
 * groups at most about once an hour per metro, while loadFavorites keeps the user's favourite
 * venues as the primary group at index 0. Groups are held both in an ordered list and in a sparse
 * array keyed by group id, and the loaders fill both together.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lornevan.android.model.UserProfile2;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataElementHandler;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.venues.groups.VenueGroup;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public final class VenueGroupCache extends ResponseUtils {

  private static VenueGroupCache instance;

  public static VenueGroupCache getInstance() {
    if (instance == null) {
      instance = new VenueGroupCache();
    }
    return instance;
  }

  private final SparseArray<VenueGroup> groupsById = new SparseArray<>(20);

  /**
   * Ordered groups, where index 0 is the primary group that setPrimaryGroup replaces; as a
   * copy-on-write list, each iteration sees a stable snapshot while a response adds groups.
   */
  public final List<VenueGroup> groups = new CopyOnWriteArrayList<>();

  private Date lastFetched;

  /**
   * Metro of the last successful bucket load; it is -1 until a load completes, so the first call
   * never hits the cache.
   */
  private int metroId = -1;

  /**
   * A value of -1 means no group is selected; hasSelection tests for it.
   */
  public int selectedGroupId = -1;

  public boolean loaded = false;

  private VenueGroupCache() {

  }

  /**
   * Empties only the list and the selection; groupsById, metroId and lastFetched remain, but with
   * no groups the next loadBuckets fetches again.
   */
  public void clear() {
    groups.clear();
    selectedGroupId = -1;
  }

  public void loadBuckets(final int metroId, final ApiCallback callback) {
    // A cache hit needs all four conditions: the same metro, at least one group, a fetch time, and
    // that time within the last hour. The reply then carries isFromCache=true.
    if (this.metroId == metroId && groups.size() > 0 && lastFetched != null && lastFetched.isLaterThan(oneHourAgo())) {
      Intent intent = new Intent();
      intent.putExtra("isFromCache", true);
      sendIntent(callback, intent);
    } else {
      JsonObject json = new JsonObject();
      json.addProperty("metro", metroId);
      client.emit("get", "/mobile/consumer/buckets", json.toString(), new DataElementHandler(callback) {
        @Override
        public void onSuccess(JsonArray responseArray) {
          // The metro is recorded only on success, so a failed request leaves the previous metro's
          // cache check as it was.
          VenueGroupCache.this.metroId = metroId;
          for (int i = 0; i < responseArray.size(); i++) {
            JsonElement element = responseArray.get(i);
            // Null entries and objects without a "group" field are skipped; each kept group goes
            // into both the list and the id map.
            if (!(element instanceof JsonNull)) {
              JsonObject responseObject = element.getAsJsonObject();
              if (responseObject != null && responseObject.has("group")) {
                VenueGroup venueGroup = new VenueGroup(responseObject.getAsJsonObject("group"));
                groupsById.put(venueGroup.id, venueGroup);
                groups.add(venueGroup);
              }
            }
          }
          // Freshness is measured from when the response was handled, not from when it was
          // requested.
          lastFetched = new Date(Calendar.getInstance());
          notifyDone(callback);
        }
      }, callback);
    }
  }

  public VenueGroup getGroup(int id) {
    return groupsById.get(id);
  }

  public VenueGroup getPrimaryGroup() {
    return groups.isEmpty() ? null : groups.get(0);
  }

  /**
   * Returns false when no primary group exists; otherwise it looks the profile id up among the
   * favourite venue ids.
   */
  public boolean containsVenue(int profileId) {
    return getPrimaryGroup() != null && getPrimaryGroup().venueIds.contains(profileId);
  }

  /**
   * Keeps the primary group at index 0: it is added first on an empty list and replaces index 0
   * otherwise, and is then registered by its id.
   */
  public void setPrimaryGroup(JsonArray responseArray) {
    VenueGroup group = new VenueGroup(responseArray);
    if (groups.isEmpty()) {
      groups.add(group);
    } else {
      groups.set(0, group);
    }
    groupsById.put(group.id, group);
  }

  public void loadFavorites(final ApiCallback callback) {
    // Without an account, an empty favourites group is installed and done is sent without any
    // request.
    if (AccountManager.getInstance().hasNoAccount()) {
      setPrimaryGroup(new JsonArray());
      notifyDone(callback);
    } else {
      client.emit("get", String.format("/mobile/consumer/users/%d/favoritevenues", AccountManager.getInstance().accountId), "", new DataElementHandler(callback) {
        @Override
        public void onSuccess(JsonArray data) {
          setPrimaryGroup(data);
          ArrayList<Integer> missingVenues = new ArrayList<>();
          List<Integer> favoriteVenueIDs = getPrimaryGroup().venueIds;
          Realm realm = Realm.getDefaultInstance();
          realm.beginTransaction();
          // Collects favourite ids with no stored UserProfile2 row that has localUpdatedAt set.
          // For example, favourites 5 and 8 with only 5 stored and stamped give [8] to fetch.
          for (int id : favoriteVenueIDs) {
            RealmQuery query = realm.where(UserProfile2.class).equalTo("id", Integer.valueOf(id));
            // narrows the query on the localUpdatedAt column
            query.isNotNull("localUpdatedAt");
            if (query.findFirst() == null) {
              missingVenues.add(id);
            }
          }
          realm.commitTransaction();
          realm.close();
          if (missingVenues.size() > 0) {
            // The callback is handed to fetchVenues, and no done notice is sent here.
            VenueApi.getInstance().fetchVenues(missingVenues, null, callback);
          } else {
            notifyDone(callback);
          }
        }

        @Override
        public void onError(JSONArray responseArray) {
          // A failed favourites request still installs an empty primary group and reports done, so
          // the caller receives no error from this path.
          setPrimaryGroup(new JsonArray());
          notifyDone(callback);
        }
      }, callback);
    }
  }

  public boolean hasSelection() {
    return selectedGroupId != -1;
  }
}
