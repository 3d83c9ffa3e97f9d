/*
 * Closes the already-exists dialog when its go button is pressed, and records that tap under the
 * suspended accounts category.
 */
package com.lornevan.android.ui.account.suspension;

import com.lornevan.android.shared.popupdialogs.BaseCancelGoDialogFragment;

final class AlreadyExistsButtonHandler extends BaseCancelGoDialogFragment.ButtonHandler {
    final AlreadyExistsDialogFragment fragment;

    AlreadyExistsButtonHandler(AlreadyExistsDialogFragment fragment) {
        // The qualified super call supplies the enclosing fragment that the inner ButtonHandler
        // class requires.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public final void onGo() {
        fragment.dismiss();
        SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_number_already_exists_bo_back_tapped", "suspended_accounts");
    }
}
