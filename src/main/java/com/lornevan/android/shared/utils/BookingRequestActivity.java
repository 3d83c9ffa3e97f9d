/*
 * Drawer activity tied to one booking request group, whose id comes from the
 * "bookingRequestContainerID" extra. On resume with a connected socket it refreshes the repository
 * and leaves through onBookingCancelled unless the group is still pending. While resumed, it
 * passes local "booking" broadcasts to handleRequestStatus for that group. Every activity it
 * starts gets the same group id, so screens opened from here stay on that group.
 */
package com.lornevan.android.shared.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.ui.mainactivity.DrawerActivity;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.model.RequestGroup;

@SuppressLint("Registered")
public class BookingRequestActivity extends DrawerActivity {

    public int bookingRequestContainerId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no group; onResume then skips the pending check.
        bookingRequestContainerId = getIntent().getIntExtra("bookingRequestContainerID", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is skipped while the socket is disconnected; ReserveActivity.onResume sends
        // that case to the splash screen to resync.
        if (bookingRequestContainerId != -1 && BookingSocketManager.getInstance().isConnected()) {
            getBookingRepository().refresh();
            final RequestGroup group = getBookingRepository().buildRequestContainer(bookingRequestContainerId);
            // A group that no longer exists (null) and a group whose highest status is not PENDING
            // both lead to onBookingCancelled.
            if (group != null && group.maxStatus() == BookingRequest.BookingRequestStatus.PENDING) {
                // request still pending, keep this screen
            } else {
                onBookingCancelled();
                // Returns before registering the receiver, so a screen that is leaving gets no
                // broadcasts.
                return;
            }
        }
        // Registered on each resume and removed in onPause, so broadcasts arrive only while the
        // screen is in the foreground.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(requestReceiver, new IntentFilter("booking"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(requestReceiver);
    }


    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context c, final Intent i) {
            // -1 when the broadcast carries no booking id.
            final int bookingRequestId = i.getIntExtra("bookingId", -1);
            final RequestGroup group = getBookingRepository().buildRequestContainer(bookingRequestContainerId);
            if (group != null) {
                // silent is false, so confirming the dialog opens the request group.
                handleRequestStatus(bookingRequestId, group, false);
            }
        }

    };

    /*
     * adds our request container id to the intent before starting it
     */
    @Override
    public void startActivity(final Intent intent) {
        // Only positive ids are added, so -1 (no group) and 0 are not passed on.
        if (bookingRequestContainerId > 0) {
            intent.putExtra("bookingRequestContainerID", bookingRequestContainerId);
        }
        super.startActivity(intent);
    }

    /*
     * adds our request container id to the intent before starting it
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Same stamping as startActivity, for activities started for a result.
        if (bookingRequestContainerId > 0) {
            intent.putExtra("bookingRequestContainerID", bookingRequestContainerId);
        }
        super.startActivityForResult(intent, requestCode);
    }

}
