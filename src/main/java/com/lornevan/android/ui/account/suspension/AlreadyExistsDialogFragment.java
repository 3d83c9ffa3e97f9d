/*
 * Error dialog shown when a submitted phone number is rejected. It hides the go button and offers
 * a contact-support link that emails support about an invalid phone, using the owning activity's
 * account.
 */
package com.lornevan.android.ui.account.suspension;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornevan.android.R;
import com.lornevan.android.shared.popupdialogs.BaseCancelGoDialogFragment;

public class AlreadyExistsDialogFragment extends BaseCancelGoDialogFragment {
    SuspendedPhoneInputActivity activity;

    /**
     * Used when the framework recreates the fragment; the activity is then filled in from
     * getActivity in onCreateView.
     */
    public AlreadyExistsDialogFragment() {
    }

    AlreadyExistsDialogFragment(SuspendedPhoneInputActivity suspendedPhoneInputActivity) {
        this.activity = suspendedPhoneInputActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (SuspendedPhoneInputActivity) getActivity();
        }
        final View dialogView = super.onCreateView(inflater, container, savedInstanceState);
        // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it.
        goButton.setVisibility(View.INVISIBLE);
        dialogView.findViewById(R.id.contact_support).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // getAccountInfo may refresh the booking repository on first use. With a
                        // null account, an empty name and email are sent.
                        SuspendedAccountHelper.showContactSupportForAccount(
                                SuspendedAccountHelper.SuspensionReason.InvalidPhone, activity, activity.getAccountInfo());
                    }
                }
        );
        return dialogView;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.dialog_fragment_create_acct_error;
    }

    @Override
    protected final BaseCancelGoDialogFragment.ButtonHandler createButtonHandler() {
        return new AlreadyExistsButtonHandler(this);
    }
}
