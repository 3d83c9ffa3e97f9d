/*
 * Handles the "nevermind" button of the delete confirmation. Its empty onClick leaves the card
 * untouched while the dialog closes.
 */
package com.lornevan.android.ui.account.payment;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final PaymentDetailsActivity activity;

    DeleteCancelListener(PaymentDetailsActivity paymentdetailsactivity) {
        super();
        activity = paymentdetailsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {

    }
}
