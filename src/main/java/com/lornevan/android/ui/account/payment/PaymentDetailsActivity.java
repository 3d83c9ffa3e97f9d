/*
 * Shows one stored payment method and lets the user delete it or make it the default. onCreate
 * takes the card id from the "listChoice" extra and loads the PaymentMethod from the booking
 * repository, wrapping it in a PaymentCard. A missing extra or record sends the user home. The
 * screen then shows brand, masked number, expiry and holder name. The buttons open confirmation
 * dialogs whose listeners send requests and report through deleteCallback or setDefaultCallback.
 * Both successes set RESULT_OK, which makes PaymentListActivity reload its cards.
 */
package com.lornevan.android.ui.account.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.model.PaymentMethod;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.account.models.PaymentCard;
import com.lornevan.android.ui.mainactivity.DrawerActivity;

import io.realm.RealmObject;

public class PaymentDetailsActivity extends DrawerActivity {

    /**
     * DeleteCardListener and SetDefaultCardListener read the card id from here. It is non-null
     * once onCreate gets past its checks.
     */
    PaymentCard paymentMethod;
    /**
     * Starts as the card's stored flag and turns true when set-default succeeds. A later delete
     * tap then shows the cannot-delete alert instead of the confirmation.
     */
    private boolean isDefault;
    private TextView defaultLabel;
    ProgressWheel progressWheel4;
    private Button setDefaultButton;
    /**
     * Both callbacks are assigned at the end of onCreate. The dialog listeners read them only when
     * a button is pressed, after onCreate has returned.
     */
    ApiCallback deleteCallback;
    ApiCallback setDefaultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra, no layout is set and the rest of the setup is skipped.
        if (!intent.hasExtra("listChoice")) {
            goToHome();
        } else {
            setContentView(R.layout.activity_payment_details);
            AnalyticsUtils.trackScreen("account_section_payment_method_details");

            int paymentMethodId = intent.getIntExtra("listChoice", -1);
            RealmObject storedPaymentMethod = getBookingRepository().findById(PaymentMethod.class,
                    paymentMethodId);
            paymentMethod = storedPaymentMethod == null ? null
                    : new PaymentCard((PaymentMethod) storedPaymentMethod);
            // The return is needed because every later step reads paymentMethod.
            if (paymentMethod == null) {
                goToHome();
                return;
            }
            isDefault = paymentMethod.isDefault;
            TextView cardType = ((TextView) findViewById(R.id.card_type));
            cardType.setCompoundDrawablesWithIntrinsicBounds(paymentMethod.getBrandIconRes(), 0, 0, 0);
            cardType.setText(paymentMethod.brand);
            ((TextView) findViewById(R.id.card_number)).setText(CardUtils.getMaskedNumber(paymentMethod));
            ((TextView) findViewById(R.id.card_expiration)).setText(getString(R.string.exp_formatted,
                    paymentMethod.expiryYear, paymentMethod.expiryMonth));

            // only show zip code if it is present
            if (!TextUtils.isEmpty(paymentMethod.holderName)) {
                ((TextView) findViewById(R.id.card_zip)).setText(paymentMethod.holderName);
            } else {
                findViewById(R.id.zip_layout).setVisibility(View.GONE);
            }

            // Kept in a field because DeleteCardListener and SetDefaultCardListener pass it to
            // showProgress.
            progressWheel4 = (ProgressWheel) findViewById(R.id.progress_wheel);
            Button deletePaymentButton = (Button) findViewById(R.id.delete_payment);
            setDefaultButton = (Button) findViewById(R.id.set_default);
            //code for delete payment button
            deletePaymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // prevent rapid clicking
                    if (!isRapidClick()) {
                        AnalyticsUtils.trackEvent("payment_method_delete_payment_method_tapped", "payment");
                        // The default card cannot be deleted from here, so only an OK alert
                        // appears. Any other card gets a confirmation where "yes" sends the delete
                        // and "nevermind" does nothing.
                        if (isDefault) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentDetailsActivity.this);
                            builder.setTitle(PaymentDetailsActivity.this.getResources().getString(R.string.alertTitle))
                                    .setMessage(PaymentDetailsActivity.this.getResources().getString(R.string.payment_delete_default_message))
                                    .setCancelable(true)
                                    .setPositiveButton(PaymentDetailsActivity.this.getResources().getString(R.string.ok),
                                            new DefaultCardOkListener(PaymentDetailsActivity.this));
                            AlertDialog confirmDialog = builder.create();
                            confirmDialog.show();

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentDetailsActivity.this);
                            builder.setTitle(PaymentDetailsActivity.this.getResources().getString(R.string.delete_payment_method))
                                    .setMessage(PaymentDetailsActivity.this.getResources().getString(R.string.delete_payment_message))
                                    .setCancelable(true)
                                    .setPositiveButton(PaymentDetailsActivity.this.getResources().getString(R.string.yes),
                                            new DeleteCardListener(PaymentDetailsActivity.this))
                                    .setNegativeButton(PaymentDetailsActivity.this.getResources().getString(R.string.nevermind),
                                            new DeleteCancelListener(PaymentDetailsActivity.this));
                            AlertDialog confirmDialog = builder.create();
                            confirmDialog.show();
                        }
                    }
                }
            });

            defaultLabel = (TextView) findViewById(R.id.card_default);
            // For the default card the set-default button is hidden and gets no click listener.
            if (paymentMethod.isDefault) {
                defaultLabel.setText(R.string.yes);
                setDefaultButton.setVisibility(View.GONE);
            } else {
                defaultLabel.setText(R.string.no);
                //code for set default payment button
                setDefaultButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // prevent rapid clicking
                        if (!isRapidClick()) {
                            AnalyticsUtils.trackEvent("payment_method_set_as_default_payment_method_tapped", "payment");
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentDetailsActivity.this);

                            builder.setTitle(PaymentDetailsActivity.this.getResources().getString(R.string.default_payment_method))
                                    .setMessage(R.string.default_payment_message)
                                    .setCancelable(true)
                                    .setPositiveButton(PaymentDetailsActivity.this.getResources().getString(R.string.yes),
                                            new SetDefaultCardListener(PaymentDetailsActivity.this))
                                    .setNegativeButton(PaymentDetailsActivity.this.getResources().getString(R.string.nevermind),
                                            new SetDefaultCancelListener(PaymentDetailsActivity.this));
                            AlertDialog confirmDialog = builder.create();
                            confirmDialog.show();
                        }
                    }
                });
            }

            // On success the screen closes with RESULT_OK, so the list reloads without the deleted
            // card. An error shows the server's code and message in a dialog.
            deleteCallback = new ApiCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    setResult(RESULT_OK);
                    PaymentDetailsActivity.this.finish();
                }

                @Override
                public void onError(int errorCode, String message) {
                    showErrorDialog(errorCode, message);
                }
            };

            // Updates the screen in place instead of closing it. The label reads Yes, the button
            // is hidden, isDefault blocks deletion from now on, and the progress wheel from
            // SetDefaultCardListener is hidden. RESULT_OK makes the list reload when the user goes
            // back.
            setDefaultCallback = new ApiCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    defaultLabel.setText(R.string.yes);
                    setResult(RESULT_OK);
                    isDefault = true;
                    hideProgress();
                    setDefaultButton.setVisibility(View.GONE);
                }

                @Override
                public void onError(int errorCode, String message) {
                    showErrorDialog(errorCode, message);
                }
            };
        }
    }

}
