/*
 * Turns server suspension data into a SuspensionReason and routes the user to the matching support
 * path. parseSuspensionReason reduces a response's list of suspension keys to the highest-priority
 * reason. The other methods branch on that reason to open SuspendedActivity, show an in-place
 * dialog, or build a support email through SupportEmail with a reason-specific message and
 * analytics event.
 */
package com.lornevan.android.ui.account.suspension;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevan.android.R;
import com.lornevan.android.shared.utils.SupportEmail;
import com.lornevan.android.ui.account.models.Account;

public final class SuspendedAccountHelper {

    /**
     * Returns true only for InvalidEmail or Fraud, after opening SuspendedActivity and finishing
     * the caller. Any other reason, or a null account or suspension, returns false and leaves the
     * caller running.
     */
    public static boolean handleFraudOrEmailSupport(Activity callingActivity, Account account) {
        if (account != null && account.suspension != null) {
            switch (account.suspension) {
                case InvalidEmail:
                case Fraud:
                    SuspensionAnalytics.trackEvent("suspended_account_suspected_fraud_contact_support_link_tapped", "suspended_accounts");
                    SuspendedActivity.start(callingActivity, account.suspension, true);
                    callingActivity.finish();
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns null when not suspended, when the body is null, or when no listed key is known.
     */
    public static SuspensionReason parseSuspensionReason(boolean isSuspended, JsonObject responseBody) {
        if (!isSuspended || responseBody == null) {
            return null;
        }
        SuspensionReason suspendedResponse = null;
        // Each element of the suspended array is read as a string key; unknown keys are skipped
        // because fromKey returns null for them.
        JsonArray suspensions = responseBody.getAsJsonArray("suspended");
        if (suspensions != null) {
            for (int i = 0; i < suspensions.size(); i++) {
                SuspensionReason suspension = SuspensionReason.fromKey(suspensions.get(i).getAsString());
                // Keeps the lowest sortOrder seen: for keys invalid_phone then suspected_fraud,
                // InvalidPhone (4) is replaced by Fraud (1). Equal orders keep the first one,
                // since the comparison is strict.
                if (suspension != null && (suspendedResponse == null || suspendedResponse.sortOrder > suspension.sortOrder)) {
                    suspendedResponse = suspension;
                }
            }
        }
        return suspendedResponse;
    }

    public static void showContactSupportForAccount(SuspensionReason reason, Activity activity, Account account) {
        final String fullName, email;
        // A null account still sends the email, with an empty name and address.
        if (account == null) {
            fullName = "";
            email = "";
        } else {
            fullName = account.getFullName();
            email = account.email;
        }
        showContactSupport(reason, activity, fullName, email);
    }

    public static void showContactSupport(SuspensionReason reason, Activity activity, String fullName, String email) {
        final int messageKey;
        // reason must not be null, since a switch on a null enum throws NullPointerException. The
        // event name also depends on whether the caller is a SuspendedActivity.
        switch (reason) {
            case InvalidEmail:
                messageKey = R.string.suspended_contact_support_email;
                if (activity instanceof SuspendedActivity) {
                    SuspensionAnalytics.trackEvent("suspended_account_email_invalid_contact_reserve_button_tapped", "suspended_accounts");
                } else {
                    SuspensionAnalytics.trackEvent("suspended_account_email_invalid_" +
                        "contact_support_link_tapped", "suspended_accounts");
                }
                break;
            case InvalidPayment:
                messageKey = R.string.suspended_contact_support_payment;
                if (activity instanceof SuspendedActivity) {
                    SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_" +
                        "were_sorry_modal_contact_support_link_tapped", "suspended_accounts");
                } else {
                    SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_" +
                            "contact_support_link_tapped", "suspended_accounts");
                }
                break;
            case InvalidPhone:
                messageKey = R.string.suspended_contact_support_phone;
                if (activity instanceof SuspendedActivity) {
                    SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_" +
                        "were_sorry_modal_contact_support_link_tapped", "suspended_accounts");
                } else {
                    SuspensionAnalytics.trackEvent("suspended_account_phone_number_" +
                        "invalid_number_already_exists_contact_support_link_tapped", "suspended_accounts");
                }
                break;
            // Fraud lands here, as would any reason not listed above.
            default:
                messageKey = R.string.suspended_contact_support_fraud;
                SuspensionAnalytics.trackEvent("suspended_account_suspected_fraud_contact_reserve_button_tapped", "suspended_accounts");
        }
        // The full name is the format argument of the chosen message string.
        String message = activity.getString(messageKey, fullName);
        SupportEmail.sendSupportEmail(activity, fullName, email, message);
    }

    /**
     * account must be non-null. Phone and payment suspensions show a dialog over the current
     * screen, and every other reason opens SuspendedActivity.
     */
    public static void showSuspensionDialog(Activity activity, FragmentManager fm, Account account) {
        if (account.suspension == SuspensionReason.InvalidPhone) {
            final String message = activity.getString(R.string.suspened_request_phone_message);
            SuspendedDuringRequestErrorDialogFragment suspensionDialog = SuspendedDuringRequestErrorDialogFragment
                    .newInstance(message, account.getFullName(), account.email, false);
            suspensionDialog.show(fm, "dialog");
        } else if (account.suspension == SuspensionReason.InvalidPayment) {
            final String message = activity.getString(R.string.suspened_request_payment_message);
            SuspendedDuringRequestErrorDialogFragment suspensionDialog = SuspendedDuringRequestErrorDialogFragment
                    .newInstance(message, account.getFullName(), account.email, true);
            suspensionDialog.show(fm, "dialog");
        } else {
            SuspendedActivity.start(activity, account.suspension, true);
        }
    }

    /**
     * Declared order matches sortOrder, so Fraud wins over every other reason.
     */
    public enum SuspensionReason {
        Fraud("suspected_fraud", 1),
        InvalidEmail("invalid_email", 2),
        InvalidPayment("invalid_payment", 3),
        InvalidPhone("invalid_phone", 4);
        /**
         * The order in which the reasons are chosen if there are multiple options.  Lower numbers have higher priority.
         */
        final int sortOrder;

        /**
         * Matched by fromKey against the strings in the response's suspended array.
         */
        final String reasonKey;

        private SuspensionReason(String reasonKey, int sortOrder) {
            this.reasonKey = reasonKey;
            this.sortOrder = sortOrder;
        }

        /**
         * Linear search over values. An unmatched or null key returns null, since equals(null) is
         * false.
         */
        public static SuspensionReason fromKey(String key) {
            for (SuspensionReason statusEnum : SuspensionReason.values()) {
                if (statusEnum.reasonKey.equals(key)) {
                    return statusEnum;
                }
            }
            return null;
        }
    }
}
