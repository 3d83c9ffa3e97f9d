/*
 * Shows a confirmation dialog for cancelling either a confirmed booking or a pending booking
 * request. onCreate reads the ids, the policy and the penalty level from the arguments;
 * onCreateView then picks the messages, styling and analytics event names, with a late-cancel
 * penalty overriding the confirmed-booking texts. Both buttons log their event and call
 * cancelBooking, which sends a cancel request only for a confirmed tap from host 5 with a known
 * request id, and always dismisses. A back press or outside tap goes through onCancel as a
 * nevermind without logging.
 */
package com.lornevan.android.ui.bookings.open;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.CancelRequestHandler;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.requests.chat.CancelCallback;
import com.lornevan.android.ui.requests.chat.RequestViewFragment;
import com.lornevan.android.ui.venues.details.CancellationPolicyActivity;

public class CancelBookingDialogFragment extends DialogFragment {

    private String cancellationPolicy;
    private String cancellationPenalty;
    private int bookingRequestId;
    private int bookingId;
    /**
     * Numeric code of the screen that opened the dialog; it defaults to 0 when the argument is
     * absent.
     */
    private int hostActivity;
    /**
     * Event names are chosen in onCreateView and read only when a button is tapped, so the last
     * assignment there wins.
     */
    private String yesTrackingEvent;
    private String noTrackingEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BidDialog);
        setCancelable(true);
        Bundle args = getArguments();
        if (args != null) {
            cancellationPolicy = args.getString("cancellationPolicy");
            cancellationPenalty = args.getString("cancellationPenalty");
            // -1 marks an absent id. A bookingRequestId of -1 blocks the cancel call, and a
            // bookingId of -1 selects the request texts.
            bookingRequestId = args.getInt("bookingRequestID", -1);
            bookingId = args.getInt("booking", -1);
            hostActivity = args.getInt("hostActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_cancel_booking_dialog, container, false);

        TextView message = (TextView) mRootView.findViewById(R.id.message);
        TextView message2 = (TextView) mRootView.findViewById(R.id.message2);
        TextView venueCancelPolicy = (TextView) mRootView.findViewById(R.id.venue_cancel_policy);
        Button cancelBtn = (Button) mRootView.findViewById(R.id.cancel_button);
        Button nevermindBtn = (Button) mRootView.findViewById(R.id.nevermind_button);

        // These are the defaults for a pending request. They are overwritten below for confirmed
        // bookings and again for late cancels.
        yesTrackingEvent = "request_cancellation_modal_yes_cancel_tapped";
        noTrackingEvent = "request_cancellation_modal_nevermind_tapped";

        int messageText, messageText2;
        // Any bookingId of 0 or more is treated as a confirmed booking.
        if (bookingId >= 0) {
            messageText = R.string.cancel_booking_message;
            messageText2 = R.string.cancel_booking_message2;

            yesTrackingEvent = "confirmed_booking_cancellation_modal_yes_cancel_tapped";
            noTrackingEvent = "confirmed_booking_cancellation_modal_nevermind_tapped";

            venueCancelPolicy.setVisibility(View.VISIBLE);
            venueCancelPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is logged as a late-cancel or a confirmed-booking event depending on
                    // the penalty level, then the policy text opens in its own activity.
                    if (cancellationPenalty != null && cancellationPenalty.equals(ReservationApi.CancellationLevel.Penalty.label)) {
                        AnalyticsUtils.trackEvent("late_cancel_modal_policy_tapped", "Cancellation_Modals");
                    } else {
                        AnalyticsUtils.trackEvent("confirmed_booking_cancellation_modal_policy_tapped", "Cancellation_Modals");
                    }
                    Intent viewIntent = new Intent(getActivity(), CancellationPolicyActivity.class);
                    viewIntent.putExtra("cancellationPolicy", cancellationPolicy);
                    startActivity(viewIntent);
                }
            });

            // At the penalty level, the title, policy link and button turn red, the penalty
            // message replaces the first message and the second message is hidden.
            if (cancellationPenalty != null && cancellationPenalty.equals(ReservationApi.CancellationLevel.Penalty.label)) {
                TextView title = (TextView) mRootView.findViewById(R.id.title);
                title.setTextColor(getResources().getColor(R.color.reserve_red));
                venueCancelPolicy.setTextColor(getResources().getColor(R.color.reserve_red));
                cancelBtn.setBackgroundResource(R.drawable.button_red_ripple);
                messageText = R.string.cancel_booking_penalty_message;
                message2.setVisibility(View.GONE);

                yesTrackingEvent = "late_cancel_modal_yes_cancel_tapped";
                noTrackingEvent = "late_cancel_modal_nevermind_tapped";
            }

        } else {
            messageText = R.string.cancel_request_message;
            messageText2 = R.string.cancel_request_message2;
        }
        message.setText(getString(messageText));
        // An empty second string hides message2. Otherwise its text is set but its visibility is
        // left alone, so in the penalty case it stays hidden.
        if (TextUtils.isEmpty(getString(messageText2))) {
            message2.setVisibility(View.GONE);
        } else {
            message2.setText(getString(messageText2));
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(yesTrackingEvent, "Cancellation_Modals");
                cancelBooking(true);
            }
        });
        nevermindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(noTrackingEvent, "Cancellation_Modals");
                cancelBooking(false);
            }
        });

        return mRootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only a YoureConfirmedFragment target is told when the dialog appears; other targets get
        // no show listener.
        if (getTargetFragment() instanceof YoureConfirmedFragment) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ((YoureConfirmedFragment) getTargetFragment()).onCancelDialogShown();
                }
            });
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing by back press or outside tap counts as nevermind: no request is sent and no
        // analytics event is logged.
        cancelBooking(false);
    }

    private void cancelBooking(boolean canceled) {
        // 5: the dialog was opened from the request view
        if (hostActivity == 5) {
            // When the host code is 5, the caller must have set a RequestViewFragment as the
            // target, or this cast fails.
            RequestViewFragment fragment = (RequestViewFragment) getTargetFragment();
            int reqId = bookingRequestId;
            // Both a confirmed tap and a known request id are needed. The progress wheel is shown
            // and the fragment's booking-request receiver is unregistered before the cancel call
            // goes out.
            if (canceled && reqId != -1) {
                fragment.showProgress(fragment.progressWheell);

                LocalBroadcastManager.getInstance(fragment.getActivity()).unregisterReceiver(fragment.bookingRequestReceiver);

                BookingRequestApi api = BookingRequestApi.getInstance();
                CancelCallback callback = new CancelCallback(fragment);

                // The cancel is sent as a "get" to the request's cancel path with an empty body.
                // The same CancelCallback instance is given both to the handler and to emit.
                api.client.emit("get", "/mobile/consumer/bookingrequests/" + reqId + "/cancel", "", new CancelRequestHandler(api, callback), callback);
            }
        }
        // Dismiss runs on every path, including host codes other than 5, where nothing else
        // happens.
        dismiss();
    }


}
