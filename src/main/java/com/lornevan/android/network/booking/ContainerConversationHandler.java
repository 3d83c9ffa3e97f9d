/*
 * Handles a container response by reading its conversation id, recording that id against the
 * container, and then asking the conversation loader to fetch and save that conversation's
 * messages for the same callback.
 */
package com.lornevan.android.network.booking;

import com.google.gson.JsonObject;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataObjectHandler;
import com.lornevan.android.session.RemoteSync;

final class ContainerConversationHandler extends DataObjectHandler {

  final ConversationLoader loader;
  final int containerId;
  final ApiCallback callback;

  ContainerConversationHandler(ConversationLoader loader, ApiCallback responseHandler, int containerId, ApiCallback callback) {
    super(responseHandler);
    this.loader = loader;
    this.containerId = containerId;
    this.callback = callback;
  }

  @Override
  public void onSuccess(JsonObject responseObject) {
    // The response must carry a "conversation" field; without it Gson's get returns null and this
    // line throws before anything is stored.
    String conversationID = responseObject.get("conversation").getAsString();
    RemoteSync.updateContainerText(containerId, conversationID);
    loader.loadMessages(conversationID, callback);
  }
}
