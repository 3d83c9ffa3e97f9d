/*
 * Wires a profile form inside the given content view: phone number with a dial-code label, first
 * and last name, email, zip and a profile picture. Each field's validator stores its own valid
 * flag, moves validCount up or down only when that flag flips, and notifies photoListener. The
 * phone validator parses against regionCode, which starts from the default locale and is replaced
 * through bindAccount. For the picture, a bottom sheet launches a gallery pick (request 1) or a
 * camera capture (request 2), and the host activity must forward its results to onActivityResult,
 * which decodes, stores and, outside account creation, uploads the image.
 */
package com.lornevan.android.ui.account.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.koushikdutta.async.future.FutureCallback;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.SlideUpDialog;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.ui.account.models.Country;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class ProfileEditor implements AccountDetailsCallback {

    /**
     * Tap target that opens the country picker; countryCodeView shows the dial code, first from
     * the locale and later from bindAccount.
     */
    private final View countryCodeTappable;
    final TextView countryCodeView;

    public final EditText phoneInput;
    public final TextInputLayout firstNameLayout;
    public final TextInputLayout lastNameLayout;
    public final TextInputLayout emailLayout;
    public final TextInputLayout zipLayout;

    final LinearLayout editPictureContainer;
    final ImageView profileImageView;
    public final TextView editImageView;

    /**
     * Set by the host after construction; the click handler and validators skip it while null, but
     * saveProfileImage calls it directly, so it must be set before any image result arrives.
     */
    public PhotoSheetListener photoListener;
    SlideUpDialog photoSheet;

    /**
     * Compact international form of the last valid phone number, such as "+16502530000"; null
     * whenever the current text fails validation.
     */
    public String formattedPhone;
    /**
     * Region used to parse the phone text; starts as the default locale's country and is replaced
     * by bindAccount.
     */
    String regionCode;
    /**
     * Each validator adds one when its flag turns true and subtracts one when it turns false, so
     * this stays between 0 and 5 as long as only the validators change it.
     */
    public int validCount;

    /**
     * Results of each field's latest validation; they start false, so each field's first passing
     * check increments validCount.
     */
    boolean firstNameValid;
    boolean lastNameValid;
    boolean emailValid;
    boolean phoneValid;
    boolean zipValid;

    private boolean imageChanged;

    /**
     * A color resource id, not a resolved color, handed to every validator setup below.
     */
    private final int tintColor;

    /**
     * Kept as a field so bindAccount can rerun the phone check after a region change.
     */
    private final TextInputLayout.Validator phoneValidator;

    public ProfileEditor(final Activity activity, final FragmentManager fragmentManager, final View contentView) {
        this(activity, fragmentManager, contentView, null);
    }

    public ProfileEditor(final Activity activity, final FragmentManager fragmentManager, final View contentView, final View.OnFocusChangeListener listener) {
        // Light gray inside CreateAccountActivity, transparent in every other activity.
        tintColor = activity instanceof CreateAccountActivity ? R.color.reserve_light_gray : android.R.color.transparent;

        phoneInput = (EditText) contentView.findViewById(R.id.phone_input);
        profileImageView = (ImageView) contentView.findViewById(R.id.profile_image_view);
        countryCodeView = (TextView) contentView.findViewById(R.id.country_code);
        countryCodeTappable = contentView.findViewById(R.id.country_code_tappable);
        emailLayout = (TextInputLayout) contentView.findViewById(R.id.email);
        firstNameLayout = (TextInputLayout) contentView.findViewById(R.id.first_name);
        lastNameLayout = (TextInputLayout) contentView.findViewById(R.id.last_name);
        zipLayout = (TextInputLayout) contentView.findViewById(R.id.zip);
        editPictureContainer = (LinearLayout) contentView.findViewById(R.id.edit_picture_container);
        editImageView = (TextView) contentView.findViewById(R.id.edit_image);


        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // A number typed without a leading plus is read as a national number of this region; one
        // typed with a plus carries its own country code.
        regionCode = Locale.getDefault().getCountry();
        // Shows the region's calling code with a plus, such as "+1" for "US"; libphonenumber
        // returns 0 for a region it does not know.
        countryCodeView.setText("+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode));

        editPictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Whether the sheet appears is left to the listener; with no listener the tap does
                // nothing.
                if (photoListener != null) photoListener.showPhotoSheet();
            }
        });

        countryCodeTappable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new picker fragment is created and shown on every tap.
                final CountryPickerDialogFragment countryPickerDialogFragment = new CountryPickerDialogFragment();
                countryPickerDialogFragment.show(fragmentManager, "country_picker_fragment");
            }
        });

        phoneValidator = new TextInputLayout.Validator() {
            @Override
            public boolean validate(String value) {
                // The old flag is kept so validCount changes only on a flip; valid to valid or
                // invalid to invalid leaves it unchanged.
                boolean prev = phoneValid;

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                try {
                    // Parses against whatever regionCode is at call time. bindAccount changes the
                    // region and reruns this validator on the current text.
                    final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(value, regionCode);

                    if (phoneUtil.isValidNumber(phoneNumber)) {
                        formattedPhone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        // Strips the separators from the international form, so "+1 650-253-0000"
                        // becomes "+16502530000".
                        formattedPhone = formattedPhone.replaceAll("-", "").replaceAll(" ", "");
                        phoneValid = true;
                    } else {
                        phoneValid = false;
                    }

                } catch (final NumberParseException ignored) {
                    // Text that cannot be parsed as a phone number at all counts as invalid
                    // instead of letting the exception escape.
                    phoneValid = false;
                }

                // Keeps formattedPhone from holding a number that no longer matches the field.
                if (!phoneValid) formattedPhone = null;

                if (prev != phoneValid) {
                    if (phoneValid) validCount++;
                    else validCount--;
                }

                // Every validator makes this same call, so the listener hears about each
                // validation, not only picture changes.
                if (photoListener != null) photoListener.onPhotoChanged();

                return phoneValid;
            }
        };
        // The phone field is a plain EditText, so its validator is attached through the static
        // helper, with the same tint and focus listener as the other fields.
        TextInputLayout.attachValidator(phoneInput, phoneValidator, tintColor, listener);

        emailLayout.setValidator(new TextInputLayout.Validator() {
            @Override
            public boolean validate(String value) {
                final boolean prev = emailValid;

                emailValid = Patterns.EMAIL_ADDRESS.matcher(value).matches();
                if (prev != emailValid) {
                    if (emailValid) validCount++;
                    else validCount--;
                }

                if (photoListener != null) photoListener.onPhotoChanged();

                return emailValid;
            }
        }, tintColor, listener);

        this.firstNameLayout.setValidator(new TextInputLayout.Validator() {
            @Override
            public boolean validate(String value) {
                boolean prev = firstNameValid;

                // Non-empty and made only of letters in any script, whitespace, periods,
                // apostrophes and hyphens: "Anne-Marie" and "O'Neil" pass, "J0hn" fails on the
                // digit.
                firstNameValid = value.length() > 0 && value.matches("^[\\p{L}\\s.'-]+$");

                if (prev != firstNameValid) {
                    if (firstNameValid) validCount++;
                    else validCount--;
                }

                if (photoListener != null) photoListener.onPhotoChanged();

                return firstNameValid;
            }
        }, tintColor, listener);

        this.lastNameLayout.setValidator(new TextInputLayout.Validator() {
            @Override
            public boolean validate(String value) {
                boolean prev = lastNameValid;

                // Same rule as the first name, tracked under its own flag.
                lastNameValid = value.length() > 0 && value.matches("^[\\p{L}\\s.'-]+$");

                if (prev != lastNameValid) {
                    if (lastNameValid) validCount++;
                    else validCount--;
                }

                if (photoListener != null) photoListener.onPhotoChanged();

                return lastNameValid;
            }
        }, tintColor, listener);

        zipLayout.setValidator(new TextInputLayout.Validator() {
            @Override
            public boolean validate(String value) {
                boolean prev = zipValid;

                // Any two or more characters pass, with no format check: "9" fails, "90" and "AB"
                // pass.
                zipValid = value.length() > 1;

                if (prev != zipValid) {
                    if (zipValid) validCount++;
                    else validCount--;
                }

                if (photoListener != null) photoListener.onPhotoChanged();

                return zipValid;
            }
        }, tintColor, listener);

        // The sheet is built once per editor and shown again on each request; its two rows start
        // the gallery and camera flows.
        final View sheetView = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_profile_image, null);
        photoSheet = new SlideUpDialog(activity);
        photoSheet.setContentView(sheetView);

        final LinearLayout galleryLayout = (LinearLayout) sheetView.findViewById(R.id.sms_layout);
        final LinearLayout cameraLayout = (LinearLayout) sheetView.findViewById(R.id.email_layout);

        //set gallery button
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");

                // If no installed app handles the intent, a toast says so and the sheet stays
                // open.
                if (pickPhoto.resolveActivity(activity.getPackageManager()) != null) {
                    photoSheet.dismiss();
                    // Request code 1 marks a gallery pick; onActivityResult checks for the same
                    // value.
                    activity.startActivityForResult(pickPhoto, 1);
                } else {
                    Toast.makeText(activity, R.string.account_gallery_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //set camera button
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePicture.resolveActivity(activity.getPackageManager()) != null) {
                    photoSheet.dismiss();
                    // Request code 2 marks a camera capture; with no output location given, the
                    // camera app returns a small bitmap in the result's extras.
                    activity.startActivityForResult(takePicture, 2);
                } else {
                    Toast.makeText(activity, R.string.account_camera_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void bindAccount(final Country country) {
        // The dial code is shown exactly as the Country holds it; unlike the constructor, no plus
        // sign is added here.
        countryCodeView.setText(country.dialCode);
        regionCode = country.code;
        // Reruns the phone check on the current text so phoneValid, formattedPhone and validCount
        // reflect the new region.
        phoneValidator.validate(phoneInput.getText().toString());
    }

    /**
     * Closes a stream if present and ignores a failing close, so the cleanup in the finally blocks
     * below cannot replace the decoding result.
     */
    private static void closeQuietly(final InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (final IOException ignored) {
        }
    }

    /**
     * Acts only on successful results for request codes 1 and 2; cancelled results and other codes
     * change nothing.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Camera
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            // The camera thumbnail is read from the "data" extra and used at its returned size,
            // with no downsampling.
            final Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            profileImageView.setImageBitmap(imageBitmap);
            saveProfileImage(activity, imageBitmap);

            // Gallery
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            final Uri imageUri = data.getData();
            Bitmap returnedImage;

            try {
                final BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                // The first pass reads only the image's width and height, without allocating its
                // pixels.
                sizeOptions.inJustDecodeBounds = true;

                // The first decode consumed its stream, so a second one is opened for the real
                // decode.
                final InputStream boundsStream = activity.getContentResolver().openInputStream(imageUri);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, sizeOptions);
                } finally {
                    closeQuietly(boundsStream);
                }

                int inSampleSize = 1;
                int photoWidth = sizeOptions.outWidth;
                int photoHeight = sizeOptions.outHeight;

                final int MAX_IMAGE_DIMENSION = 500;

                // Halves while both halves stay at least 500 pixels: a 3000x2000 image goes to
                // 1500x1000 (factor 2), then 750x500 (factor 4), and stops because 375 is under
                // 500, decoding at about 750x500.
                while (photoWidth / 2 >= MAX_IMAGE_DIMENSION && photoHeight / 2 >= MAX_IMAGE_DIMENSION) {
                    photoWidth /= 2;
                    photoHeight /= 2;
                    inSampleSize *= 2;
                }

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The factor is always a power of two, which BitmapFactory applies as given.
                options.inSampleSize = inSampleSize;

                final InputStream imageStream = activity.getContentResolver().openInputStream(imageUri);
                try {
                    returnedImage = BitmapFactory.decodeStream(imageStream, null, options);
                } finally {
                    closeQuietly(imageStream);
                }

            } catch (final FileNotFoundException ex) {
                // openInputStream throws FileNotFoundException when the URI cannot be opened; the
                // user sees a toast and nothing is saved.
                Toast.makeText(activity, activity.getResources().getString(R.string.error_saving_photo_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            // decodeStream returns null when the data is not a decodable image, handled the same
            // way as an unopenable URI.
            if (returnedImage == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_saving_photo_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            profileImageView.setImageBitmap(returnedImage);
            saveProfileImage(activity, returnedImage);
        }
    }

    /**
     * Shows the bitmap, marks the picture as changed and notifies photoListener before writing to
     * disk, so the view updates even if writing or uploading fails.
     */
    private void saveProfileImage(final Activity activity, final Bitmap bitmap) {
        profileImageView.setImageBitmap(bitmap);

        editImageView.setText(R.string.edit_profile_image);
        imageChanged = true;
        photoListener.onPhotoChanged();

        //save
        final File imageFile = new File(activity.getExternalFilesDir(null), "avatar.jpeg");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            // JPEG at quality 90; a write failure reports through onPhotoError and skips the
            // upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (final IOException ex) {
            onPhotoError();
            return;
        }

        // Inside CreateAccountActivity the picture is only stored locally; in any other activity
        // it is uploaded right away.
        if (!(activity instanceof CreateAccountActivity)) {
            AuthManager.getInstance().uploadAvatar(imageFile, new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(final Exception e, final JsonObject result) {
                    if (e != null) {
                        onPhotoError();
                    } else {
                        Analytics.with(activity).track("Upload_Photo", new Properties().putCategory("Account").putValue("label", "Success"));
                        // After a successful upload the account is fetched again; only when that
                        // succeeds is RESULT_OK set on the activity, and a fetch error is ignored.
                        AccountManager.getInstance().fetchAccount(false, new ApiCallback() {
                            @Override
                            public void onSuccess(Intent data) {
                                activity.setResult(Activity.RESULT_OK);
                            }

                            @Override
                            public void onError(int err, String msg) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Forwards failures from the file write and the upload callback to the listener, if one is
     * set.
     */
    void onPhotoError() {
        if (photoListener != null) photoListener.onPhotoFailed();
    }

    /**
     * Checks the five flags directly rather than validCount, so it is true only when every field's
     * last validation passed.
     */
    public boolean isFormValid() {
        return firstNameValid && lastNameValid && zipValid && emailValid && phoneValid;
    }

    /**
     * An inner class, so each instance belongs to one ProfileEditor and shows that editor's photo
     * sheet by default; subclasses supply the failure and change callbacks.
     */
    public abstract class PhotoSheetListener {
        public void showPhotoSheet() {
            photoSheet.show();
        }

        public abstract void onPhotoFailed();

        public abstract void onPhotoChanged();
    }

}
