/*
 * Sends an accept request for one offer when its reserve button is tapped, behind a one-second tap
 * guard. The guard time is kept on the adapter, so a tap on any conversation button that shares it
 * also blocks this one for that second.
 */
package com.lornevan.android.ui.requests.chat;

import android.os.SystemClock;
import android.view.View;

import com.google.gson.JsonObject;
import com.lornevan.android.network.booking.AcceptOfferCallback;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.requests.model.RequestItem;

final class AcceptOfferClickListener implements View.OnClickListener {
    final RequestConversationAdapter adapter;
    final RequestItem offer;

    AcceptOfferClickListener(RequestConversationAdapter adapter, RequestItem offer) {
        this.adapter = adapter;
        this.offer = offer;
    }

    @Override
    public final void onClick(View tappedView) {
        // ignore taps within a second of the previous one
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 1000L) {
            // The time is stored before the request goes out, so a second tap during the call is
            // already rejected.
            adapter.lastClickTime = SystemClock.elapsedRealtime();
            AnalyticsUtils.trackEvent("conversation_view_offer_reserve_now_tapped", "Conversation_View_Screens");

            BookingRequestApi api = BookingRequestApi.getInstance();
            int id = offer.offerId;
            ApiCallback callback = adapter.acceptCallback;

            JsonObject payload = new JsonObject();
            payload.addProperty("controller", "mobileConsumer");
            payload.addProperty("action", "acceptOffer");

            // The offer id goes both into the path and into AcceptOfferCallback. The adapter's
            // accept callback is passed twice, once wrapped and once on its own.
            api.client.emit("post", "/mobile/consumer/bookingoffers/" + id + "/accept", payload.toString(), new AcceptOfferCallback(api, id, callback), callback);
        }
    }
}
