/*
 * Handles the reply to a request-cancel call made from a RequestViewFragment. On success it sends
 * the user home; on error it registers the fragment's request receiver and shows an error dialog.
 */
package com.lornevan.android.ui.requests.chat;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lornevan.android.network.callbacks.ApiCallback;

public final class CancelCallback implements ApiCallback {

    final RequestViewFragment fragment;

    public CancelCallback(RequestViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Intent data) {
        fragment.navigateHome();
    }

    @Override
    public void onError(int responseCode, String errorMessage) {
        // Uses the same "bookingrequest" filter as onResume, so status broadcasts reach the
        // fragment after a failed cancel.
        LocalBroadcastManager.getInstance(fragment.getActivity())
                .registerReceiver(fragment.bookingRequestReceiver, new IntentFilter("bookingrequest"));
        fragment.showErrorDialog(responseCode, errorMessage);
    }
}
