/*
 * Handles the reply to a booking-request list: it saves all requests, then starts loading the
 * conversation for each one through ConversationLoader. The loader's pendingRequests is set to the
 * list size before any load is issued. For each request, the container's conversation id is looked
 * up in Realm. A stored id loads the messages directly; otherwise the container is fetched first
 * and ContainerConversationHandler continues from there.
 */
package com.lornevan.android.network.booking;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.google.gson.JsonArray;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.model.BookingRequestContainer;

import io.realm.Realm;

import org.json.JSONArray;

public final class BookingRequestListHandler implements Acknowledge {
    final BookingRequestApi api;
    final ApiCallback callback;

    public BookingRequestListHandler(BookingRequestApi api, ApiCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void acknowledge(JSONArray response) {
        ResponseUtils.logChunked(response.toString());
        JsonArray requests = AuthManager.getInstance().parseJsonElement(response);
        if (requests != null) {
            RemoteSync.saveBookingRequests(requests);
            // With an empty list no load is started, so done is reported here directly.
            if (requests.size() > 0) {
                ConversationLoader loader = ConversationLoader.getInstance();
                ApiCallback loaderCallback = callback;
                loader.pendingRequests = requests.size();
                for (int i = 0; i < requests.size(); i++) {
                    int containerId = requests.get(i).getAsJsonObject().get("container").getAsInt();
                    // Each iteration opens and closes its own Realm instance and reads inside a
                    // transaction. The instance is closed before any network call starts.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    BookingRequestContainer container = realm.where(BookingRequestContainer.class)
                            .equalTo("bookingRequestContainerId", containerId).findFirst();
                    String conversationId;
                    if (container != null) {
                        conversationId = container.getConversationId();
                    } else {
                        // A missing container maps to an empty id, which routes to the container
                        // fetch below.
                        conversationId = "";
                    }
                    realm.commitTransaction();
                    realm.close();
                    // use the locally stored conversation, otherwise fetch the container first
                    if (!conversationId.isEmpty()) {
                        loader.loadMessages(conversationId, loaderCallback);
                    } else {
                        loader.client.emit("get", "/mobile/consumer/containers/" + containerId, "",
                                new ContainerConversationHandler(loader, loaderCallback, containerId, loaderCallback), loaderCallback);
                    }
                }
            } else {
                ResponseUtils.notifyDone(this.callback);
            }
        } else {
            // A null parse result means the reply could not be read as a list, and nothing is
            // saved.
            ResponseUtils.showError(this.callback, response);
        }
    }
}
