/*
 * Start screen that offers login, sign-up, or going on without an account. The "later" button goes
 * straight to MainActivity when changeFirstPage is set, as it is when the screen is opened through
 * start. Otherwise the button shows the wheel, calls setGotoVenueList, clears RemoteSync and
 * connects the booking socket. serviceReadyReceiver then waits for the "serviceReady" local
 * broadcast to either open MainActivity or show a connection error. Back also leads to
 * MainActivity when changeFirstPage is set.
 */
package com.lornevan.android.ui.authentication.signup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;

public class TutorialViewPagerActivity extends SignupBaseActivity {
	private static final String TAG = TutorialViewPagerActivity.class.getSimpleName();

	private static final String CHANGE_FIRST_PAGE = "changeFirstPage";

	private ProgressWheel progressWheel;

	/**
	 * True only when the intent carries the extra set by start(); otherwise it defaults to false.
	 */
	private boolean changeFirstPage;

	private static void trackTutorialAction(String action) {
		// the formatted message is not used
		String.format("Track Tutorial Action: %s", action);
		AnalyticsUtils.trackEvent(action, "Tutorial_2");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_view_pager);
		// Looked up before the receiver is registered, because onReceive dereferences it.
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		// Registered for the screen's whole life, so a "serviceReady" broadcast sent while it is
		// paused is still received here.
		LocalBroadcastManager.getInstance(this).registerReceiver(serviceReadyReceiver, new IntentFilter("serviceReady"));
		AnalyticsUtils.trackScreen("Start Screen");

		changeFirstPage = getIntent().getBooleanExtra(CHANGE_FIRST_PAGE, false);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackTutorialAction("Login button tapped");
				LoginActivity.startWithDarkBackground(TutorialViewPagerActivity.this);
			}
		});

		findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackTutorialAction("Sign Up button tapped");
				CreateAccountActivity.start(TutorialViewPagerActivity.this);
			}
		});

		findViewById(R.id.tutorial_create_account_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When changeFirstPage is set, no connect is made: MainActivity opens at once and
				// this screen finishes.
				if (changeFirstPage) {
					MainActivity.launch(TutorialViewPagerActivity.this);
					finish();
				} else {
					trackTutorialAction("Create Account Later button tapped");
					// The wheel must be spinning before connect() is called, because the receiver
					// ignores every broadcast that arrives while the wheel is not spinning.
					showProgress(progressWheel);
					AppPreferences.getInstance().setGotoVenueList();
					RemoteSync.clearAll();
					BookingSocketManager.getInstance().connect();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Matches the "later" button's changeFirstPage path, so backing out lands on MainActivity
		// rather than on whatever lies under this screen.
		if (changeFirstPage) {
			MainActivity.launch(this);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Always sets changeFirstPage to true.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, TutorialViewPagerActivity.class);
		intent.putExtra(CHANGE_FIRST_PAGE, true);
		activity.startActivity(intent);
	}

	/**
	 * A missing "error" extra counts as success. On error the socket is disconnected after showing
	 * the dialog. Only the "later" path's own connect, shown by the spinning wheel, is answered;
	 * the login and sign-up screens above this one wait for theirs.
	 */
	private final BroadcastReceiver serviceReadyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!progressWheel.isSpinning()) {
				return;
			}
			boolean error = intent.getBooleanExtra("error", false);

			if (error) {
				// showConnectionError reaches hideProgress through showDialog, which stops the
				// wheel, so later broadcasts are ignored until the button is tapped again.
				showConnectionError();
				BookingSocketManager.getInstance().disconnect();
			} else {
				MainActivity.launch(TutorialViewPagerActivity.this);
				finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Balances the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReadyReceiver);
		super.onDestroy();
	}
}
