/*
 * Turns a successful object response into a done notice for the wrapped callback and ignores the
 * response body; failures go through the superclass handling set up with the response handler.
 */
package com.lornevan.android.network.booking;

import com.google.gson.JsonObject;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataObjectHandler;

public final class NotifyDoneHandler extends DataObjectHandler {

  final ConversationLoader loader;
  final ApiCallback callback;

  public NotifyDoneHandler(ConversationLoader loader, ApiCallback responseHandler, ApiCallback callback) {
    super(responseHandler);
    this.loader = loader;
    this.callback = callback;
  }

  @Override
  public void onSuccess(JsonObject responseObject) {
    ResponseUtils.notifyDone(callback);
  }
}
