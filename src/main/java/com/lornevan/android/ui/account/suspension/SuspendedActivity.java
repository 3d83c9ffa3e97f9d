/*
 * Shows a screen for a suspended account whose reason arrives as a Serializable intent extra. The
 * reason picks the background, button label, message, action bar visibility and analytics screen.
 * One lazily created click listener serves the button, the link and, for Fraud, the message text;
 * it dispatches first on view id, then on the reason. The button starts a follow-up screen or
 * contact support, and the link opens MessageDialog with a message whose "%@" placeholder
 * formatMessage fills from the account. MessageDialog reads suspensionReason and account from its
 * host, so it must be shown from this activity.
 */
package com.lornevan.android.ui.account.suspension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.lornevan.android.R;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.popupdialogs.BaseDialogFragment;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper.SuspensionReason;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class SuspendedActivity extends SuspendedBaseActivity {
    private static final String TAG = SuspendedActivity.class.getSimpleName();

    /**
     * Read from the intent in onCreate; every switch in this class and in MessageDialog branches
     * on it.
     */
    private SuspendedAccountHelper.SuspensionReason suspensionReason;
    /**
     * Created on the first showDialog call and reused after that.
     */
    private BaseDialogFragment dialogFragment;
    private DebouncedClickListener clickListener;
    private Account account;

    /**
     * Stores the reason under "suspendedState", the key onCreate reads back. With clearStack, the
     * flags make this activity the root of a new, cleared task, so back navigation cannot return
     * to earlier screens.
     */
    public static void start(Activity call, SuspendedAccountHelper.SuspensionReason state, boolean clearStack) {
        Intent intent = new Intent(call, SuspendedActivity.class);
        intent.putExtra("suspendedState", state);
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        call.startActivity(intent);
    }

    @Override
    protected final int getHomeIconResource() {
        return R.drawable.navbargoldclosebutton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suspended);

        // Must be read before the switch below and before any click, since both branch on this
        // value.
        suspensionReason = (SuspendedAccountHelper.SuspensionReason) getIntent().getSerializableExtra("suspendedState");

        ImageView background = (ImageView)findViewById(R.id.background_image);
        CircleImageView avatar = (CircleImageView)findViewById(R.id.profile_image_view);
        TextView link = (TextView)findViewById(R.id.suspended_link);
        TextView text = (TextView)findViewById(R.id.suspended_text);
        Button button = (Button)findViewById(R.id.suspended_button);
        // Both views get the same listener instance, which tells them apart by view id.
        link.setOnClickListener(getClickListener());
        button.setOnClickListener(getClickListener());

        // Also kept in the account field for formatMessage and the support calls. The avatar is
        // loaded only when account info exists.
        Account acct = getAccountInfo();
        account = acct;
        if (acct != null) {
            Image.loadIntoImageView(this, avatar, acct.profileImage, 112, R.drawable.profile_placeholder_suspended);
        }

        int bgResId;
        int buttonResId = -1;
        // Fraud and unmatched reasons keep this generic message, because their branches never
        // assign textMessage.
        String textMessage = AppConfig.accountProblemMessage;

        getSupportActionBar().setTitle("");

        switch (suspensionReason) {
            case InvalidPhone:
                buttonResId = R.string.suspended_phone_button;
                textMessage = AppConfig.invalidPhoneMessage;
                SuspensionAnalytics.trackScreen("suspended_account_phone_number_invalid");
                bgResId = R.drawable.suspended_bg_phone;
                getSupportActionBar().show();
                break;
            case InvalidEmail:
                buttonResId = R.string.contact_reserve;
                textMessage = AppConfig.invalidEmailMessage;
                SuspensionAnalytics.trackScreen("suspended_account_email_invalid");
                bgResId = R.drawable.suspended_bg_email;
                getSupportActionBar().hide();
                break;
            case InvalidPayment:
                buttonResId = R.string.add_payment_method;
                textMessage = AppConfig.invalidPaymentMessage;
                SuspensionAnalytics.trackScreen("suspended_account_payment_method_invalid");
                bgResId = R.drawable.suspended_bg_payment;
                getSupportActionBar().show();
                break;
            case Fraud:
                buttonResId = R.string.contact_reserve;
                // For fraud, the message text itself becomes clickable and acts like the button,
                // and the explanation link is hidden.
                text.setOnClickListener(getClickListener());
                link.setVisibility(View.GONE);
                SuspensionAnalytics.trackScreen("suspended_account_suspected_fraud");
                getSupportActionBar().hide();
                bgResId = R.drawable.suspended_bg_fraud;
                break;
            default:
                bgResId = R.drawable.suspended_bg_fraud;
                break;
        }
        button.setText(buttonResId);
        background.setImageResource(bgResId);
        text.setText(textMessage);
    }

    /**
     * Replaces every "%@" with the account's phone or email wrapped in <b> tags, to be rendered by
     * Html.fromHtml in MessageDialog. The phone is parsed using the device's default country as
     * region and printed in national format; if parsing fails, the stored raw number is used. With
     * no account, or any other reason, the placeholder becomes empty.
     */
    private String formatMessage(String message) {
        String replace = "";
        if (account != null) {
            switch (suspensionReason) {
                case InvalidPhone:
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    String outphone = null;
                    try {
                        outphone = phoneUtil.format(phoneUtil.parse(account.phone, Locale.getDefault().getCountry()), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        outphone = account.phone;
                    }
                    replace = String.format("<b>%s</b>", outphone);
                    break;
                // Falls through to default, which only breaks.
                case InvalidEmail:
                    replace = String.format("<b>%s</b>", account.email);
                default:
                    break;
            }
        }
        message = message.replace("%@", replace);
        return message;
    }


    @SuppressLint("ValidFragment")
    private void showDialog(final String html, final int messageResId) {
        // The first dialog instance is kept, so later taps show the same fragment with the
        // arguments it was first built with.
        if (dialogFragment == null) {
            dialogFragment = MessageDialog.newInstance(html, messageResId);
        }

        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The "what does this mean" dialog. Support 28 shows only fragments of a public static class
     * (Android re-creates them from their arguments), so the message travels as arguments.
     */
    public static class MessageDialog extends BaseDialogFragment {

        /**
         * The html and the resource id go into arguments, so a fragment that the system re-creates
         * can still read them.
         */
        static MessageDialog newInstance(String html, int messageResId) {
            MessageDialog dialog = new MessageDialog();
            Bundle arguments = new Bundle();
            arguments.putString("html", html);
            arguments.putInt("messageResId", messageResId);
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        protected final int getLayoutResId() {
            return R.layout.fragment_message_dialog_suspended;
        }

        @Override
        public final String getTitle() {

            return getString(R.string.were_sorry2);
        }

        @Override
        public final String getMessage() {
            // Null because the body comes from getFormattedMessage instead.
            return null;
        }

        @Override
        public final Spanned getFormattedMessage() {
            return Html.fromHtml(getArguments().getString("html"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            TextView submessage = (TextView) v.findViewById(R.id.submessage);
            // The resource string is parsed as HTML too.
            submessage.setText(Html.fromHtml(getResources().getString(getArguments().getInt("messageResId"))));
            // The cast assumes the host is a SuspendedActivity, and the same reference is captured
            // for the click handler below. Fraud has no case, so no modal screen is tracked for
            // it.
            final SuspendedActivity activity = (SuspendedActivity) getActivity();
            switch (activity.suspensionReason) {
                case InvalidPhone:
                    SuspensionAnalytics.trackScreen("suspended_account_phone_number_invalid_were_sorry_modal");
                    break;
                case InvalidEmail:
                    SuspensionAnalytics.trackScreen("suspended_account_email_invalid_were_sorry_modal");
                    break;
                case InvalidPayment:
                    SuspensionAnalytics.trackScreen("suspended_account_payment_method_invalid_were_sorry_modal");
                    break;
            }
            submessage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void onDebouncedClick(View v) {
                    // Tapping the sub-message opens contact support with the host's reason and
                    // account.
                    SuspendedAccountHelper.showContactSupportForAccount(activity.suspensionReason, activity, activity.account);
                }
            });
            return v;
        }
    }

    /**
     * Built once and cached, so every view wired in onCreate shares one instance.
     */
    private DebouncedClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new DebouncedClickListener() {
                @Override
                public final void onDebouncedClick(View v) {
                    switch (v.getId()) {
                        // The button and the fraud text share one action per reason. Phone opens
                        // the phone input screen, payment opens AddPaymentActivity, and email or
                        // fraud opens contact support; each then tracks an event.
                        case R.id.suspended_button:
                        case R.id.suspended_text:
                            switch (suspensionReason) {
                                case InvalidPhone:
                                    SuspendedPhoneInputActivity.start(SuspendedActivity.this);
                                    SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_add_mobile_phone_number_tapped", "suspended_accounts");
                                    break;
                                case InvalidEmail:
                                    SuspendedAccountHelper.showContactSupportForAccount(SuspensionReason.InvalidEmail, SuspendedActivity.this, account);
                                    SuspensionAnalytics.trackEvent("suspended_account_email_invalid_contact_reserve_button_tapped", "suspended_accounts");
                                    break;
                                case Fraud:
                                    SuspendedAccountHelper.showContactSupportForAccount(SuspensionReason.Fraud, SuspendedActivity.this, account);
                                    SuspensionAnalytics.trackEvent("suspended_account_suspected_fraud_contact_reserve_button_tapped", "suspended_accounts");
                                    break;
                                case InvalidPayment:
                                    AddPaymentActivity.startFromSuspension(SuspendedActivity.this);
                                    SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_add_payment_method_tapped", "suspended_accounts");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // The link opens the explanation dialog. Fraud has no case here because
                        // onCreate hides the link for it.
                        case R.id.suspended_link:
                            switch (suspensionReason) {
                                case InvalidPhone:
                                    SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_what_does_this_mean_button_tapped", "suspended_accounts");
                                    showDialog(formatMessage(AppConfig.invalidPhoneFormatMessage), R.string.suspended_modal_paragraph_other);
                                    break;
                                case InvalidEmail:
                                    SuspensionAnalytics.trackEvent("suspended_account_email_invalid_what_does_this_mean_button_tapped", "suspended_accounts");
                                    showDialog(formatMessage(AppConfig.invalidEmailFormatMessage), R.string.suspended_modal_paragraph_email);
                                    break;
                                case InvalidPayment:
                                    SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_what_does_this_mean_button_tapped", "suspended_accounts");
                                    showDialog(formatMessage(AppConfig.paymentMethodRequiredMessage), R.string.suspended_modal_paragraph_other);
                                    break;
                                default:
                                    break;
                            }
                    }
                }
            };
        }
        return clickListener;
    }
}
