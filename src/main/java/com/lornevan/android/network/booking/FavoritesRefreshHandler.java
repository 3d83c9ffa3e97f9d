/*
 * Once the preceding request succeeds, reloads the favourites group into the venue group cache for
 * the wrapped callback; errors go through the superclass handling.
 */
package com.lornevan.android.network.booking;

import com.google.gson.JsonObject;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataObjectHandler;

public final class FavoritesRefreshHandler extends DataObjectHandler {

  final VenueGroupCache cache;
  final ApiCallback callback;

  public FavoritesRefreshHandler(VenueGroupCache cache, ApiCallback responseHandler, ApiCallback callback) {
    super(responseHandler);
    this.cache = cache;
    this.callback = callback;
  }

  @Override
  public void onSuccess(JsonObject responseObject) {
    cache.loadFavorites(callback);
    // Set as soon as loadFavorites returns, which can be before the favourites response arrives.
    cache.loaded = true;
  }
}
