/*
 * Checks the CVC length against the type of the saved full number: exactly 4 characters for AMEX
 * and exactly 3 otherwise. It flips cvcValid, moves validCount by one on a change, and returns
 * updateHeader's result. That result is true only when all four fields are valid, not the CVC
 * alone.
 */
package com.lornevan.android.ui.account.payment;

import com.lornevan.android.shared.customviews.TextInputLayout;

final class CvcValidator extends TextInputLayout.Validator {

    final CardEntryActivity activity;

    CvcValidator(CardEntryActivity cardEntryActivity) {
        super();
        activity = cardEntryActivity;
    }

    @Override
    public final boolean validate(String s) {
        boolean flag = activity.cvcValid;
        String s1 = CardUtils.digitsOnly(activity.cardNumber);
        int cardtype = CardUtils.getCardType(s1);
        activity.cvcValid = cardtype == CardUtils.CardType.AMEX && s.length() == 4 || s.length() == 3 && cardtype != CardUtils.CardType.AMEX;

        if (flag != activity.cvcValid) {
            if (activity.cvcValid) {
                activity.validCount++;
            } else {
                activity.validCount--;
            }
            activity.buildItems();
        }
        return activity.updateHeader();
    }

}
