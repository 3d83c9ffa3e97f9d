/*
 * Shows the current user's profile in a form that starts read-only and becomes editable through
 * the edit button. buildItems fills the ProfileEditor from the stored account and resets the form
 * to read-only. Saving validates the form, hides the save button and sends the fields through
 * AccountManager.updateProfile. Its callback then shows an error or returns the new full name as
 * the result. The activity is started with request code 11, which AccountDetailsFragment checks
 * before refreshing. The save button's visibility doubles as the edit-mode flag that onBackPressed
 * reads.
 */
package com.lornevan.android.ui.account.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.models.Country;
import com.lornevan.android.ui.mainactivity.DrawerActivity;
import com.segment.analytics.Properties;

public class EditAccountActivity extends DrawerActivity implements AccountDetailsCallback {
    public static final String TAG = EditAccountActivity.class.getSimpleName();
    ProfileEditor accountForm;
    Button saveButton;
    private ApiCallback apiCallback;
    private ProgressWheel progressWheel2;
    private Button editButton;

    /**
     * Launched from a fragment so the result reaches that fragment's onActivityResult with request
     * code 11.
     */
    public static void start(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        fragment.startActivityForResult(new Intent(activity, EditAccountActivity.class), 11);
    }

    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        AnalyticsUtils.trackScreen("account_section_edit_profile");
        setContentView(R.layout.activity_edit_account);
        progressWheel2 = (ProgressWheel) findViewById(R.id.progress_wheel);
        accountForm = new ProfileEditor(this, getSupportFragmentManager(), findViewById(R.id.root));
        // A photo change rechecks the form so save is enabled only when it is valid; a failure
        // logs analytics and shows a connection error.
        accountForm.photoListener = accountForm.new PhotoSheetListener() {
            public final void onPhotoChanged() {
                saveButton.setEnabled(accountForm.isFormValid());
            }

            public final void onPhotoFailed() {
                AnalyticsUtils.trackEventWithCategory("Upload_Photo", "account", new Properties()
                        .putValue("label", "Failure"));
                showConnectionError();
            }

            public final void showPhotoSheet() {
                super.showPhotoSheet();
                AnalyticsUtils.trackEvent("profile_edit_image_tapped", "account");
            }
        };
        apiCallback = new ApiCallback() {
            public final void onError(int errorCode, String description) {
                // 0 is View.VISIBLE; this restores the save button the click handler hid, so the
                // user can retry.
                saveButton.setVisibility(0);
                showErrorDialog(errorCode, description);
            }

            public final void onSuccess(Intent data) {
                // -1 is Activity.RESULT_OK and the extra carries the updated full name; buildItems
                // then reloads the stored user and returns the form to read-only.
                setResult(-1, new Intent().putExtra("value", getBookingRepository()
                        .getCurrentUser().getFullName()));
                Toast.makeText(EditAccountActivity.this, "Saved", 0).show();
                buildItems();
                hideProgress();
            }
        };
        saveButton = (Button) findViewById(R.id.save_changes);
        editButton = (Button) findViewById(R.id.edit_profile_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // isRapidClick drops repeated taps so one press sends one update.
                if (!isRapidClick()) {
                    AnalyticsUtils.trackEvent("profile_save_changes_tapped", "account");
                    // Hides the soft keyboard from whichever view holds focus before validating.
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) getSystemService("input_method"))
                                .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    if (accountForm.isFormValid()) {
                        // 8 is View.GONE; the button stays hidden while the request runs, and
                        // onError shows it again.
                        saveButton.setVisibility(8);
                        // The phone is sent as the editor's formattedPhone, not the raw input
                        // text.
                        AccountManager.getInstance().updateProfile(accountForm.firstNameLayout.getValue(),
                                accountForm.lastNameLayout.getValue(), accountForm
                                        .emailLayout.getValue(), accountForm.formattedPhone,
                                accountForm.zipLayout.getValue(), apiCallback);
                        showProgress(progressWheel2);
                        return;
                    }
                    String str = getResources().getString(R.string.account_alert_message);
                    showAlert(getString(R.string.alertTitle), str);
                }
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                AnalyticsUtils.trackEvent("profile_edit_profile_tapped", "account");
                setFormEditable(true, R.drawable.icon_form_field_drop_arrow_active, R.string.title_account_edit_profile);
                // Save is enabled here without checking the form; validity is checked again when
                // it is tapped.
                saveButton.setEnabled(true);
            }
        });

        // With no signed-in user the screen signs out instead of building the form, because
        // buildItems reads fields of the current user.
        if (getBookingRepository().getCurrentUser() == null) {
            signOut();
        } else {
            buildItems();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is forwarded to the editor.
        accountForm.onActivityResult(this, requestCode, resultCode, data);
    }

    public final void bindAccount(Country country) {
        accountForm.bindAccount(country);
    }

    private void buildItems() {
        ProfileEditor form = accountForm;
        Account account = getBookingRepository().getCurrentUser();
        form.firstNameLayout.setValue(account.firstName);
        form.lastNameLayout.setValue(account.lastName);
        form.emailLayout.setValue(account.email);
        form.zipLayout.setValue(account.postalCode);
        String phone = account.phone;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The stored phone is parsed with the editor's region code as its default region; on
            // NumberParseException the error is printed and the phone fields keep whatever they
            // held.
            Phonenumber.PhoneNumber number = phoneUtil.parse(phone, form.regionCode);
            form.countryCodeView.setText("+" + number.getCountryCode());
            String nationalNumber = "" + number.getNationalNumber();
            // Ten-digit numbers are shown in the (xxx) xxx-xxxx form
            if (nationalNumber.length() != 10) {
                form.phoneInput.setText(nationalNumber);
            } else {
                // For example, national number 1234567890 is split at 3 and 6 into "(123)
                // 456-7890".
                form.phoneInput.setText(String.format("(%s) %s-%s", nationalNumber.substring(0, 3),
                        nationalNumber.substring(3, 6), nationalNumber.substring(6, 10)));
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        // Uses the same 50-times-AppConfig.rating sizing as the account screen; the label reads
        // edit or add depending on whether an image exists.
        if (!TextUtils.isEmpty(account.profileImage.getFilename())) {
            Glide.with(this).load(account.profileImage.getFullImagePath(AppConfig.rating * 50.0F,
                    AppConfig.rating * 50.0F)).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(form.profileImageView);
            form.editImageView.setText(R.string.edit_profile_image);
        } else {
            form.editImageView.setText(R.string.add_profile_image);
            form.profileImageView.setImageResource(R.drawable.profile_icon);
        }
        // Every build ends read-only, which is why both a successful save and a back press pass
        // through here.
        setFormEditable(false, R.drawable.icon_form_field_drop_arrow_inactive, R.string.title_account_profile);
        // Moving focus to the dummy view keeps it off the form fields once they are disabled.
        findViewById(R.id.dummy_view).requestFocus();
    }

    /**
     * Visibility ints are 0 visible, 4 invisible and 8 gone; in edit mode save shows and edit is
     * removed, and in read mode save is invisible but keeps its space while edit shows.
     */
    private void setFormEditable(boolean editable, int iconId, int titleResId) {
        accountForm.firstNameLayout.getEditText().setEnabled(editable);
        accountForm.lastNameLayout.getEditText().setEnabled(editable);
        accountForm.emailLayout.getEditText().setEnabled(editable);
        accountForm.zipLayout.getEditText().setEnabled(editable);
        accountForm.phoneInput.setEnabled(editable);
        accountForm.countryCodeView.setEnabled(editable);
        accountForm.countryCodeView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(iconId), null);
        accountForm.editPictureContainer.setClickable(editable);
        accountForm.editImageView.setVisibility(editable ? 0 : 4);
        saveButton.setVisibility(editable ? 0 : 4);
        editButton.setVisibility(editable ? 8 : 0);
        setTitle(titleResId);
    }

    public void onBackPressed() {
        // A visible save button means edit mode, so back discards unsaved edits by rebuilding from
        // the stored account instead of leaving.
        if (saveButton.getVisibility() == 0) {
            buildItems();
        } else {
            super.onBackPressed();
        }
    }
}
