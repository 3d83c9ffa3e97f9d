/*
 * Looks up a recommended venue's source, then asks the user to agree to its cancellation policy
 * before the booking goes on. submitBookingRequest copies the party size and dates from the
 * booking request into a SubmitCallback and starts VenueApi.fetchVenueSource; the SubmitCallback
 * is built around submitResultListener, which shows the policy dialog. On success the policy text
 * comes from the response intent; on error it comes from the venue, and an empty policy skips the
 * dialog and adds the request to its container at once. The dialog keeps a reference back to the
 * booker, and its two buttons act on the booker's fields.
 */
package com.lornevan.android.ui.requests.reccomendations;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.booking.SubmitCallback;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.popupdialogs.CancelGoDialogFragment;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.venues.model.Venue;

public final class RecommendationBooker {
    final ReserveActivity host;
    final ApiCallback resultListener;
    final BookingRequest bookingRequest;
    /**
     * Public and not final, unlike the other fields; both callbacks read this field when they run,
     * not the local copy that submitBookingRequest hands to the lookup.
     */
    public Venue venue;
    /**
     * Read only in CancellationPolicyDialog.onGoClicked, where true adds the request to its
     * container at once and false opens the payment screen first.
     */
    final boolean cancelDirectly;

    public RecommendationBooker(ReserveActivity host, ApiCallback resultListener,
                                BookingRequest bookingRequest, Venue venue, boolean cancelDirectly) {

        this.host = host;
        this.resultListener = resultListener;
        this.bookingRequest = bookingRequest;
        this.venue = venue;
        this.cancelDirectly = cancelDirectly;
    }

    public final void submitBookingRequest() {
        BookingRequestApi bookingApi = BookingRequestApi.getInstance();
        // These values are read once, before the lookup starts, so the SubmitCallback gets them as
        // they are at the time of this call.
        int partySize = bookingRequest.partySize;
        Venue venue = this.venue;
        Date startDate = bookingRequest.startDate;
        Date endDate = bookingRequest.endDate;

        // Both branches show the same dialog, CancellationPolicyDialog below.
        ApiCallback submitResultListener = new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                // On success the policy text is taken from the "cancellationPolicy" extra of the
                // result intent, not from the venue.
                String cancelationPolicy = data.getStringExtra("cancellationPolicy");
                final CancellationPolicyDialog fragment = new CancellationPolicyDialog();
                // Set before show so the buttons can reach the booker; the field is not saved in
                // the arguments, so a recreated dialog has it null.
                fragment.booker = RecommendationBooker.this;

                // Five strings: the dialog title, the policy text, a message with the venue name
                // filled in, and the labels of the cancel and agree buttons.
                final Bundle arguments = CancelGoDialogFragment.buildArgumentsWithMessage2(host.getString(R.string.restaurant_cancelation_policy),
                        cancelationPolicy,
                        String.format(host.getString(R.string.reco_cancel_policy_msg), RecommendationBooker.this.venue.name),
                        host.getString(R.string.cancel),
                        host.getString(R.string.i_agree));

                fragment.setArguments(arguments);
                fragment.show(host.getSupportFragmentManager(), "reco_cancel_policy");
            }

            @Override
            public void onError(int code, String message) {
                // When the lookup fails, the policy stored on the venue is used instead.
                final String cancelationPolicy = RecommendationBooker.this.venue.cancellationPolicy;

                // TextUtils.isEmpty is true for null and for "", so either one skips the dialog,
                // and this path adds to the container whatever cancelDirectly holds.
                if (TextUtils.isEmpty(cancelationPolicy)) {
                    //Continue directly with the booking
                    BookingRequestApi.getInstance().addToContainer(bookingRequest, RecommendationBooker.this.venue.id, resultListener);

                } else {
                    final CancellationPolicyDialog fragment = new CancellationPolicyDialog();
                    fragment.booker = RecommendationBooker.this;

                    final Bundle arguments = CancelGoDialogFragment.buildArgumentsWithMessage2(host.getString(R.string.restaurant_cancelation_policy),
                            cancelationPolicy,
                            String.format(host.getString(R.string.reco_cancel_policy_msg), RecommendationBooker.this.venue.name),
                            host.getString(R.string.cancel),
                            host.getString(R.string.i_agree));

                    fragment.setArguments(arguments);
                    fragment.show(host.getSupportFragmentManager(), "reco_cancel_policy");
                }
            }
        };

        // The lookup is started last, once the listener it reports to has been built.
        VenueApi venueApi = VenueApi.getInstance();
        venueApi.fetchVenueSource(venue,
                new SubmitCallback(bookingApi, submitResultListener, partySize, startDate, endDate, venue));

    }

    /**
     * The cancellation policy dialog of a recommended venue. A named public static class, since
     * the support library refuses to show an anonymous fragment; booker is set right after it is
     * made.
     */
    public static final class CancellationPolicyDialog extends CancelGoDialogFragment {
        RecommendationBooker booker;

        @Override
        public int getLayoutResId() {
            // Picks the style3 layout, which must contain the R.id.message view that onCreateView
            // looks up.
            return R.layout.dialog_fragment_cancel_go_style3;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = super.onCreateView(inflater, container, savedInstanceState);
            final TextView msg = (TextView) view.findViewById(R.id.message);
            // Makes the message scroll inside its view, so a long policy text can still be read in
            // full.
            msg.setMovementMethod(new ScrollingMovementMethod());

            return view;
        }

        @Override
        public void onCancelClicked() {
            super.onCancelClicked();
            // A restored dialog has no booker to act on.
            if (booker == null) return;
            // Cancelling stops the booking and clears the host's progress indicator.
            booker.host.hideProgress();
        }

        @Override
        public void onGoClicked() {
            super.onGoClicked();
            // A restored dialog has no booker to act on.
            if (booker == null) return;
            // With cancelDirectly false, the payment screen gets the container ID and venue ID
            // under these keys in place of an immediate booking.
            if (booker.cancelDirectly)
                BookingRequestApi.getInstance().addToContainer(booker.bookingRequest, booker.venue.id, booker.resultListener);
            else {
                Bundle extras = new Bundle();
                extras.putInt("bookingRequestContainerID", booker.bookingRequest.containerId);
                extras.putInt("venueID", booker.venue.id);
                AddPaymentActivity.startWithSignUpHiddenAndExtras(booker.host, extras);
            }
        }
    }
}
