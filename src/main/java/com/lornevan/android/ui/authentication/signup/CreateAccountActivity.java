/*
 * Runs the sign-up form, made of the profile fields kept by ProfileEditor plus a password field,
 * which together decide when the create button appears. Tapping that button posts the form as JSON
 * to the consumer signup endpoint. It then logs in with the same email and password, saves the
 * returned access token and restarts the booking socket with cleared sync data. After sign-up the
 * screen is left only when a local "serviceReady" broadcast arrives or onResume finds a connected
 * account; the broadcast routes to adding payment, to finishing a venue booking or request carried
 * in the launch extras, or to the main screen. Back and the toolbar close button ask for
 * confirmation once the form is partly filled, and footer back/next buttons step focus through the
 * fields while the keyboard is open.
 */
package com.lornevan.android.ui.authentication.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RemoteSync;
import com.lornevan.android.shared.customviews.PasswordEditText;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.popupdialogs.BaseCancelGoDialogFragment;
import com.lornevan.android.shared.popupdialogs.MessageDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.ui.account.details.AccountDetailsCallback;
import com.lornevan.android.ui.account.details.ProfileEditor;
import com.lornevan.android.ui.account.models.Country;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.flow.RequestFlow;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;
import com.lornevan.android.ui.webview.WebViewActivity;
import com.segment.analytics.Properties;

import java.util.TimeZone;

/**
 * Sign-up screen that creates a new consumer account and logs it in.
 */
public class CreateAccountActivity extends SignupBaseActivity implements AccountDetailsCallback
{

    /**
     * Starts the screen with no extras, so hasVenue stays false and a completed sign-up goes
     * straight to the main screen.
     */
    public static void start(Activity activity)
    {
        Intent intent = createIntent(activity);
        activity.startActivity(intent);
    }

    /**
     * Extras such as venueNames, cancellationPolicy, venueID, startTime and slotObject are read
     * back in onCreate and in serviceReadyReceiver to continue a venue booking after sign-up.
     */
    public static void startWithExtras(Activity activity, Bundle extras)
    {
        Intent intent = createIntent(activity);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    private static Intent createIntent(Context context)
    {
        return new Intent(context, CreateAccountActivity.class);
    }

    PasswordEditText passwordField;
    View createProfileButton;
    private ProgressWheel progressWheel;
    ProfileEditor accountDetails;
    DialogFragment errorDialog;
    private DialogFragment exitDialog;
    /**
     * Set only when the launch intent has a venueNames extra; together with cancellationPolicy it
     * picks the route taken after sign-up.
     */
    private boolean hasVenue;
    private boolean cancellationPolicy;
    /**
     * Field that last gained focus through the shared focus listener; null means the footer
     * navigation has nothing to step from, so next starts at first name and back starts at phone.
     */
    private View lastFocusedView;
    /**
     * Focus sink that takes focus away from every input field, at start and when footer navigation
     * runs past either end.
     */
    private View dummyView;
    private View backButton;
    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.trackScreen("Create Account");

        setContentView(R.layout.activity_create_account);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        // Shared by the ProfileEditor fields and the password layout, so lastFocusedView tracks
        // whichever of them last gained focus.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    lastFocusedView = v;
                }
                // The password icon is updated with false while the field is focused and with true
                // once focus leaves it.
                if (v instanceof PasswordEditText)
                {
                    if (hasFocus)
                    {
                        passwordField.updateIcon(false);
                    }
                    else
                    {
                        passwordField.updateIcon(true);
                    }
                }

            }
        };

        // ProfileEditor binds the profile fields under the root view and receives the shared focus
        // listener; its layouts, validCount and phone input are read throughout this class.
        accountDetails = new ProfileEditor(this, getSupportFragmentManager(), findViewById(R.id.root), listener);
        accountDetails.photoListener = accountDetails.new PhotoSheetListener()
        {
            @Override
            public void showPhotoSheet()
            {
                super.showPhotoSheet();
                AnalyticsUtils.trackEvent("Add Photo button tapped", "Create_Account");
            }

            @Override
            public void onPhotoChanged()
            {
                // Same rule as the password validator: the create button shows only when
                // validCount plus one for a valid-length password equals 6, for example 5 valid
                // profile fields and a valid password give 6.
                if (accountDetails.validCount + (passwordField.hasValidLength() ? 1 : 0) == 6)
                {
                    createProfileButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    createProfileButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPhotoFailed()
            {
                //do nothing
            }
        };

        findViewById(R.id.login_button).setOnClickListener(buttonClickListener);
        findViewById(R.id.terms_label).setOnClickListener(buttonClickListener);
        findViewById(R.id.privacy_label).setOnClickListener(buttonClickListener);

        Intent intent = getIntent();
        // Without a venueNames extra the header stays hidden and hasVenue stays false.
        if (intent != null && intent.hasExtra("venueNames"))
        {
            TextView venueNamesTextView = (TextView) findViewById(R.id.account_create_header_text);
            View headerLink = findViewById(R.id.account_create_header_link_text);

            venueNamesTextView.setText(String.format(getString(R.string.account_create_acct_header_text), intent.getStringExtra("venueNames")));
            venueNamesTextView.setVisibility(View.VISIBLE);
            headerLink.setVisibility(View.VISIBLE);
            headerLink.setOnClickListener(buttonClickListener);

            hasVenue = true;
            cancellationPolicy = intent.getBooleanExtra("cancellationPolicy", false);
            // When a cancellation policy applies, the payment text switches to the required
            // wording, and after sign-up the user is sent to add payment.
            if (cancellationPolicy)
            {
                TextView paymentOptionalTextView = (TextView) findViewById(R.id.create_acct_payment_optional);
                paymentOptionalTextView.setText(R.string.account_create_acct_create_required);
                findViewById(R.id.create_account_header).setVisibility(View.VISIBLE);
            }
        }

        TextInputLayout passwordLayout = (TextInputLayout) findViewById(R.id.password);
        passwordField = (PasswordEditText) passwordLayout.getEditText();

        // Each password check also recomputes whether the create button is visible, so the button
        // follows the password as it is typed.
        passwordLayout.setValidator(new TextInputLayout.Validator()
        {
            @Override
            public boolean validate(String value)
            {
                if (accountDetails.validCount + (passwordField.hasValidLength() ? 1 : 0) == 6)
                {
                    createProfileButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    createProfileButton.setVisibility(View.GONE);
                }
                return passwordField.hasValidLength();
            }
        }, R.color.reserve_light_gray, listener);

        // Assigned after the validator and photo listener are set up; they read this field only
        // when they run, not when they are created.
        createProfileButton = findViewById(R.id.create_profile_button);
        createProfileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsUtils.trackEvent("Create Profile button tapped", "Create_Account");
                AuthManager.getInstance().logout(false);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Hidden again on the connection-error, already-exists and missing-token paths
                // below.
                showProgress(progressWheel);

                // Body fields come from the ProfileEditor layouts; the phone is sent as
                // formattedPhone and tipRate is always 0.2.
                JsonObject obj = new JsonObject();
                obj.addProperty("email", accountDetails.emailLayout.getValue());
                obj.addProperty("password", passwordField.getText().toString());
                obj.addProperty("firstName", accountDetails.firstNameLayout.getValue());
                obj.addProperty("lastName", accountDetails.lastNameLayout.getValue());
                obj.addProperty("postalCode", accountDetails.zipLayout.getValue());
                obj.addProperty("phone", accountDetails.formattedPhone);
                obj.addProperty("tipRate", 0.2f);

                // Headers are read from AuthManager after the logout above, including whatever
                // accessToken it then holds for the Bearer header.
                AuthManager authManager = AuthManager.getInstance();
                Ion.with(authManager.context)
                        .load(AppConfig.serverUrl + "/mobile/consumer/signup")
                        .setHeader("Reserve-App-Version", authManager.appVersion)
                        .setHeader("Reserve-Client", "Consumer")
                        .setHeader("Authorization", "Bearer " + authManager.accessToken)
                        .setJsonObjectBody(obj)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonObject json)
                    {
                        // A transport failure or empty body shows the connection error and hides
                        // the progress wheel, leaving the form filled for another try.
                        if (e != null || json == null)
                        {
                            showConnectionError();
                            hideProgress();
                            return;
                        }

                        json.toString();

                        if (!AuthManager.isSuccess(json))
                        {
                            // The whole response text is searched, so any failure that mentions
                            // email or phone, in a key or a message, gets the already-exists
                            // dialog instead of the generic error.
                            if (json.toString().contains("email") || json.toString().contains("phone"))
                            {
                                // The dialog is built once and reused, so later failures show the
                                // name and email captured at the first one.
                                if (errorDialog == null)
                                {
                                    errorDialog = CreateAccountErrorDialogFragment.newInstance(getString(R.string.account_create_fail),
                                                              accountDetails.firstNameLayout.getValue() + " " + accountDetails.lastNameLayout.getValue(),
                                                              accountDetails.emailLayout.getValue());
                                }
                                errorDialog.show(getSupportFragmentManager(), "fragment_error_dialog");
                                hideProgress();
                            }
                            else
                            {
                                // Any other failure is shown from the response body.
                                showErrorFromResponse(json);
                            }
                            return;
                        }

                        // Sign-up succeeded; the new account is logged in with the email and
                        // password read again from the form.
                        AuthManager.getInstance().login(accountDetails.emailLayout.getValue(), passwordField.getText().toString(), new FutureCallback<JsonObject>()
                        {
                            @Override
                            public void onCompleted(Exception e, JsonObject json)
                            {
                                if (e != null || json == null)
                                {
                                    // Login outcomes are tracked under Register_Login with the
                                    // labels Network_Failure, Failure or Success.
                                    AnalyticsUtils.trackEventWithProperties(
                                            "Register_Login",
                                            new Properties().putCategory("Registration").putValue("label", "Network_Failure")
                                    );
                                    showConnectionError();
                                    hideProgress();
                                    return;
                                }

                                json.toString();

                                // A response without access_token counts as a failed login even
                                // though the account was already created.
                                if (!json.has("access_token"))
                                {
                                    hideProgress();
                                    AnalyticsUtils.trackEventWithProperties(
                                            "Register_Login",
                                            new Properties().putCategory("Registration").putValue("label", "Failure")
                                    );
                                    showErrorFromResponse(json);
                                    return;
                                }

                                String token = json.get("access_token").getAsString();
                                AuthManager.getInstance().saveAccessToken(token);

                                AnalyticsUtils.trackEventWithProperties(
                                        "Register_Login",
                                        new Properties().putCategory("Registration").putValue("label", "Success")
                                );
                                // The token is saved before the socket is dropped, sync data
                                // cleared and the socket reconnected, so the new connection starts
                                // with no cached data from an earlier session; this callback
                                // neither hides the progress wheel nor leaves the screen.
                                BookingSocketManager.getInstance().disconnect();
                                RemoteSync.clearAll();
                                BookingSocketManager.getInstance().connect();
                            }


                        });
                    }
                });
            }
        });

        //Footer navigation

        final View firstNameInput = accountDetails.firstNameLayout.getEditText();
        final View lastNameInput = accountDetails.lastNameLayout.getEditText();
        final View emailInput = accountDetails.emailLayout.getEditText();
        final View phoneInput = accountDetails.phoneInput;
        final View zipInput = accountDetails.zipLayout.getEditText();

        // Each field is tagged with a Pair of previous and next field, giving the order first
        // name, last name, email, password, zip, phone; null marks either end of the chain.
        firstNameInput.setTag(R.string.app_name, new Pair(null, lastNameInput));
        lastNameInput.setTag(R.string.app_name, new Pair(firstNameInput, emailInput));
        emailInput.setTag(R.string.app_name, new Pair(lastNameInput, passwordField));
        passwordField.setTag(R.string.app_name, new Pair(emailInput, zipInput));
        zipInput.setTag(R.string.app_name, new Pair(passwordField, phoneInput));
        phoneInput.setTag(R.string.app_name, new Pair(zipInput, null));

        View.OnClickListener navClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(v.getId() == R.id.back)
                {
                    //back button
                    if(lastFocusedView == null)
                    {
                        phoneInput.requestFocus();
                    }
                    else
                    {
                        // Back from the first name field finds a null previous entry, so focus
                        // drops to dummyView and the keyboard is hidden.
                        Pair pair = (Pair)lastFocusedView.getTag(R.string.app_name);
                        if(pair.first != null)
                        {
                            ((View) pair.first).requestFocus();
                        }
                        else
                        {
                            dummyView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                    .INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            lastFocusedView = null;
                        }
                    }
                }
                else
                {
                    //next button
                    if(lastFocusedView == null)
                    {
                        firstNameInput.requestFocus();
                    }
                    else
                    {
                        // Next from the phone field, the last one, likewise clears focus and hides
                        // the keyboard.
                        Pair pair = (Pair)lastFocusedView.getTag(R.string.app_name);
                        if(pair.second != null)
                        {
                            ((View) pair.second).requestFocus();
                        }
                        else
                        {
                            dummyView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                    .INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            // Reset so the following press starts over at the first or last field.
                            lastFocusedView = null;
                        }
                    }
                }
            }
        };

        dummyView = findViewById(R.id.dummy_view);
        // No input field starts out focused.
        dummyView.requestFocus();

        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.next);

        backButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        // Compound drawables are removed from the edit image view on this screen.
        accountDetails.editImageView.setCompoundDrawables(null, null, null, null);

        final View view = findViewById(R.id.root);

        // Show the footer navigation only while the soft keyboard is open
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // Height of the window area hidden below the visible frame, taken as the keyboard
                // height, with a threshold that scales with AppConfig.rating. For example, a
                // 1920-pixel root with a visible frame 1100 tall gives 820, which passes when
                // AppConfig.rating is 3, since 820 is more than 300.
                int height = view.getRootView().getHeight() - (r.bottom - r.top);

                if (height > 100 * AppConfig.rating)
                {
                    backButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the footer's space in the layout.
                    backButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected final int getNavigationIcon()
    {
        return R.drawable.navbargoldclosebutton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results are handed to ProfileEditor, which holds the profile and photo state.
        accountDetails.onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public final void bindAccount(Country country)
    {
        accountDetails.bindAccount(country);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home item is the close button and uses the same confirm-or-leave rule as the
        // system back key.
        if (item.getItemId() == android.R.id.home)
        {
            AnalyticsUtils.trackEvent("X button tapped", "Create_Account");
            if (!setupToolbar())
            {
                super.onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed()
    {
        AnalyticsUtils.trackEvent("Keyboard Back button tapped", "Create_Account");
        if (!setupToolbar())
        {
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation before leaving a partly filled form.
     * Returns true when the back action was handled here.
     */
    @SuppressLint("ValidFragment")
    private boolean setupToolbar()
    {
        // A validCount above zero or a valid-length password counts as a partly filled form; an
        // empty form leaves at once.
        if (accountDetails.validCount > 0 || passwordField.hasValidLength())
        {
            // A throttled tap is reported as handled, so neither the dialog nor the default back
            // runs.
            if (isThrottled())
            {
                return true;
            }

            if (exitDialog == null)
            {
                // Created once and reused for later back presses.
                exitDialog = new ExitDialogFragment();
            }
            AnalyticsUtils.trackScreen("Create Account - Are you sure... alert modal");
            exitDialog.show(getSupportFragmentManager(), "fragment_exit_dialog");
            return true;
        }
        return false;
    }

    /**
     * One listener for the header info link, the login button and the terms and privacy labels,
     * switching on the view id.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Rapid repeated taps on any of these views are ignored.
            if (isThrottled())
            {
                return;
            }

            switch (v.getId())
            {
                case R.id.account_create_header_link_text:

                    MessageDialogFragment.newInstance(
                            CreateAccountActivity.this,
                            R.string.account_create_header_link_dialog_title,
                            R.string.account_create_header_link_dialog_message
                    ).show(getSupportFragmentManager(), "header_link_dialog");
                    AnalyticsUtils.trackEvent("Info button tapped", "Create_Account");
                    break;

                case R.id.login_button:
                    AnalyticsUtils.trackEvent("Login button tapped", "Create_Account");
                    // The current extras are passed on, so the login screen gets the same venue
                    // context.
                    LoginActivity.start(CreateAccountActivity.this, getIntent().getExtras());

                    break;

                case R.id.terms_label:
                    // Terms and privacy each open the web view with a title resource and a URL
                    // resource.
                    WebViewActivity.start(
                            CreateAccountActivity.this,
                            R.string.terms_of_service,
                            R.string.terms_of_service_url
                    );
                    break;

                case R.id.privacy_label:
                    WebViewActivity.start(
                            CreateAccountActivity.this,
                            R.string.privacy_policy,
                            R.string.privacy_policy_url
                    );
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so the receiver only runs while this screen is
        // in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReadyReceiver, new IntentFilter("serviceReady"));
        // If the socket is connected and an account already exists when the screen returns, it
        // closes itself.
        if (BookingSocketManager.getInstance().isConnected() && !AccountManager.getInstance().hasNoAccount())
        {
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReadyReceiver);
        super.onPause();
    }

    /**
     * Reacts to local "serviceReady" broadcasts; a true error extra selects the failure path.
     */
    private final BroadcastReceiver serviceReadyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The error path shows the connection error, drops the socket and unregisters the
            // receiver, so no further readiness events are handled here.
            if (intent.getBooleanExtra("error", false))
            {
                showConnectionError();
                BookingSocketManager.getInstance().disconnect();
                LocalBroadcastManager.getInstance(CreateAccountActivity.this).unregisterReceiver(serviceReadyReceiver);
            }
            else
            {
                AnalyticsUtils.trackAdjustEvent("dkcoxj");
                // Routes: a venue with a cancellation policy goes to add payment with the same
                // extras, a venue without one rebuilds the booking from the extras, and otherwise
                // the main screen opens.
                if (hasVenue && cancellationPolicy)
                {
                    AddPaymentActivity.start(CreateAccountActivity.this, getIntent().getExtras());
                    finish();
                }
                else if (hasVenue)
                {
                    Intent requestIntent = getIntent();
                    // Missing extras fall back to venue id -1 and 2 people.
                    final int venueId = requestIntent.getIntExtra("venueID", -1);
                    TimeZone timeZone = TimeZone.getTimeZone(requestIntent.getStringExtra("venueTimezone"));
                    int people = requestIntent.getIntExtra("people", 2);
                    String startTime = requestIntent.getStringExtra("startTime");
                    String endTime = requestIntent.getStringExtra("endTime");
                    Date startDate = new Date(startTime, timeZone);
                    Date endDate = new Date(endTime, timeZone);
                    String requestNote = requestIntent.getStringExtra("requestNote");
                    RequestFlow.FlowMode flowMode = (RequestFlow.FlowMode) requestIntent.getSerializableExtra("requestType");
                    // The restaurantId extra holds a Restaurant object; only its id is passed on.
                    String restaurantId = ((Restaurant) requestIntent.getSerializableExtra("restaurantId")).getId();
                    Slot slot = requestIntent.getParcelableExtra("slotObject");

                    ApiCallback handler = new ApiCallback()
                    {
                        @Override
                        public void onSuccess(Intent intent)
                        {
                            // A result with bookingId opens that booking; otherwise it opens the
                            // request container, with -1 if that id is absent.
                            if (intent.hasExtra("bookingId"))
                            {
                                final int bookingId = intent.getIntExtra("bookingId", -1);
                                MainActivity.launchBooking(CreateAccountActivity.this, bookingId);
                            }
                            else
                            {
                                final int bookingRequestContainerId = intent.getIntExtra("bookingRequestContainerID", -1);
                                MainActivity.launchRequest(CreateAccountActivity.this, bookingRequestContainerId);
                            }
                            // This screen finishes only after a successful booking or request.
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage)
                        {
                            // On failure the main screen opens, and this screen is not finished
                            // here.
                            MainActivity.launch(CreateAccountActivity.this);
                        }
                    };

                    // Instant booking reserves the passed slot at the restaurant; every other mode
                    // submits a request for the start-to-end window at the venue.
                    if (flowMode == RequestFlow.FlowMode.InstantBooking)
                    {
                        ReservationApi.getInstance().createReservation(slot, restaurantId, people, requestNote, handler);
                    }
                    else
                    {
                        BookingRequestApi.getInstance().submitRequest(startDate, endDate, people, requestNote, venueId, handler);
                    }
                }
                else
                {
                    MainActivity.launch(CreateAccountActivity.this);
                }
            }
        }
    };

    /**
     * The "are you sure" dialog for a partly filled form; a public static class, because the
     * fragment manager re-creates dialogs by class.
     */
    public static class ExitDialogFragment extends BaseCancelGoDialogFragment
    {
        @Override
        protected final int getLayoutResId()
        {
            return R.layout.dialog_fragment_create_acct_exit;
        }

        @Override
        protected final ButtonHandler createButtonHandler()
        {
            return new ButtonHandler()
            {
                // Analytics category shared by both buttons of the exit dialog.
                private final String label = "Create_Account-Are_you_sure_modal";

                @Override
                public void onGo()
                {
                    // This finishes the screen, as the superclass's onBackPressed does here,
                    // bypassing this class's override so the confirmation does not open again.
                    getActivity().finish();
                    AnalyticsUtils.trackEvent("Yes button tapped", label);
                }

                @Override
                public void onCancel()
                {
                    // Base cancel behaviour runs before the tap is tracked.
                    super.onCancel();
                    AnalyticsUtils.trackEvent("Nevermind button tapped", label);
                }
            };
        }
    }
}
