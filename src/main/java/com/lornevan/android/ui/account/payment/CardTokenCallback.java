/*
 * Receives the result of turning the entered card details into a Stripe token. On success, the
 * token id is posted as "stripeToken" to /mobile/consumer/cards through AccountManager's client.
 * Both AddCardHandler and the activity's callback take the response. A tokenizing error shows a
 * generic alert and sends nothing.
 */
package com.lornevan.android.ui.account.payment;

import com.google.gson.JsonObject;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.AddCardHandler;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

final class CardTokenCallback extends TokenCallback {

    final CardEntryActivity activity;

    CardTokenCallback(CardEntryActivity cardEntryActivity) {
        super();
        activity = cardEntryActivity;
    }

    @Override
    public final void onSuccess(Token token) {
        AccountManager accountmanager = AccountManager.getInstance();
        String tokenId = token.getId();
        ApiCallback apicallback = activity.callback;
        JsonObject body = new JsonObject();
        body.addProperty("stripeToken", tokenId);
        accountmanager.client.emit("post", "/mobile/consumer/cards", body.toString(), new AddCardHandler(accountmanager, apicallback), apicallback);
    }

    @Override
    public final void onError(Exception exception) {

        activity.showAlert(
                activity.getString(R.string.oops),
                activity.getString(R.string.add_payment_error_generic_message)
        );
    }
}
