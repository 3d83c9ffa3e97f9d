/*
 * Dialog about an invalid payment method or an invalid phone number, chosen by a payment flag in
 * its arguments. Its only visible button, relabelled "update now", opens SuspendedActivity for the
 * matching reason. A contact-support link passes the stored name and email along. Cancelling the
 * dialog while hosted by LoginActivity or AddPaymentActivity calls MainActivity.launchRequests.
 */
package com.lornevan.android.ui.account.suspension;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lornevan.android.R;
import com.lornevan.android.shared.popupdialogs.BaseCancelGoDialogFragment;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper.SuspensionReason;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;

public class SuspendedDuringRequestErrorDialogFragment extends BaseCancelGoDialogFragment {

    private String email;
    private String name;
    boolean isPaymentIssue;

    /**
     * Builds on the base class's message arguments and adds three keys, which readArguments reads
     * back.
     */
    public static SuspendedDuringRequestErrorDialogFragment newInstance(String message, String name, String email, boolean isPaymentIssue) {
        Bundle args = BaseCancelGoDialogFragment.createArguments(message);
        args.putString("name", name);
        args.putString("email", email);
        args.putBoolean("payment", isPaymentIssue);

        SuspendedDuringRequestErrorDialogFragment fragment = new SuspendedDuringRequestErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.dialog_fragment_create_acct_error;
    }

    @Override
    protected final void readArguments(Bundle args) {
        super.readArguments(args);
        email = args.getString("email");
        name = args.getString("name");
        isPaymentIssue = args.getBoolean("payment");
        // The matching modal screen is tracked as soon as the arguments are read.
        if (isPaymentIssue) {
            SuspensionAnalytics.trackScreen("suspended_account_payment_method_invalid_modal");
        } else {
            SuspensionAnalytics.trackScreen("suspended_account_phone_number_invalid_enter_valid_number_modal");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // INVISIBLE rather than GONE keeps the hidden button's space in the layout, and the cancel
        // button takes the "update now" role.
        goButton.setVisibility(View.INVISIBLE);
        ((Button) cancelButton).setText(R.string.update_now);
        v.findViewById(R.id.contact_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (isPaymentIssue) {
                    SuspendedAccountHelper.showContactSupport(SuspensionReason.InvalidPayment, getActivity(), name, email);
                } else {
                    SuspendedAccountHelper.showContactSupport(SuspensionReason.InvalidPhone, getActivity(), name, email);
                }
            }
        });
        return v;
    }

    /**
     * onGo is empty because the go button is hidden. onCancel handles "update now": it tracks the
     * tap and opens SuspendedActivity without clearing the back stack.
     */
    @Override
    protected final ButtonHandler createButtonHandler() {
        return new ButtonHandler() {
            @Override
            public final void onGo() {

            }

            @Override
            public final void onCancel() {
                super.onCancel();
                if (isPaymentIssue) {
                    SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_update_now_tapped", "suspended_accounts");
                    SuspendedActivity.start(getActivity(), SuspensionReason.InvalidPayment, false);
                } else {
                    SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_update_now_tapped", "suspended_accounts");
                    SuspendedActivity.start(getActivity(), SuspensionReason.InvalidPhone, false);
                }
            }
        };
    }

    /**
     * Runs when the dialog is cancelled. Only the two listed host activities go on to
     * MainActivity.launchRequests.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof LoginActivity || getActivity() instanceof AddPaymentActivity) {
            MainActivity.launchRequests(getActivity());
        }
    }
}
