/*
 * Lets a user suspended for an invalid phone enter a new number and submit it. A validator on the
 * input parses the text against the selected region, stores a normalized number in phoneNumber,
 * and enables the submit button only while the number is valid. Submitting updates the profile
 * with that number, then refetches the account and opens bookings; a failed update shows the
 * already-exists dialog with the server's message. The country picker reports back through
 * bindAccount, which changes the region and revalidates.
 */
package com.lornevan.android.ui.account.suspension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.popupdialogs.BaseCancelGoDialogFragment;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.account.details.AccountDetailsCallback;
import com.lornevan.android.ui.account.details.CountryPickerDialogFragment;
import com.lornevan.android.ui.account.models.Country;
import com.lornevan.android.ui.mainactivity.MainActivity;

import java.util.Locale;

public class SuspendedPhoneInputActivity extends SuspendedBaseActivity implements AccountDetailsCallback {

    /**
     * Created on the first failed update and reused for later ones, with only its message
     * replaced.
     */
    private BaseCancelGoDialogFragment alreadyExistsDialog;

    /**
     * Written only by the validator. It is null whenever the current text is invalid, and it is
     * the value submitted.
     */
    private String phoneNumber;
    /**
     * Region used to parse typed numbers; it starts as the default locale's country and changes
     * when a country is picked.
     */
    private String regionCode;
    private TextInputLayout.Validator phoneValidator;
    private TextView countryCodeView;

    /**
     * Starts this screen from the given activity without extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SuspendedPhoneInputActivity.class));
    }

    @Override
    protected final int getHomeIconResource() {
        return R.drawable.navbargoldclosebutton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuspensionAnalytics.trackScreen("suspended_account_phone_number_invalid_update");
        SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_update_phone_number_field_focused", "suspended_accounts");
        setContentView(R.layout.activity_suspended_phone_input);
        initViews();
    }

    @Override
    final void initViews() {
        super.initViews();
        final View submitButton = findViewById(R.id.submit_phone_number);
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(View v) {
                SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_update_submit_phone_number_tapped", "suspended_accounts");
                // progressWheel comes from findViewById in the base class and may be null.
                if (progressWheel != null) {
                    showProgress(progressWheel);
                }
                // Only the phone argument is set; the other fields are passed as null.
                AccountManager.getInstance().updateProfile(null, null, null, phoneNumber, null, new ApiCallback() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Bookings open whether or not the account refetch succeeds.
                        AccountManager.getInstance().fetchAccount(false, new ApiCallback() {
                            @Override
                            public void onSuccess(Intent intent) {
                                MainActivity.launchBookings(SuspendedPhoneInputActivity.this);
                            }

                            @Override
                            public void onError(int code, String message) {
                                MainActivity.launchBookings(SuspendedPhoneInputActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Every update error, whatever its code, is shown as the already-exists
                        // dialog.
                        SuspensionAnalytics.trackScreen("suspended_account_phone_number_invalid_number_already_exists");
                        if (alreadyExistsDialog == null) {
                            alreadyExistsDialog = new AlreadyExistsDialogFragment(SuspendedPhoneInputActivity.this);
                        }
                        alreadyExistsDialog.setMessage(message);
                        // Shown under the tag dialog, the same tag showSuspensionDialog uses.
                        alreadyExistsDialog.show(getSupportFragmentManager(), "dialog");
                        hideProgress();
                    }
                });
            }
        });

        final EditText phoneInput = (EditText) findViewById(R.id.phone_input);
        // Reformats the number as it is typed; parsing accepts the separators this adds, and the
        // validator strips them from the stored value.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Example: a US locale gives region US and a label of +1.
        regionCode = Locale.getDefault().getCountry();
        countryCodeView = (TextView) findViewById(R.id.country_code);
        countryCodeView.setText("+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode));
        findViewById(R.id.country_code_tappable).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CountryPickerDialogFragment().show(getSupportFragmentManager(), "country_picker_fragment");
                    }
                }
        );
        // Example with region US: 650 253 0000 formats to +1 650-253-0000 and is stored as
        // +16502530000.
        phoneValidator = new TextInputLayout.Validator() {
            @Override
            public final boolean validate(String text) {
                final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                boolean isNumberValid = false;
                try {
                    final Phonenumber.PhoneNumber number = phoneUtil.parse(text, regionCode);
                    if (phoneUtil.isValidNumber(number)) {
                        //clean number of dashes and spaces
                        phoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        phoneNumber = phoneNumber.replaceAll("-", "").replaceAll(" ", "");
                        isNumberValid = true;
                    }
                } catch (NumberParseException e) {
                    // an unparsable number counts as invalid
                }
                // Invalid input clears phoneNumber as well as disabling submit, so an older valid
                // number is never sent.
                if (!isNumberValid) {
                    phoneNumber = null;
                    submitButton.setEnabled(false);
                    return false;
                } else {
                    submitButton.setEnabled(true);
                    return true;
                }
            }
        };
        TextInputLayout.attachValidator(phoneInput, phoneValidator, R.color.error_red, null);
    }

    /**
     * Picker result: the label shows the dial code as given, and later validations parse against
     * the new region. Text already typed is checked again against it.
     */
    @Override
    public final void bindAccount(Country acccount) {
        countryCodeView.setText(acccount.dialCode);
        regionCode = acccount.code;
        phoneValidator.validate(((EditText) findViewById(R.id.phone_input)).getText().toString());
    }

    @Override
    public void onBackPressed() {
        // The x-tapped event is recorded after the default back handling.
        super.onBackPressed();
        SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_update_x_tapped", "suspended_accounts");
    }
}
