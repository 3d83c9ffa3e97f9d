/*
 * Shows a themed screen where the user enters an email address and asks the server to send a
 * password reset. start packs the style flag, background image and optional email into the intent.
 * onCreate reads them back, themes the inflated layout, and wires the validator, the keyboard Done
 * action and the button so that each submit path ends in requestPasswordReset. That method logs
 * out, shows progress and posts the email as JSON; on a result it adds ResetSentDialogFragment,
 * whose OK button finishes the activity. The dialog reads the email back from the hosting
 * activity's emailField, so it works only inside this activity.
 */
package com.lornevan.android.ui.authentication.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.popupdialogs.BaseOkayDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.ViewUtils;
import com.lornevan.android.ui.authentication.signup.SignupBaseActivity;

/**
 * Relies on the superclass for showProgress, hideProgress, showConnectionError and the
 * getNavigationIcon hook overridden below.
 */
public class PasswordResetActivity extends SignupBaseActivity {

    private ProgressWheel progressWheel10;
    private Button resetButton;
    TextInputLayout emailField;
    /**
     * Read once in onCreate from the intent; it selects the text theme, the button styling, the
     * overlay backgrounds and the navigation icon.
     */
    private boolean darkBackground;
    /**
     * Created lazily by getSuccessDialog and then reused, so a second successful request adds the
     * same instance again.
     */
    BaseOkayDialogFragment successDialog;

    /**
     * The email extra is put only when it is non-empty, so onCreate's hasExtra check skips the
     * prefill for null or empty input.
     */
    public static void start(Activity activity, boolean darkBackgroundStyle, String email, int imgResId) {
        Intent intent = new Intent(activity, PasswordResetActivity.class);
        intent.putExtra("darkBackgroundStyle", darkBackgroundStyle);
        intent.putExtra("imgBackground", imgResId);
        if (!TextUtils.isEmpty(email))
            intent.putExtra("email", email);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no image; when an intent exists the extra defaults to tutorial_image_intro, so
        // -1 remains only when getIntent returns null.
        int imgResId = -1;
        final Intent intent = getIntent();
        if (intent != null) {
            darkBackground = intent.getBooleanExtra("darkBackgroundStyle", false);
            imgResId = intent.getIntExtra("imgBackground", R.drawable.tutorial_image_intro);
        }

        // Inflating through a theme wrapper gives the layout's text the white or black login style
        // without changing the activity's own theme.
        Context contextThemeWrapper = new ContextThemeWrapper(this, darkBackground ? R.style.Login_White_Text : R.style.Login_Black_Text);

        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = getLayoutInflater().cloneInContext(contextThemeWrapper);

        // inflate the layout using the cloned inflater, not default inflater
        setContentView(localInflater.inflate(R.layout.activity_password_reset, null));

        AnalyticsUtils.trackScreen("Password Reset");

        getSupportActionBar().setTitle(" ");

        progressWheel10 = (ProgressWheel) findViewById(R.id.progress_wheel);

        emailField = (TextInputLayout) findViewById(R.id.email);
        resetButton = (Button) findViewById(R.id.reset);
        ImageView image = (ImageView) findViewById(R.id.image);


        if (imgResId != -1) {
            image.setImageResource(imgResId);
        }

        // The white input text, gold translucent button, dimmed backgrounds and visible image
        // apply only in the dark style; otherwise the image keeps the visibility the layout gives
        // it.
        if (darkBackground) {
            emailField.getEditText().setTextColor(getResources().getColor(R.color.white));

            resetButton.setTextAppearance(this, R.style.GoldButtonTranslucentBackground);
            resetButton.setBackgroundResource(R.drawable.button_gold_translucent_background);
            resetButton.setTypeface(ViewUtils.loadAppTypeface(this));

            progressWheel10.setBackgroundResource(R.color.black_alpha_50);

            View root = findViewById(R.id.reset_password_layout);
            root.setBackgroundResource(R.color.black_alpha_50);

            image.setVisibility(View.VISIBLE);
        }

        // A prefilled email enables the button only if it matches Patterns.EMAIL_ADDRESS;
        // otherwise the button keeps the state the layout gives it.
        if (intent.hasExtra("email")) {
            String email = intent.getStringExtra("email");
            emailField.setValue(email);
            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                resetButton.setEnabled(true);
            }
        }

        emailField.setValidator(new TextInputLayout.Validator() {
            @Override
            public boolean validate(String data) {
                boolean valid = Patterns.EMAIL_ADDRESS.matcher(data).matches();
                if (valid) {
                    resetButton.setEnabled(true);
                } else {
                    resetButton.setEnabled(false);
                }
                return valid;
            }
        }, R.color.reserve_light_gray, null);

        emailField.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                               @Override
                                                               public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                                   // Done submits only while the button is enabled,
                                                                   // that is, after a passing validation; returning
                                                                   // false otherwise lets the default editor handling
                                                                   // run.
                                                                   if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                                       if (resetButton.isEnabled()) {
                                                                           requestPasswordReset();
                                                                           return true;
                                                                       }
                                                                   }
                                                                   return false;
                                                               }
                                                           }
        );


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button path records this analytics event; the keyboard Done path calls
                // requestPasswordReset without it.
                AnalyticsUtils.trackEvent("Reset Password button tapped", "Requesting_password_reset");
                requestPasswordReset();
            }
        });

        final View rootView = findViewById(R.id.root);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        // Treats the gap between the root view height and the visible window frame as the keyboard
        // height. For example, a 1920 root with an 1100 high frame gives 820, and anything above
        // 100 times AppConfig.rating counts as an open keyboard. The listener stays registered, so
        // it runs on every layout pass.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);
                float dp = 100f * AppConfig.rating;
                if (keypadHeight > dp) {
                    // keyboard is opened
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, scrollView.getBottom());
                        }
                    }, 200);
                }
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    // Requesting Password Reset
    private void requestPasswordReset() {
        // Logs out first, then reads appVersion and accessToken from the same AuthManager
        // singleton for the request headers.
        AuthManager.getInstance().logout(false);
        String email = emailField.getValue();
        setLoading(true);
        AuthManager authManager = AuthManager.getInstance();
        FutureCallback<JsonObject> callback = new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Success needs both no exception and a non-null body. commitAllowingStateLoss
                // lets the dialog be added even if the response arrives after the activity's state
                // is saved. Any other outcome goes to showConnectionError.
                if (e == null && result != null) {
                    setLoading(false);
                    getSupportFragmentManager().beginTransaction().add(getSuccessDialog(), "dialog").commitAllowingStateLoss();
                } else {
                    showConnectionError();
                }
            }
        };
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        // Sends {"email": value} as the JSON body to serverUrl plus "/forgot-password", with the
        // app version, client type and bearer token as headers.
        Ion.with(authManager.context)
                .load(AppConfig.serverUrl + "/forgot-password")
                .setHeader("Reserve-App-Version", authManager.appVersion)
                .setHeader("Reserve-Client", "Consumer")
                .setHeader("Authorization", "Bearer " + authManager.accessToken)
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback(callback);
    }

    private BaseOkayDialogFragment getSuccessDialog() {
        if (successDialog == null) {
            successDialog = new ResetSentDialogFragment();
        }
        return successDialog;
    }

    @Override
    protected final int getNavigationIcon() {
        // White arrow on the dark style, gold arrow otherwise.
        return darkBackground ? R.drawable.action_bar_icon_arrow_white : R.drawable.action_bar_icon_arrow_gold;
    }

    /**
     * Loading also hides the soft keyboard, using the button's window token to find the window.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            showProgress(progressWheel10);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(resetButton.getWindowToken(), 0);

        } else {
            hideProgress();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is shown but empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The action bar home item goes back through onBackPressed; other items fall through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The "sent" dialog; a public static class, because the fragment manager re-creates dialogs by
     * class.
     */
    public static class ResetSentDialogFragment extends BaseOkayDialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The superclass builds the views, including messageView. The text is then replaced
            // with the HTML-rendered message so the bold tags around the email take effect.
            View v = super.onCreateView(inflater, container, savedInstanceState);
            messageView.setText(Html.fromHtml(getMessage()));
            return v;
        }

        @Override
        public String getTitle() {
            return getString(R.string.reset_password_dialog_title);
        }

        @Override
        public String getMessage() {
            return getText(R.string.reset_password_dialog_msg) + String.format(" <b>%s</b>", ((PasswordResetActivity) getActivity()).emailField.getValue());
        }

        @Override
        protected int getImageResId() {
            return R.drawable.alert_sent_icon;
        }

        @Override
        protected View.OnClickListener createOkListener() {
            // OK finishes the hosting activity and then dismisses the dialog, so the user leaves
            // the reset screen entirely.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    dismiss();
                }
            };
        }
    }
}
