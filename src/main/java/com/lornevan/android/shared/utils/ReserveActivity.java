/*
 * Base activity for the app's screens. It wraps its context with Calligraphy, sets up the toolbar
 * after each setContentView by resource id, and owns the progress wheel, alerts and error dialogs
 * that BaseFragment hands to it. From onResume to onPause it listens for local "booking"
 * broadcasts and keeps the socket timer stopped. On resume it sends the user to the splash screen
 * when the socket is down; when a refresh is due, it clears the socket's flag and notifies itself
 * and its fragment. Remote booking changes end at a thank-you screen or in onBookingCancelled,
 * which by default relaunches MainActivity.
 */
package com.lornevan.android.shared.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.callbacks.ApiCallback.ErrorCode;
import com.lornevan.android.network.booking.LoyaltyLoader;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.ui.bookings.closed.ThankYouActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.startup.SplashActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("Registered")
public class ReserveActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Created on first use by getBookingRepository; its realm is closed and the field cleared in
     * onDestroy.
     */
    private RealmStore bookingRepository;

    private ProgressWheel progressWheel;
    public Toolbar toolbar;
    /**
     * Same role as in BaseFragment: a shared no-op listener that consumes taps on the progress
     * overlay.
     */
    public View.OnClickListener blockingClickListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The starting intent's extras are logged before super.onCreate.
        logIntentExtras(getIntent());
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Installs Calligraphy's wrapper as the base context so its font handling applies to
        // inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStop() {
        // Any shown wheel is hidden and released when the activity stops.
        hideProgress();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Items other than home are reported as unhandled, and super is not called.
        boolean result = false;
        if (item != null) {
            switch (item.getItemId()) {
                // The toolbar's up arrow acts as the back button.
                case android.R.id.home:
                    onBackPressed();
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Only layouts set by resource id get the toolbar setup; the other setContentView
        // overloads are not overridden.
        super.setContentView(layoutResID);
        setupToolbar();
    }

    public final void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // In layouts without R.id.toolbar, the field stays null and the action bar is left
        // unchanged.
        if (this.toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar();
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up icon comes from getHomeIconResource, which subclasses can override.
            getSupportActionBar().setHomeAsUpIndicator(getHomeIconResource());
        }
    }

    protected int getHomeIconResource() {
        return R.drawable.action_bar_icon_arrow_gold;
    }

    public final void showAlert(final String title, final String message) {
        // Unlike the fragment version, the wheel is hidden even when the activity is finishing and
        // no alert follows.
        hideProgress();
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public final void showConnectionError() {
        // Shows the fixed connection-error title and message through showAlert, which also hides
        // the wheel.
        showAlert(getString(R.string.connection_error), getString(R.string.connection_error_message));
    }

    /**
     * Unlike BaseFragment.showProgress, there is no lifecycle check; the wheel is shown and
     * tracked as soon as it is passed.
     */
    public final void showProgress(final ProgressWheel wheel) {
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
        // Setting the listener makes the overlay clickable, so taps stop at the wheel.
        progressWheel.setOnClickListener(this.blockingClickListener);
    }

    public final void hideProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            progressWheel = null;
        }
    }

    protected void goToHome() {
        // Host code 1 is the home screen.
        startActivityWithHost(1, null);
    }

    /**
     * The callers here pass 1 for home, 2 with a request group id, and 3 with a booking or widget
     * booking id. The intent's flags bring MainActivity to the top and clear the activities above
     * it, and this activity then finishes.
     */
    protected void startActivityWithHost(final int hostActivity, final Bundle bundle) {
        final Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.putExtra("hostActivity", hostActivity);
        launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The bundle's entries are merged into the intent extras next to "hostActivity".
        if (bundle != null) {
            launchIntent.putExtras(bundle);
        }
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The platform's low-memory signal is passed to Image.clearMemory with this activity.
        Image.clearMemory(this);
        getClass().toString();
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // The trim level is passed on to Image.trimMemory unchanged.
        Image.trimMemory(this, level);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Adjust's session tracking is resumed here and paused in onPause.
        com.adjust.sdk.Adjust.onResume();
        // The socket timer stays stopped while a screen is in the foreground and is restarted in
        // onPause.
        ReserveApplication.stopSocketTimer();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(bookingReceiver, new IntentFilter("booking"));
        final String simpleName = this.getClass().getSimpleName();
        if (!BookingSocketManager.getInstance().isConnected()) {
            // The default is true, so only intents that carry usingService=false skip the resync.
            final boolean usingService = getIntent().getBooleanExtra("usingService", true);
            // not connected: resync through the splash screen
            if (usingService) {
                final Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("resync", true);

                // Request code 11; the result reaches onActivityResult, which only logs its
                // extras.
                startActivityForResult(intent, 11);
            }
        } else {
            if (BookingSocketManager.getInstance().needsRefresh) {
                // The flag is cleared before the callbacks run, so one refresh is handled only
                // once, by the first activity that resumes.
                BookingSocketManager.getInstance().needsRefresh = false;
                onSyncRequired();
                // Only the fragment tagged "fragmentTag" is notified, and the cast requires it to
                // be a BaseFragment.
                final Fragment f = getSupportFragmentManager().findFragmentByTag("fragmentTag");
                if (f != null) {
                    ((BaseFragment) f).onDataChanged();
                }
                // After a refresh, a pending venue rating opens ThankYouActivity for the booking
                // id of the last rating.
                if (getBookingRepository().hasVenueRating()) {
                    final Intent intent = new Intent(this, ThankYouActivity.class);
                    intent.putExtra("bookingId", getBookingRepository().getLastVenueRating());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        com.adjust.sdk.Adjust.onPause();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(bookingReceiver);
        // The socket timer is restarted once no screen is in the foreground.
        ReserveApplication.startSocketTimer();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are logged; nothing else is done with the
        // result.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                logIntentExtras(data);
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            logIntentExtras(intent);
        }
    }

    /** Logs the content of the intent extras. */
    private void logIntentExtras(final Intent intent) {
        // Intents without extras are skipped, so nothing is logged for them.
        if (intent != null && intent.getExtras() != null) {
            final String simpleName = this.getClass().getSimpleName();
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                for (final String key : extras.keySet()) {
                    com.crashlytics.android.Crashlytics.getInstance().core.log(android.util.Log.DEBUG, simpleName, "[" + key + "=" + extras.get(key) + "]");
                }
            } else {
                com.crashlytics.android.Crashlytics.getInstance().core.log(android.util.Log.DEBUG, simpleName, "[blank]");
            }
        }
    }

    // minimum interval between two accepted clicks, in milliseconds
    private final static long MIN_CLICK_INTERVAL = 1000;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; it starts at 0, so the
     * first click is accepted.
     */
    private long lastClickTime;


    /*
     * Use it when you need to prevent rapid button presses.
    */
    public final boolean isRapidClick() {
        // Example: the last accepted click was at 5000 and a click comes at 5600; 600 < 1000, so
        // it is rapid and the timestamp stays at 5000. A click at 6100 is then accepted, so
        // rejected clicks do not extend the window.
        final boolean rapid = SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL;
        if (!rapid) {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return rapid;
    }

    /**
     * gets the bookings repository and initializes it on first use
     *
     * @return the bookings repository
     */
    public final RealmStore getBookingRepository() {
        // Created on the first call; the same instance is returned until onDestroy closes it.
        if (this.bookingRepository == null) {
            this.bookingRepository = new RealmStore();
        }
        return this.bookingRepository;
    }

    @Override
    protected void onDestroy() {
        if (bookingRepository != null) {
            // The realm is closed before super.onDestroy, and the field is cleared so a later call
            // would build a new store.
            bookingRepository.realm.close();
            bookingRepository = null;
        }
        super.onDestroy();
    }

    public final void showErrorDialog(final int errorCode, final String errorMessage) {
        // Only CONNECTION_ERROR and SERVER_ERROR are handled; any other code shows nothing and
        // leaves the wheel as it is.
        switch (errorCode) {
            case ErrorCode.CONNECTION_ERROR:
                showConnectionError();
                break;
            case ErrorCode.SERVER_ERROR:
                hideProgress();
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.alertTitle)).setMessage(errorMessage)
                        .setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DismissClickListener(this));
                final AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    private final BroadcastReceiver bookingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context c, final Intent i) {
            // -1 when the broadcast has no booking id.
            final int bookingId = i.getIntExtra("bookingId", -1);

            final Booking booking = getBookingRepository().getBooking(bookingId);
            final String className = ReserveActivity.this.getClass().getSimpleName();
            // Broadcasts are ignored for unknown bookings, and on the thank-you and rate-venue
            // screens (matched by simple class name), so those screens do not open another
            // thank-you screen.
            if (booking == null ||
                    className.equals("ThankYouActivity") || className.equals("RateVenueActivity")) {
                return;
            }
            switch (booking.getStatus()) {
                // NO_SHOW does nothing else and falls through to the loyalty reset below.
                case Booking.Status.NO_SHOW: {
                    break;
                }
                case Booking.Status.CLOSED: {
                    // Only a closed booking with 0 loyalty points and no feedback JSON opens the
                    // thank-you screen; other closed bookings only reset the loyalty timestamp.
                    if (booking.loyaltyPoints == 0 && TextUtils.isEmpty(booking.feedbackJson)) {
                        Analytics.with(ReserveActivity.this).track("Booking_-_Rate_Advance",
                                new Properties().putCategory("Reservation_Flow"));
                        final Intent thankYouIntent = new Intent(ReserveActivity.this, ThankYouActivity.class);
                        thankYouIntent.putExtra("bookingId", booking.bookingId);
                        startActivity(thankYouIntent);
                    }
                    break;
                }
                default: {
                    // All other statuses return before the loyalty reset.
                    return;
                }
            }
            // Reached only for NO_SHOW and CLOSED; it clears LoyaltyLoader's lastUpdated.
            LoyaltyLoader.getInstance().lastUpdated = null;
        }

    };

    /**
     * Handles a booking request whose booking was changed remotely.
     */
    public final void handleRequestStatus(final int bookingId, final RequestGroup group, final boolean silent) {
        // This acts only when the booking exists, has a request, and the group's containerId
        // equals that request's containerId.
        final Booking booking = getBookingRepository().getBooking(bookingId);
        // Statuses other than CANCELED, NO_SHOW and OPEN pass through the switch with no effect.
        if (booking != null && booking.request != null && group != null &&
                group.containerId == booking.request.containerId) {
            switch (booking.getStatus()) {
                case Booking.Status.CANCELED:
                // A remotely cancelled or no-show request is tracked, then handed to
                // onBookingCancelled.
                case Booking.Status.NO_SHOW: {
                    Analytics.with(this).track("Cancel_Booking_Remote",
                            new Properties().putCategory("Reservation_Flow"));
                    onBookingCancelled();
                    break;
                }
                case Booking.Status.OPEN: {
                    // The soft keyboard is closed, if a view has focus, before the confirmation
                    // dialog appears.
                    final View view = getCurrentFocus();
                    if (view != null) {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    Analytics.with(ReserveActivity.this).track("Request_-_Booking_Advance",
                            new Properties().putCategory("Reservation_Flow"));
                    hideProgress();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog cannot be cancelled, so it closes only through its "View
                    // Confirmation" button.
                    builder.setTitle("Reservation Confirmed")
                            .setMessage("Great news, your request has been confirmed by " + booking.venue.name)
                            .setCancelable(false).setPositiveButton("View Confirmation", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // When silent is true, the button only closes the dialog; otherwise it
                            // opens the request group through MainActivity with host code 2.
                            if (!silent) {
                                openBookingRequest(group.containerId);
                            }
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    break;
                }
            }
        }
    }

    public final void handleBookingStatus(final int bookingId, final Booking updated) {
        final Booking booking = getBookingRepository().getBooking(bookingId);
        // updated is checked only for its id; the status is read from the stored booking, not from
        // updated.
        if (booking != null && updated != null && updated.bookingId == bookingId) {
            // Only CANCELED and NO_SHOW lead to an action; other statuses are ignored.
            switch (booking.getStatus()) {
                case Booking.Status.CANCELED:
                case Booking.Status.NO_SHOW: {
                    Analytics.with(this).track("Cancel_Booking_Remote",
                            new Properties().putCategory("Reservation_Flow"));
                    onBookingCancelled();
                    break;
                }
            }
        }
    }

    /**
     * Hook with an empty default; onResume calls it after a socket refresh, and
     * BaseFragment.refreshActivity also calls it.
     */
    protected void onSyncRequired() {
    }

    protected void onBookingCancelled() {
        // By default goes home; BookingRequestActivity calls it when its group is gone or no
        // longer pending.
        goToHome();
    }

    /**
     * opens the widget booking with the given id
     */
    protected void openWidgetBooking(final String bookingId) {
        // A null message leaves out the "message" extra.
        openWidgetBookingWithMessage(bookingId, null);
    }

    public final void openWidgetBookingWithMessage(final String bookingId, final String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("widgetBookingId", bookingId);
        // A null or empty message is not added.
        if (!TextUtils.isEmpty(message)) {
            bundle.putString("message", message);
        }
        // Widget bookings and regular bookings both use host code 3; MainActivity gets
        // "widgetBookingId" as a string here and "bookingId" as an int below.
        startActivityWithHost(3, bundle);
    }

    public final void openBookingWithMessage(final int bookingId, final String message) {
        final Bundle bundle = new Bundle();
        bundle.putInt("bookingId", bookingId);
        if (!TextUtils.isEmpty(message)) {
            bundle.putString("message", message);
        }
        startActivityWithHost(3, bundle);
    }

    protected void openBooking(final int bookingId) {
        openBookingWithMessage(bookingId, null);
    }

    protected void openBookingRequest(final int groupId) {
        final Bundle bundle = new Bundle();
        bundle.putInt("bookingRequestContainerID", groupId);
        // Host code 2, with the group id under the same key that BookingRequestActivity reads on
        // creation.
        startActivityWithHost(2, bundle);
    }

    /**
     * sign out to the splash screen and close current activity
     */
    public final void signOut() {
        // The Throwable is only logged, to record a stack trace of this sign-out.
        final Throwable throwable = new Throwable();
        com.crashlytics.android.Crashlytics.getInstance().core.logException(throwable);
        BookingSocketManager.getInstance().disconnect();
        startActivity(new Intent(this, SplashActivity.class));
        // Only this activity is finished, after the splash screen is started.
        finish();
    }

}
