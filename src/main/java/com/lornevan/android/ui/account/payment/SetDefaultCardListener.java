/*
 * Handles the confirmed make-default request. It shows the progress wheel and sends a PUT with the
 * body {"makeDefault":true}, where card id 57 gives "/mobile/consumer/cards/57".
 * DefaultCardHandler and the activity's setDefaultCallback take the result, and that callback
 * updates the label and hides the wheel.
 */
package com.lornevan.android.ui.account.payment;

import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.DefaultCardHandler;
import com.lornevan.android.network.callbacks.ApiCallback;

final class SetDefaultCardListener implements DialogInterface.OnClickListener {
    final PaymentDetailsActivity activity;

    SetDefaultCardListener(PaymentDetailsActivity paymentdetailsactivity) {
        super();
        activity = paymentdetailsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showProgress(activity.progressWheel4);
        AccountManager accountmanager = AccountManager.getInstance();
        int cardId = activity.paymentMethod.id;
        ApiCallback apicallback = activity.setDefaultCallback;
        JsonObject body = new JsonObject();
        body.addProperty("makeDefault", Boolean.valueOf(true));
        Object formatArgs[] = new Object[2];
        formatArgs[0] = "/mobile/consumer/cards";
        formatArgs[1] = Integer.valueOf(cardId);
        accountmanager.client.emit("put", String.format("%s/%d", formatArgs), body.toString(), new DefaultCardHandler(accountmanager, apicallback), apicallback);
    }
}
