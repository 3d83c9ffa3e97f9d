/*
 * Shows an email and password login form, checks it as the user types and again on submit, then
 * passes the lowercased email and the password to AuthManager with loginCallback. When a token
 * comes back, it saves the token, clears RemoteSync and connects the booking socket, leaving the
 * progress wheel spinning. A later local "serviceReady" broadcast finishes the flow. It either
 * opens the main screen or, when the launch intent carried "venueID", rebuilds the pending request
 * from those extras and submits it first. Launch extras pick a dark or light style and a
 * background image, and keyboard visibility, read from layout height, swaps the forgot-password
 * link for a back/next bar.
 */
package com.lornevan.android.ui.authentication.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.shared.customviews.ErrorLinearLayout;
import com.lornevan.android.shared.customviews.PasswordEditText;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.popupdialogs.BaseOkayDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.ViewUtils;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper;
import com.lornevan.android.ui.authentication.signup.SignupBaseActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.flow.RequestFlow;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;

import java.util.TimeZone;

/**
 * Calls isThrottled, showProgress and hideProgress, which are not defined here and come from the
 * superclass chain.
 */
public class LoginActivity extends SignupBaseActivity {

	/**
	 * Written only when a field gains focus and compared by identity in the back and next
	 * handlers. While null, back moves focus to the email field and next moves it to the password
	 * field.
	 */
	View lastFocusedView;

	ErrorLinearLayout errorLayout;
	TextInputLayout emailLayout, passwordLayout;
	PasswordEditText passwordEditText;
	private EditText emailEditText;
	Button loginButton;
	TextView forgotPasswordButton;
	View backButton, nextButton;
	private ProgressWheel progressWheel5;
	private View dummyView;

	private static final String BUNDLE_DARK_BG = "darkBackgroundStyle";
	private static final String BUNDLE_IMG_BG = "imgBackground";

	private BaseOkayDialogFragment errorDialog;
	private boolean darkBackground = false;
	/**
	 * Written only by the email validator and read by the password validator, so the login button
	 * turns on only when both fields pass. Starts false, so the button stays off until an email
	 * has been checked.
	 */
	boolean emailValid;

	/**
	 * Non-null only when the launch intent had a "venueID" extra; serviceReadyReceiver then
	 * submits a pending request instead of just opening the main screen.
	 */
	private Bundle savedExtras;

	/**
	 * Created lazily by serviceReadyReceiver, so onResume treats non-null as a sign the pending
	 * request was handled; it is closed in onDestroy.
	 */
	private RealmStore localStore;

	public static void start(Activity activity) {
		LoginActivity.launch(activity, false, -1, null);
	}

	public static void start(Activity activity,Bundle bundle) {
		LoginActivity.launch(activity, false, -1,bundle);
	}

	public static void startWithDarkBackground(Activity activity) {
		LoginActivity.launch(activity, true, R.drawable.tutorial_image_intro,null);
	}

	/**
	 * A backgroundResId of -1 tells onCreate to keep the layout's image. The caller's bundle is
	 * merged after the two style extras, so a bundle holding the same keys replaces them.
	 */
	private static void launch(Activity activity,
							   boolean isDarkBackground,
							   int backgroundResId,
							   Bundle bundle) {

		Intent newIntent = new Intent(activity, LoginActivity.class);

		newIntent.putExtra(BUNDLE_DARK_BG, isDarkBackground);
		newIntent.putExtra(BUNDLE_IMG_BG, backgroundResId);

		if(bundle != null){
			newIntent.putExtras(bundle);
		}
		activity.startActivity(newIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int backgroundResId = -1; // -1 keeps the image defined in the layout

		Intent intent = getIntent();
		if (intent != null) {
			darkBackground = intent.getBooleanExtra(BUNDLE_DARK_BG, false);
			// Missing extras default to the intro image rather than -1, while both start overloads
			// pass -1 explicitly to keep the layout image.
			backgroundResId = intent.getIntExtra(BUNDLE_IMG_BG, R.drawable.tutorial_image_intro);
		}

		int styleResId;
		if (darkBackground) {
			styleResId = R.style.Login_White_Text;
		} else {
			styleResId = R.style.Login_Black_Text;
		}

		// Inflating through a cloned inflater with this wrapper applies the text style only to the
		// login views, not to the activity's theme.
		Context themedContext = new ContextThemeWrapper(this, styleResId);
		LayoutInflater localInflater = getLayoutInflater().cloneInContext(themedContext);

		View layout = localInflater.inflate(R.layout.activity_login, null);

		setContentView(layout);

		AnalyticsUtils.trackScreen("Login");

		getSupportActionBar().setTitle("");

		errorLayout = (ErrorLinearLayout) findViewById(R.id.login_error_layout);

		emailLayout = (TextInputLayout) findViewById(R.id.email);
		emailEditText = emailLayout.getEditText();
		passwordLayout = (TextInputLayout) findViewById(R.id.password);
		passwordEditText = (PasswordEditText) passwordLayout.getEditText();
		loginButton = (Button) findViewById(R.id.login_button);
		forgotPasswordButton = (TextView) findViewById(R.id.forgot_password_button);
		progressWheel5 = (ProgressWheel) findViewById(R.id.progress_wheel);
		dummyView = findViewById(R.id.dummy_view);
		// Parks focus on an invisible view so neither text field starts focused; back and next
		// send focus here again to leave the fields.
		dummyView.requestFocus();

		backButton = findViewById(R.id.back);
		nextButton = findViewById(R.id.next);

		// The click listener is an anonymous class, so it needs a final copy of the possibly
		// reassigned local.
		final int finalBackgroundResId = backgroundResId;

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One throttle check covers all four buttons that share this listener, so rapid
				// repeat taps are ignored.
				if (!isThrottled()) {
					switch (v.getId()) {
						case R.id.login_button:
							// Any earlier session and socket are dropped before validation, so
							// they are gone even when the checks below then cancel the attempt.
							AuthManager.getInstance().logout(false);
							BookingSocketManager.getInstance().disconnect();
							boolean cancel = false;
							View focusView = null;

							// Reset errors.
							emailLayout.setError(null);
							passwordLayout.setError(null);

							// Store values at the time of the login attempt.
							String email = emailLayout.getValue();
							String password = passwordLayout.getValue();

							// validate password
							if (!TextUtils.isEmpty(password) && !(password.length() >= 5)) {
								passwordLayout.setError(getString(R.string.error_invalid_password));
								focusView = passwordLayout;
								cancel = true;
							}

							// Check for a valid email address.
							if (TextUtils.isEmpty(email)) {
								emailLayout.setError(getString(R.string.error_field_required));
								focusView = emailLayout;
								cancel = true;
							} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
								emailLayout.setError(getString(R.string.error_invalid_email));
								focusView = emailLayout;
								cancel = true;
							}

							if (cancel) {
								// There was an error; don't attempt login and focus the first
								// form field with an error.
								focusView.requestFocus();
							} else {
								setProgressShown(true);
								// Only the email is lowercased; the password is sent as typed, and
								// the result arrives in loginCallback.
								AuthManager.getInstance().login(email.toLowerCase(), password, loginCallback);
							}
							break;

						case R.id.forgot_password_button:
							AnalyticsUtils.trackEvent("View Password button tapped", "Login");
							// Passes the typed email and the same style and background choice on,
							// so the reset screen matches this one.
							PasswordResetActivity.start(LoginActivity.this, darkBackground, emailLayout.getValue(), finalBackgroundResId);
							break;
						case R.id.back:
							// Back pressed while in the email field leaves the fields and hides
							// the keyboard; from anywhere else it moves to the email field.
							if (lastFocusedView == emailEditText) {
								dummyView.requestFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							} else {
								emailEditText.requestFocus();
							}
							break;
						case R.id.next:
							// Mirrors back: in the password field, next leaves the fields and
							// hides the keyboard; otherwise it moves into the password field.
							if (lastFocusedView == passwordEditText) {
								dummyView.requestFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							} else {
								passwordEditText.requestFocus();
							}
							break;
					}

				}
			}
		};

		loginButton.setOnClickListener(onClickListener);

		forgotPasswordButton.setOnClickListener(onClickListener);

		backButton.setOnClickListener(onClickListener);
		nextButton.setOnClickListener(onClickListener);

		ImageView image = (ImageView) findViewById(R.id.image);
		if (backgroundResId != -1) {
			image.setImageResource(backgroundResId);
		}

		if (darkBackground) {
			int white = getResources().getColor(R.color.white);
			emailLayout.getEditText().setTextColor(white);
			passwordLayout.getEditText().setTextColor(white);

			// The typeface is set after each text appearance so the style does not override the
			// app typeface.
			loginButton.setTextAppearance(this, R.style.GoldButtonTranslucentBackground);
			loginButton.setBackgroundResource(R.drawable.button_gold_translucent_background);
			loginButton.setTypeface(ViewUtils.loadAppTypeface(this));

            forgotPasswordButton.setTextAppearance(this, R.style.LinkTextWhite);
            forgotPasswordButton.setTypeface(ViewUtils.loadAppTypeface(this));

			progressWheel5.setBackgroundResource(R.color.black_alpha_50);
			View loginLayout = findViewById(R.id.login_layout);
			loginLayout.setBackgroundResource(R.color.black_alpha_50);

			image.setVisibility(View.VISIBLE);
			// visibility icons for the dark background
			passwordEditText.visibilityOffIcon = passwordEditText.getContext().getResources().getDrawable(R.drawable.icon_ui_2_visibility_off_inactive);
			passwordEditText.visibilityOnIcon = passwordEditText.getContext().getResources().getDrawable(R.drawable.icon_ui_2_visibility_on_active);
			passwordEditText.inactiveIcon = passwordEditText.getContext().getResources().getDrawable(R.drawable.icon_ui_2_visibility_inactive);
			passwordEditText.updateIcon(true);
		}

		// Only the presence of "venueID" is tested; serviceReadyReceiver reads the other request
		// keys from this bundle as they stand.
		if(getIntent().hasExtra("venueID")){
			savedExtras = getIntent().getExtras();
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(serviceReadyReceiver, new IntentFilter("serviceReady"));

		// Shared by both fields through setValidator; it records the field that gained focus and
		// flips the password icon between focused and unfocused states.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastFocusedView = v;
				}

				if (v instanceof PasswordEditText) {
					if (hasFocus) {
						passwordEditText.updateIcon(false);
					} else {
						passwordEditText.updateIcon(true);
					}
				}
			}
		};

		// For each value checked, recomputes emailValid and the login button state, and hides the
		// error strip left by a failed login.
		emailLayout.setValidator(new TextInputLayout.Validator() {
			@Override
			public boolean validate(String string) {
				emailValid = Patterns.EMAIL_ADDRESS.matcher(string).matches();
				errorLayout.errorView.setVisibility(View.GONE);
				if (emailValid && passwordEditText.hasValidLength()) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}
				return emailValid;
			}
		}, R.color.reserve_light_gray, onFocusChangeListener);

		// Does not re-check the email itself; it relies on emailValid as last set by the email
		// validator.
		passwordLayout.setValidator(new TextInputLayout.Validator() {
			@Override
			public boolean validate(String string) {
				errorLayout.errorView.setVisibility(View.GONE);
				if (emailValid && passwordEditText.hasValidLength()) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}

				return passwordEditText.hasValidLength();
			}
		}, R.color.reserve_light_gray, onFocusChangeListener);

		// The keyboard's done action repeats the login button's checks, but only while the button
		// is enabled. It returns true to consume the action and false to let other actions
		// through.
		passwordLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (i == EditorInfo.IME_ACTION_DONE && loginButton.isEnabled()) {
					AuthManager.getInstance().logout(false);
					BookingSocketManager.getInstance().disconnect();
					boolean cancel = false;
					View focusView = null;

					// Reset errors.
					emailLayout.setError(null);
					passwordLayout.setError(null);

					// Store values at the time of the login attempt.
					String email = emailLayout.getValue();
					String password = passwordLayout.getValue();

					// validate password
					if (!TextUtils.isEmpty(password) && !(password.length() >= 5)) {
						passwordLayout.setError(getString(R.string.error_invalid_password));
						focusView = passwordLayout;
						cancel = true;
					}

					// Check for a valid email address.
					if (TextUtils.isEmpty(email)) {
						emailLayout.setError(getString(R.string.error_field_required));
						focusView = emailLayout;
						cancel = true;
					} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						emailLayout.setError(getString(R.string.error_invalid_email));
						focusView = emailLayout;
						cancel = true;
					}

					if (cancel) {
						// There was an error; don't attempt login and focus the first
						// form field with an error.
						focusView.requestFocus();
					} else {
						setProgressShown(true);
						AuthManager.getInstance().login(email.toLowerCase(), password, loginCallback);
					}
					return true;
				}
				return false;
			}
		});


		final View rootView = findViewById(R.id.root);
		final View backNextLayout = findViewById(R.id.back_next_layout);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();

				rootView.getWindowVisibleDisplayFrame(r);
				// Full root height minus the visible frame height; for example, 1920 minus a
				// visible frame of 1100 gives 820, which counts as the keyboard being shown when
				// it exceeds the threshold below.
				int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

				if (heightDiff > 100 * AppConfig.rating) { // a large height difference means the soft keyboard is showing
					forgotPasswordButton.setVisibility(View.GONE);
					backNextLayout.setVisibility(View.VISIBLE);
					// Delayed by 200 ms so the scroll runs after the resize the keyboard caused,
					// bringing the lower part of the form into view.
					scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0, scrollView.getBottom());
						}
					}, 200);
				} else {
					forgotPasswordButton.setVisibility(View.VISIBLE);
					backNextLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Shows the progress wheel and hides the keyboard, or hides the progress wheel.
	 */

	private void setProgressShown(final boolean show) {
		if (show) {
			showProgress(progressWheel5);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any view in the window supplies the same window token, so the password layout can
			// hide the keyboard whichever view holds focus.
			View view = passwordLayout;
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			hideProgress();
		}


	}

	/**
	 * A failed or empty response shows a connection error, and a response with "access_token"
	 * starts the session. Any other response shows the error strip and the failure dialog.
	 */
	final FutureCallback<JsonObject> loginCallback = new FutureCallback<JsonObject>() {
		@Override
		public void onCompleted(Exception e, JsonObject result) {
			if (e != null || result == null) {
				setProgressShown(false);
				showConnectionError();
			} else if (result.has("access_token")) {
				AuthManager.getInstance().saveAccessToken(result.get("access_token").getAsString());

                RemoteSync.clearAll();

                // The wheel is left spinning on success, because serviceReadyReceiver and onResume
                // use that state to finish the login.
                BookingSocketManager.getInstance().connect();
			} else {
				setProgressShown(false);
				errorLayout.errorView.setVisibility(View.VISIBLE);

				// One dialog instance is kept and shown again on each later failure.
				if (errorDialog == null) {
					errorDialog = new LoginErrorDialogFragment();
				}

				errorDialog.show(getSupportFragmentManager(), "errorDialog");
				AnalyticsUtils.trackScreen("Login Failure with Oops modal");

			}

		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so a "serviceReady" broadcast sent while
	 * the activity is paused still reaches it. An "error" extra of true undoes the login progress;
	 * otherwise the saved request, if any, is submitted before leaving.
	 */
	private final BroadcastReceiver serviceReadyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An "error" extra of true also disconnects the socket that loginCallback just
			// connected.
			if (intent.getBooleanExtra("error", false)) {
				showConnectionError();
				BookingSocketManager.getInstance().disconnect();
				setProgressShown(false);
			} else {
				if(savedExtras != null){
					if (localStore == null) {
						localStore = new RealmStore();
					}
					// Falls back to venue -1 and 2 people when these keys are absent.
					int venueId = savedExtras.getInt("venueID",-1);
					int people = savedExtras.getInt("people",2);
					String startTime = savedExtras.getString("startTime");
					String endTime = savedExtras.getString("endTime");
					TimeZone timeZone = TimeZone.getTimeZone(savedExtras.getString("venueTimezone"));
					Date startDateTime = new Date(startTime,timeZone);
					Date endDateTime = new Date(endTime,timeZone);
					String requestNote = savedExtras.getString("requestNote");
					RequestFlow.FlowMode type = (RequestFlow.FlowMode)savedExtras.getSerializable("requestType");
					// The "restaurantId" key holds a Restaurant object; only its id is passed on.
					Restaurant restaurant = (Restaurant)savedExtras.getSerializable("restaurantId");
					String restaurantId = restaurant.getId();
					Slot slot = savedExtras.getParcelable("slotObject");
					boolean refundableRequest = savedExtras.getBoolean("cancellationPolicy",false);

					RequestFlow requestFlow = new RequestFlow(LoginActivity.this,localStore,startDateTime);
					// Only when this returns true does either API call below run.
					boolean isSubmitted = requestFlow.submitRequest(savedExtras,requestNote,null,refundableRequest,null);
					if(isSubmitted){
						ApiCallback callback = new ApiCallback() {
							@Override
							public void onSuccess(Intent intent) {
								// A success intent carries "bookingId" for a reservation;
								// otherwise its "bookingRequestContainerID" opens the request
								// screen.
								if(intent.hasExtra("bookingId")){
									int bookingId = intent.getIntExtra("bookingId",-1);
									MainActivity.launchBooking(LoginActivity.this,bookingId);
								} else {
									int requestId = intent.getIntExtra("bookingRequestContainerID",-1);
									MainActivity.launchRequest(LoginActivity.this,requestId);
								}
								setProgressShown(false);
								LoginActivity.this.finish();
							}

							@Override
							public void onError(int errorCode, String errorMessage) {
								// A suspended account gets the suspension dialog for the stored
								// current user; any other error falls back to the main screen and
								// closes login.
								if (errorCode == ApiCallback.ErrorCode.ACCOUNT_SUSPENDED) {
									Account user = localStore.getCurrentUser();
									SuspendedAccountHelper.showSuspensionDialog(LoginActivity.this, LoginActivity.this.getSupportFragmentManager(), user);
								} else {
									MainActivity.launch(LoginActivity.this);
									setProgressShown(false);
									LoginActivity.this.finish();
								}
							}
						};
						// Instant booking reserves the saved slot at the restaurant; every other
						// mode submits a request for the start and end times at the venue.
						if(type == RequestFlow.FlowMode.InstantBooking){
							ReservationApi.getInstance().createReservation(slot,restaurantId,people,requestNote,callback);
						} else {
							BookingRequestApi.getInstance().submitRequest(startDateTime,endDateTime,people,requestNote,venueId,callback);
						}
					}
				} else {
					MainActivity.launch(LoginActivity.this);
					setProgressShown(false);
					LoginActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming with the wheel's flag set finishes the activity once the login has connected the
		// socket (the login button drops it), unless a kept pending request still waits for
		// serviceReadyReceiver to submit it. It opens the requests screen only when no pending
		// request extras were kept.
		if (progressWheel5 != null && progressWheel5.isSpinning() && BookingSocketManager.getInstance().isConnected()
				&& (savedExtras == null || localStore != null)) {
			if(savedExtras == null){
				MainActivity.launchRequests(LoginActivity.this);
			}
			setProgressShown(false);
			LoginActivity.this.finish();
		}
	}

	@Override
	protected final int getNavigationIcon() {
		// The close icon's color follows the background chosen at launch.
		return darkBackground ? R.drawable.action_bar_icon_close_white : R.drawable.navbargoldclosebutton;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; returning true still lets the menu be displayed.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button acts as a back press.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReadyReceiver);
		if(localStore != null) {
			// The Realm exists only if serviceReadyReceiver created localStore.
			localStore.realm.close();
		}
		super.onDestroy();
	}

	/**
	 * The login failure dialog; a public static class, because the fragment manager re-creates
	 * dialogs by class.
	 */
	public static class LoginErrorDialogFragment extends BaseOkayDialogFragment {
		@Override
		public String getTitle() {
			return getString(R.string.oops2);
		}

		@Override
		public String getMessage() {
			return getString(R.string.login_dialog_error);
		}

		@Override
		protected int getImageResId() {
			return R.drawable.alert_warning_icon;
		}

		@Override
		protected View.OnClickListener createOkListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tap before the dialog is dismissed.
					AnalyticsUtils.trackEvent("Login Failure Okay button tapped", "Login");
					dismiss();
				}
			};
		}
	}
}
