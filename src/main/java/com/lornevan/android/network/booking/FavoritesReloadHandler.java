/*
 * After the preceding request succeeds, loads favourites into the venue group cache for the
 * callback; failures take the superclass path.
 */
package com.lornevan.android.network.booking;

import com.google.gson.JsonObject;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataObjectHandler;

public final class FavoritesReloadHandler extends DataObjectHandler {

  final VenueGroupCache cache;
  final ApiCallback callback;

  public FavoritesReloadHandler(VenueGroupCache cache, ApiCallback responseHandler, ApiCallback callback) {
    super(responseHandler);
    this.cache = cache;
    this.callback = callback;
  }

  @Override
  public void onSuccess(JsonObject responseObject) {
    cache.loadFavorites(callback);
    // Marked loaded right after loadFavorites returns, possibly before its request has answered.
    cache.loaded = true;
  }
}
