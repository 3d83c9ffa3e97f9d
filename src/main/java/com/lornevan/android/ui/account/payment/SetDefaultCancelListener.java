/*
 * Handles the "nevermind" button of the make-default confirmation. Its empty onClick keeps the
 * current default while the dialog closes.
 */
package com.lornevan.android.ui.account.payment;

import android.content.DialogInterface;

final class SetDefaultCancelListener implements DialogInterface.OnClickListener {
    final PaymentDetailsActivity activity;

    SetDefaultCancelListener(PaymentDetailsActivity paymentdetailsactivity) {
        super();
        activity = paymentdetailsactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {

    }
}
