/*
 * Handles the confirmed delete of the shown card. It shows the progress wheel and sends a delete
 * request with an empty body. DeleteCardHandler and the activity's deleteCallback receive the
 * outcome, and that callback closes the screen on success.
 */
package com.lornevan.android.ui.account.payment;

import android.content.DialogInterface;

import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.DeleteCardHandler;
import com.lornevan.android.network.callbacks.ApiCallback;

final class DeleteCardListener implements DialogInterface.OnClickListener {
    final PaymentDetailsActivity activity;

    DeleteCardListener(PaymentDetailsActivity paymentdetailsactivity) {
        super();
        activity = paymentdetailsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showProgress(activity.progressWheel4);
        AccountManager accountmanager = AccountManager.getInstance();
        int cardId = activity.paymentMethod.id;
        ApiCallback apicallback = activity.deleteCallback;
        Object formatArgs[] = new Object[2];
        formatArgs[0] = "/mobile/consumer/cards";
        formatArgs[1] = Integer.valueOf(cardId);
        // For example, card id 57 gives the path "/mobile/consumer/cards/57".
        accountmanager.client.emit("delete", String.format("%s/%d", formatArgs), "", new DeleteCardHandler(accountmanager, cardId, apicallback), apicallback);
    }
}
