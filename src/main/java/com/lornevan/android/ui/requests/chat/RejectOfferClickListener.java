/*
 * Sends a reject request for one offer when its decline button is tapped, in the same way as the
 * accept listener but with the reject callback, path and action. The adapter's lastClickTime is
 * one guard for all these listeners, so a tap on any of them in the previous second drops this
 * one.
 */
package com.lornevan.android.ui.requests.chat;

import android.os.SystemClock;
import android.view.View;

import com.google.gson.JsonObject;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.RejectOfferCallback;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.requests.model.RequestItem;

final class RejectOfferClickListener implements View.OnClickListener {
    final RequestConversationAdapter adapter;
    final RequestItem offer;

    RejectOfferClickListener(RequestConversationAdapter adapter, RequestItem offer) {
        this.adapter = adapter;
        this.offer = offer;
    }

    @Override
    public final void onClick(View tappedView) {
        // elapsedRealtime counts from boot and keeps running during sleep, so changes to the wall
        // clock do not affect the guard.
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 1000L) {
            adapter.lastClickTime = SystemClock.elapsedRealtime();
            AnalyticsUtils.trackEvent("conversation_view_offer_no_thanks_tapped", "Conversation_View_Screens");

            BookingRequestApi api = BookingRequestApi.getInstance();
            int id = offer.offerId;
            ApiCallback callback = adapter.rejectCallback;

            // Serialized, the payload reads
            // {"controller":"mobileConsumer","action":"rejectOffer"}.
            JsonObject payload = new JsonObject();
            payload.addProperty("controller", "mobileConsumer");
            payload.addProperty("action", "rejectOffer");

            api.client.emit("post", "/mobile/consumer/bookingoffers/" + id + "/reject", payload.toString(), new RejectOfferCallback(api, id, callback), callback);
        }
    }
}
