/*
 * Decides whether a reservation request may go ahead. An unauthenticated user is sent to account
 * creation. A cancellation-policy request without a primary account is sent to add a payment
 * method. Both carry the request's extras along. Otherwise the request date is checked against
 * pending requests and open bookings for the same meal on the same day, and a match opens a dialog
 * instead of proceeding.
 */
package com.lornevan.android.ui.requests.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Reservation;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.venues.model.Venue;

import java.util.ArrayList;

public final class RequestFlow {

    /**
     * Each mode carries a fixed number from 0 to 3.
     */
    public enum FlowMode {
        Normal(0),
        InstantBooking(1),
        Waitlist(2),
        EditBooking(3);

        private final int value;

        FlowMode(int value) {
            this.value = value;
        }
    }

    private final RealmStore reservations;
    /**
     * The requested date; its meal type and full date string are what conflicts are matched on.
     */
    private final Date date;
    final Activity activity;

    public RequestFlow(Activity activity, RealmStore reservations, Date date) {
        this.reservations = reservations;
        this.activity = activity;
        this.date = date;
    }

    /**
     * Returns true only when the caller may submit; on false, another screen or a conflict dialog
     * has already been opened. isTera is passed on as the cancellation-policy flag and also
     * requires a primary account.
     */
    public boolean submitRequest(Bundle bundle, String venueName, Venue venue, boolean isTera, Booking booking) {

        if (!AuthManager.getInstance().restoreSession()) {
            Bundle b = new Bundle();
            b.putAll(bundle);
            b.putString("requestNote", venueName);
            b.putString("venueNames", venue.name);
            b.putString("venueTimezone", venue.timeZone.getID());
            b.putBoolean("cancellationPolicy", isTera);
            CreateAccountActivity.startWithExtras(activity, b);
            return false;
        }

        if (reservations.getPrimaryAccount() == null && isTera) {
            Bundle b = new Bundle();
            b.putAll(bundle);
            b.putString("requestNote", venueName);
            AddPaymentActivity.startWithSignUpHiddenAndExtras(activity, b);
            return false;
        }

        return !findConflict(booking);
    }

    /**
     * Scans pending requests, then upcoming reservations, and stops at the first one on the same
     * day and meal type, so at most one dialog is shown.
     */
    private boolean findConflict(Booking booking) {
        Date.MealType mealType = date.getMealType();
        String dateString = date.getFullDate();

        ArrayList<Reservation> upcomingRequests = reservations.getPendingReservations();
        ArrayList<Reservation> upcomingReserves = reservations.getUpcomingReservations();
        upcomingRequests.addAll(upcomingReserves);

        for (Reservation r : upcomingRequests) {
            if (r.getRequestContainer() != null && r.getStatus() == Reservation.ReservationStatus.PENDING) {
                Date.MealType mt = r.getRequestContainer().first().startDate.getMealType();
                String request_date = r.getRequestContainer().first().startDate.getFullDate();
                if (mt == mealType && request_date.equals(dateString)) {
                    showConflictDialog(String.format(activity.getString(R.string.pending_request_message), date.getMealNameString(), date.getDayDate()), r);
                    return true;
                }
            }

            // For a new request (booking null) any open booking on that meal conflicts; when
            // editing, an entry conflicts only if its cancel reason or persisted booking id
            // differs from the edited booking's, so the booking never conflicts with itself.
            if (r.getBooking() != null && r.getStatus() == Reservation.ReservationStatus.OPEN) {
                Date.MealType mt = r.getBookingTime().getMealType();
                String request_date = r.getBookingTime().getFullDate();
                if (mt == mealType && request_date.equals(dateString)) {
                    if (booking == null) {
                        showConflictDialog(String.format(activity.getString(R.string.open_booking_message), date.getMealNameString(), date.getDayDate()), r);
                        return true;
                    } else if (r.getBooking().hasCancelReason() && !r.getBooking().cancelReason.equals(booking.cancelReason)) {
                        showConflictDialog(String.format(activity.getString(R.string.open_booking_message), date.getMealNameString(), date.getDayDate()), r);
                        return true;
                    } else if (r.getBooking().isPersisted() && r.getBooking().bookingId != booking.bookingId) {
                        showConflictDialog(String.format(activity.getString(R.string.open_booking_message), date.getMealNameString(), date.getDayDate()), r);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The dialog can't be dismissed by tapping outside. Yes opens the request, the persisted
     * booking or the widget booking keyed by cancel reason, then closes this activity; No only
     * leaves the login screen for the main screen.
     */
    private void showConflictDialog(String message, final Reservation r) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.oops)).setMessage(message).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes_view_details), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (r.getRequestContainer() != null) {
                            MainActivity.launchRequest(activity, r.getRequestContainer().containerId);
                        } else if (r.getBooking().isPersisted()) {
                            MainActivity.launchBooking(activity, r.getBooking().bookingId);
                        } else {
                            MainActivity.launchWidgetBooking(activity, r.getBooking().cancelReason);
                        }
                        activity.finish();
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (activity instanceof LoginActivity) {
                            MainActivity.launch(activity);
                            activity.finish();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
}
