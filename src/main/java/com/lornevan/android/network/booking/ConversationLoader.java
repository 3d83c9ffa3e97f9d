/*
 * Fetches booking-request conversations over the shared client and stores their messages locally,
 * using one lazily created instance. loadBookingRequest chains a container request into a messages
 * request and answers with an intent. loadMessages serves handlers that count outstanding loads
 * through pendingRequests.
 */
package com.lornevan.android.network.booking;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.network.callbacks.DataElementHandler;
import com.lornevan.android.network.callbacks.DataObjectHandler;
import com.lornevan.android.session.RemoteSync;

import org.json.JSONArray;

public final class ConversationLoader extends ResponseUtils {

  private static ConversationLoader instance;

  /**
   * Number of message loads still outstanding; loadMessages reports done only when its decrement
   * brings this to exactly zero, so a count of 2 reports after the second saved response.
   */
  int pendingRequests;

  private ConversationLoader() {
  }

  public static ConversationLoader getInstance() {
    if (instance == null) {
      instance = new ConversationLoader();
    }
    return instance;
  }

  /**
   * Runs two requests in order: the container request yields the conversation id, which is stored
   * against the container and then used to request its messages. The reply names the container
   * under "bookingRequestContainerID".
   */
  public void loadBookingRequest(final int containerID, final boolean actionAcquired, final ApiCallback callback) {
    String url = "/mobile/consumer/containers/" + containerID;
    client.emit("get", url, "", new DataObjectHandler(callback) {
      @Override
      public void onSuccess(JsonObject responseObject) {
        String conversationID = responseObject.get("conversation").getAsString();
        RemoteSync.updateContainerText(containerID, conversationID);
        client.emit("get", "/mobile/consumer/conversations/" + conversationID + "/messages", "", new DataElementHandler(callback) {
          @Override
          public void onSuccess(JsonArray responseArray) {
            RemoteSync.saveMessages(responseArray);
            Intent intent = new Intent();
            intent.putExtra("bookingRequestContainerID", containerID);
            sendIntent(callback, intent);
          }

          @Override
          public void onError(JSONArray responseArray) {
            // When actionAcquired is true, a failed message request still answers the caller with
            // the container id plus error=true instead of taking the handler's default error path.
            if (actionAcquired) {
              Intent intent = new Intent();
              intent.putExtra("bookingRequestContainerID", containerID);
              intent.putExtra("error", true);
              sendIntent(callback, intent);
            } else {
              super.onError(responseArray);
            }

          }
        }, callback);
      }
    }, callback);
  }

  final void loadMessages(String conversationID, final ApiCallback callback) {
    String url = "/mobile/consumer/conversations/" + conversationID + "/messages";
    client.emit("get", url, "", new DataElementHandler(callback) {
      @Override
      public void onSuccess(JsonArray responseArray) {
        RemoteSync.saveMessages(responseArray);
        // Only successful saves count down; a failed response takes the handler's default error
        // path and leaves the count unchanged.
        pendingRequests--;
        if (pendingRequests == 0) {
          notifyDone(callback);
        }
      }
    }, callback);
  }
}
