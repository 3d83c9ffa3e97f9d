/*
 * Base fragment for screens hosted by a ReserveActivity. On creation it writes each argument to
 * the Crashlytics log, or "[blank]" when there are no arguments. It hands repository access, error
 * dialogs, rapid-click checks, cancellation and sync requests to the host by casting getActivity()
 * to ReserveActivity, so it must be hosted by one. A progress wheel passed to showProgress is kept
 * in a field until hideProgress clears it, and isLoading reports on that field. onDataChanged,
 * hasPendingRequests and checkBookingState are hooks for subclasses.
 */
package com.lornevan.android.shared.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.ui.startup.SplashActivity;

public class BaseFragment extends Fragment {

    /**
     * No-op listener set on the progress wheel so taps on the overlay are consumed; it is created
     * on the first showProgress call and reused after that.
     */
    public View.OnClickListener blockingClickListener;
    /**
     * Set only between showProgress and hideProgress; isLoading reports whether it is set.
     */
    private ProgressWheel progressWheel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's simple name is used as the log tag, so each screen's arguments can be
        // told apart in the crash log.
        final String simpleName = this.getClass().getSimpleName();
        final Bundle extras = this.getArguments();
        if (extras != null) {
            for (final String key : extras.keySet()) {
                // Each entry is logged at DEBUG as "[key=value]", so an argument bookingId of 42
                // becomes "[bookingId=42]".
                com.crashlytics.android.Crashlytics.getInstance().core.log(android.util.Log.DEBUG, simpleName, "[" + key + "=" + extras.get(key) + "]");
            }
        } else {
            com.crashlytics.android.Crashlytics.getInstance().core.log(android.util.Log.DEBUG, simpleName, "[blank]");
        }
    }


    public final void showAlert(final String title, final String message) {
        // A dialog needs a live activity. When the fragment is detached or the activity is gone or
        // finishing, the method returns before hideProgress, so a shown wheel stays visible.
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The wheel is hidden so the alert does not appear over a spinning overlay.
        hideProgress();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(message).setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    protected void showProgress(final ProgressWheel wheel) {
        // When the fragment is not added, the wheel is neither stored nor shown, so isLoading
        // stays false and hideProgress does nothing.
        if (isAdded() && !isDetached()) {
            progressWheel = wheel;
            progressWheel.setBarColor(getResources().getColor(R.color.reserve_gold));
            progressWheel.setBackgroundColor(Color.WHITE);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
            // Block a click from passing through progress overlay
            if (this.blockingClickListener == null) {
                this.blockingClickListener = new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        
                    }
                };
            }
            // Setting a click listener makes the wheel view clickable, so touches on the overlay
            // stop there instead of reaching the views beneath.
            progressWheel.setOnClickListener(this.blockingClickListener);
        }
    }

    protected void hideProgress() {
        // Does nothing when no wheel is shown, so callers may call it at any time.
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            // Clearing the reference ends the loading state that isLoading reports.
            progressWheel = null;
        }
    }

    /**
     * get bookings repository
     * 
     * @return the host activity's repository, or null without an activity
     */
    public final RealmStore getBookingRepository() {
        // Returns null while the fragment has no activity, so callers must check the result.
        if (getActivity() != null) {
            // The host creates its repository on first use and closes it in its onDestroy.
            return ((ReserveActivity) getActivity()).getBookingRepository();
        } else {
            return null;
        }
    }

    /**
     * Called by ReserveActivity.onResume on the fragment tagged "fragmentTag" after a socket
     * refresh; the default does nothing.
     */
    protected void onDataChanged() {
    }

    /*
     * handles error message if server or connection error occurs
     */
    public final void showErrorDialog(final int errorCode, final String errorMessage) {
        // The wheel is hidden here; the host then picks the dialog from the error code.
        hideProgress();
        ((ReserveActivity) getActivity()).showErrorDialog(errorCode, errorMessage);
    }

    public boolean hasPendingRequests() {
        // The default reports no pending requests.
        return false;
    }

    /**
     * Hook for fragments that re-check the state of the booking they show. The default does nothing.
     */
    protected void checkBookingState() {
    }

    /**
     * True while a progress wheel passed to showProgress is shown (until hideProgress).
     */
    public boolean isLoading() {
        return progressWheel != null;
    }

    public final boolean isRapidClick() {
        // The wheel is hidden even when the click is then reported as rapid.
        hideProgress();
        // The host keeps the single last-click timestamp, so all fragments of one activity share
        // the same 1000 ms window.
        return ((ReserveActivity) getActivity()).isRapidClick();
    }

    /**
     * lets the host activity handle a cancelled booking
     */
    public final void navigateHome() {
        // Does nothing without an activity; by default the host's onBookingCancelled relaunches
        // MainActivity on its home screen.
        ReserveActivity activity = (ReserveActivity) getActivity();
        if (activity != null) {
            activity.onBookingCancelled();
        }
    }

    /**
     * lets the host activity handle a cancelled booking when going back
     */
    public final void navigateHomeFromBack() {
        ReserveActivity activity = (ReserveActivity) getActivity();
        // Ends in the same onBookingCancelled call as navigateHome.
        if (activity != null) {
            activity.onBookingCancelled();
        }
    }

    /**
     * lets the host activity handle a required sync
     */
    public final void refreshActivity() {
        ReserveActivity activity = (ReserveActivity) getActivity();
        if (activity != null) {
            // ReserveActivity's onSyncRequired is empty, so this has an effect only in activities
            // that override it.
            activity.onSyncRequired();
        }
    }

    /**
     * sign out to the splash screen and close current activity
     */
    public final void signOut() {
        // The Throwable is never thrown; it is logged so the crash log keeps a stack trace of
        // where sign-out was called.
        final Throwable throwable = new Throwable();
        com.crashlytics.android.Crashlytics.getInstance().core.logException(throwable);
        // The booking socket is disconnected before the splash screen is started.
        BookingSocketManager.getInstance().disconnect();
        startActivity(new Intent(getActivity(), SplashActivity.class));
        // Only the host activity is finished; getActivity() is expected to be non-null here.
        getActivity().finish();
    }
}
