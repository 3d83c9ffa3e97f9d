/*
 * Groups the card number with spaces and decides when the number is complete. The inherited
 * SeparatorTextWatcher uses a ' ' separator, with positions chosen by isSeparatorAt and text
 * reduced to digits by formatText. After each user edit, while the expiry field is not visible,
 * afterTextChanged checks the digit count against the card type. A complete number is marked
 * valid, masked through showDetailFields, and focus moves to expiry. validCount, the icon and the
 * underline colours are kept in step.
 */
package com.lornevan.android.ui.account.payment;

import android.text.Editable;
import android.view.View;

final class CardNumberWatcher extends CardUtils.SeparatorTextWatcher {

    final CardEntryActivity activity;

    CardNumberWatcher(CardEntryActivity cardEntryActivity) {
        super(' ');
        activity = cardEntryActivity;
    }

    @Override
    public final boolean isSeparatorAt(String s, int i) {
        int cardType = CardUtils.getCardType(s);
        // Separator positions are digit indexes 3, 7 and 11 for the 16- and 14-digit types and 3
        // and 9 for AMEX. An unknown type gets no separators.
        return cardType == CardUtils.CardType.VISA || cardType == CardUtils.CardType.MASTERCARD || cardType == CardUtils.CardType.DISCOVER || cardType == CardUtils.CardType.JCB || cardType == CardUtils.CardType.DINERS ? i == 3 || i == 7 || i == 11 : cardType == CardUtils.CardType.AMEX && (i == 3 || i == 9);
    }

    @Override
    public final String formatText(String s) {
        return CardUtils.digitsOnly(s);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        // Skips the watcher's own formatting edits. Once expiry is visible the field holds
        // "...1234", which must not be judged as a number.
        if (!formatting && activity.expiryField.getVisibility() != View.VISIBLE) {
            // While fewer than 4 characters are typed, the brand can still change, so the icon and
            // CVC limit are refreshed on each edit.
            if (editable.length() < 4) {
                activity.buildItems();
            }
            boolean numberValid = activity.numberValid;
            String cardNumberDigits = CardUtils.digitsOnly(editable.toString());
            int cardType = CardUtils.getCardType(cardNumberDigits);
            // the number is complete once it has the full length for its card type
            boolean complete;
            // For example, 15 digits complete an AMEX number, 14 a Diners number and 16 the other
            // four types. An unknown type is never complete.
            if (cardType == CardUtils.CardType.VISA || cardType == CardUtils.CardType.MASTERCARD || cardType == CardUtils.CardType.DISCOVER || cardType == CardUtils.CardType.JCB) {
                complete = cardNumberDigits.length() == 16;
            } else if (cardType == CardUtils.CardType.AMEX) {
                complete = cardNumberDigits.length() == 15;
            } else if (cardType == CardUtils.CardType.DINERS) {
                complete = cardNumberDigits.length() == 14;
            } else {
                complete = false;
            }
            if (complete) {
                // The guard already excludes VISIBLE, so here expiry is GONE or INVISIBLE, and
                // only GONE sets the flag.
                if (activity.expiryField.getVisibility() == View.GONE) {
                    activity.numberValid = true;
                }
                activity.showDetailFields();
                activity.expiryField.requestFocus();
            }
            else
            {
                activity.numberValid = false;
            }
            // The earlier value is compared so that repeated edits with unchanged validity do not
            // count twice in validCount.
            if (numberValid != activity.numberValid) {
                if (activity.numberValid) {
                    activity.validCount++;
                } else {
                    activity.validCount--;
                }
                activity.buildItems();
            }
            activity.updateHeader();
        }
    }
}
