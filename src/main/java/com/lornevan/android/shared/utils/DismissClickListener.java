/*
 * Positive-button listener for ReserveActivity's server-error dialog; its handler is empty, so a
 * click only closes the dialog.
 */
package com.lornevan.android.shared.utils;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final ReserveActivity activity;

    DismissClickListener(final ReserveActivity activity) {
        this.activity = activity;
    }

    // only dismisses the dialog
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
