/*
 * Handles the OK button of the alert saying the default card cannot be deleted. It does nothing,
 * so the button only closes the dialog.
 */
package com.lornevan.android.ui.account.payment;

import android.content.DialogInterface;

final class DefaultCardOkListener implements DialogInterface.OnClickListener {
    final PaymentDetailsActivity activity;

    DefaultCardOkListener(PaymentDetailsActivity paymentdetailsactivity) {
        super();
        activity = paymentdetailsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        //Do Nothing
    }
}
