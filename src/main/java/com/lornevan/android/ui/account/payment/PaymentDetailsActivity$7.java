package com.lornevan.android.ui.account.payment;

import android.content.DialogInterface;

import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.AccountManager$7;
import com.lornevan.android.network.callbacks.ApiCallback;

final class PaymentDetailsActivity$7 implements DialogInterface.OnClickListener {
    final PaymentDetailsActivity activity;

    PaymentDetailsActivity$7(PaymentDetailsActivity paymentdetailsactivity) {
        super();
        activity = paymentdetailsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Progress shows first. deleteCallback closes the screen on success or shows an error
        // dialog.
        activity.showProgress(activity.progressWheel4);
        AccountManager accountmanager = AccountManager.getInstance();
        int cardId = activity.paymentMethod.id;
        ApiCallback apicallback = activity.deleteCallback;
        // The path is built from the card id, e.g. id 42 gives "/mobile/consumer/cards/42". A
        // delete sends an empty body.
        Object formatArgs[] = new Object[2];
        formatArgs[0] = "/mobile/consumer/cards";
        formatArgs[1] = Integer.valueOf(cardId);
        accountmanager.client.emit("delete", String.format("%s/%d", formatArgs), "", new AccountManager$7(accountmanager, cardId, apicallback), apicallback);
    }
}
