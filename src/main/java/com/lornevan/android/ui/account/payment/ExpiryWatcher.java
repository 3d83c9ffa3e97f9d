/*
 * Formats the expiry field as month/year with '/' and tracks monthValid and expiryValid.
 * onTextChanged records where the user's first separator sits, and isSeparatorAt uses that
 * position, or infers one from the month digits when none has been typed. afterTextChanged turns
 * every non-digit run into '/' and runs the inherited formatting. It then updates both flags and
 * validCount, and moves focus to CVC once a full date is entered.
 */
package com.lornevan.android.ui.account.payment;

import android.text.Editable;

final class ExpiryWatcher extends CardUtils.SeparatorTextWatcher {

    private int separatorIndex;
    final CardEntryActivity activity;

    ExpiryWatcher(CardEntryActivity cardEntryActivity) {
        super('/');
        activity = cardEntryActivity;
        separatorIndex = -1;
    }

    @Override
    public final boolean isSeparatorAt(String s, int i) {
        if (separatorIndex == -1) {
            // "12" takes the separator after index 1, and "3" is already a whole month. "1" or "0"
            // waits, because more digits can follow.
            if (s.matches("^(0[1-9]|10|11|12).*") && i == 1)
                return true;
            if ((s.matches("^[2-9].*") && i == 0)) {
                return true;
            }
        }
        else if (i == separatorIndex - 1) {
            return true;
        }
        return false;
    }

    @Override
    public final String formatText(String s) {
        return s.replaceAll("[^0-9]+", "");
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        super.onTextChanged(charsequence, i, j, k);
        if (!formatting) {
            // Each non-digit run becomes one '/', so "4 - 27" reads as "4/27" and records index 1.
            // With no non-digit, the value is -1.
            separatorIndex = String.valueOf(charsequence).replaceAll("[^0-9]+", String.valueOf(separator)).indexOf(separator);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (formatting)
            return;
        formatting = true;
        String s = editable.toString().replaceAll("[^0-9]+", String.valueOf(separator));
        editable.replace(0, editable.length(), s);
        formatting = false;
        super.afterTextChanged(editable);
        if (separatorDeleted) {
            separatorIndex = -1;
        }
        boolean flag = activity.monthValid;
        activity.monthValid = separatorIndex > 0;
        if (flag != activity.monthValid) {
            if (activity.monthValid) {
                activity.validCount++;
            } else {
                activity.validCount--;
            }
            activity.buildItems();
        }
        boolean flag2 = activity.expiryValid;
        // Matches a month from 1 to 12, with an optional leading zero, and a two-digit year.
        // "4/27" and "04/27" pass, while "13/27" and "4/2027" fail.
        if (editable.toString().matches("^(0?(1|2|3|4|5|6|7|8|9)|10|11|12)/\\d\\d$"))
        {
            activity.cvcField.requestFocus();
            activity.expiryValid = true;
        }
        else
        {
            activity.expiryValid = false;
        }
        if (flag2 != activity.expiryValid) {
            if (activity.expiryValid) {
                activity.validCount++;
            } else {
                activity.validCount--;
            }
            activity.buildItems();
        }
        activity.updateHeader();
        formatting = false;
    }
}
