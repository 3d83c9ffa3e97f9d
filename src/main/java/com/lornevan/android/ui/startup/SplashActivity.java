package com.lornevan.android.ui.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.ui.authentication.signup.TutorialViewPagerActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher. It connects the socket and waits for the "serviceReady" broadcast that ends the
 * start-up data chain. Then it opens MainActivity with the extras it was given (a push's gcm
 * extras, a deep link) when there is a session or the venue list was chosen before, otherwise the
 * start screen in its first-run mode. Started with "resync" (ReserveActivity, request code 11) it
 * only reconnects and returns a result.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * The result a resync returns on success. Request code 11 is also VenueListMapFragment's
     * location search, which acts on RESULT_OK only, so a resync does not answer RESULT_OK.
     */
    public static final int RESULT_RESYNCED = Activity.RESULT_FIRST_USER;

    private boolean resync;
    private boolean connecting;
    private AlertDialog errorDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard heuristics of the sign-in screens scale by the screen density.
        AppConfig.rating = getResources().getDisplayMetrics().density;
        setContentView(R.layout.activity_splash);
        resync = getIntent().getBooleanExtra("resync", false);
        // Registered for the screen's whole life: a serviceReady that arrives while it is paused
        // is still handled, so a resume never waits for one that is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReadyReceiver, new IntentFilter("serviceReady"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!connecting && (errorDialog == null || !errorDialog.isShowing())) {
            connect();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReadyReceiver);
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    private void connect() {
        BookingSocketManager socketManager = BookingSocketManager.getInstance();
        if (socketManager.isConnected()) {
            if (resync) {
                finishResync();
                return;
            }
            // connect() does nothing on a live socket, and a fresh start needs its serviceReady.
            socketManager.disconnect();
        }
        connecting = true;
        socketManager.connect();
    }

    private void finishResync() {
        Intent data = new Intent();
        data.putExtra("resync", true);
        setResult(RESULT_RESYNCED, data);
        finish();
    }

    private void showConnectionError() {
        if (isFinishing()) {
            return;
        }
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.connection_error)
                .setMessage(R.string.connection_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.splash_try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connect();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .create();
        errorDialog.show();
    }

    private final BroadcastReceiver serviceReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (intent.getBooleanExtra("error", false)) {
                BookingSocketManager.getInstance().disconnect();
                showConnectionError();
            } else if (resync) {
                finishResync();
            } else if (AuthManager.getInstance().restoreSession() || AppPreferences.getInstance().isGotoVenueList()) {
                Intent main = new Intent(SplashActivity.this, MainActivity.class);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    main.putExtras(extras);
                }
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(main);
                finish();
            } else {
                // The start screen's "later" path connects again and waits for its own
                // serviceReady, so no live socket is left behind for it.
                BookingSocketManager.getInstance().disconnect();
                startActivity(new Intent(SplashActivity.this, TutorialViewPagerActivity.class));
                finish();
            }
        }
    };
}
