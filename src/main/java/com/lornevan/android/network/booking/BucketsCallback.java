/*
 * Chains a venue-bucket load after another request: on success the received intent is ignored and
 * the cache loads buckets for the stored metro, while errors pass their status and message
 * straight to the wrapped callback.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;

import com.lornevan.android.network.callbacks.ApiCallback;

public final class BucketsCallback implements ApiCallback {

  final VenueGroupCache cache;
  final int metro;
  final ApiCallback callback;

  public BucketsCallback(VenueGroupCache cache, int metro, ApiCallback callback) {
    this.cache = cache;
    this.metro = metro;
    this.callback = callback;
  }

  @Override
  public void onSuccess(Intent intent) {
    cache.loadBuckets(metro, callback);
  }

  @Override
  public void onError(int status, String message) {
    ResponseUtils.postResult(callback, status, message);
  }
}
