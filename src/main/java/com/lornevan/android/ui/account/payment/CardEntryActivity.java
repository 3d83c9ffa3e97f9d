/*
 * Keeps the card-entry state and view references that the package's watchers and validators read
 * and update. When a field's check changes one of the four flags, the watcher adjusts validCount
 * and calls buildItems and updateHeader, which refresh the brand icon, the CVC length limit and
 * the underline colours. showDetailFields and hideDetailFields switch between editing the whole
 * number and showing it masked with the expiry and CVC fields visible. While the number is masked,
 * cardNumber holds the unmasked value.
 */
package com.lornevan.android.ui.account.payment;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lornevan.android.R;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.ui.mainactivity.DrawerActivity;

/**
 * Holds the card-entry state shared by AddPaymentActivity and its watchers: the full number, the
 * four valid flags and validCount.
 */
@SuppressLint("Registered")
public class CardEntryActivity
        extends DrawerActivity
{

    ImageView cardIcon;
    EditText expiryField;
    EditText cvcField;
    /**
     * The unmasked number while the field shows "...1234". It is set by showDetailFields, cleared
     * by hideDetailFields, and null while the whole number is being edited.
     */
    String cardNumber;
    /**
     * The number of the four flags that are true. Watchers change it by exactly one only when a
     * flag flips, so it stays between 0 and 4.
     */
    int validCount;
    ApiCallback callback;
    TextInputLayout numberLayout;
    View.OnFocusChangeListener focusListener;

    boolean numberValid;
    boolean expiryValid;
    boolean cvcValid;
    boolean monthValid;

    /**
     * Only logs an analytics event and changes no state.
     */
    final void onCardNumberFocused()
    {
        AnalyticsUtils.trackEvent("Card number field focused", "Add_Payment");
    }

    /**
     * Reads the saved number when one is held, otherwise the field's text, so the icon and CVC
     * limit follow the real card even while the field shows "...4242". The CVC limit is 4
     * characters for AMEX and 3 for any other type. Each call replaces all filters on cvcField.
     */
    void buildItems()
    {
        String fullCardNumber = cardNumber == null ? numberLayout.getValue() : cardNumber;
        int cardType = CardUtils.getCardType(fullCardNumber);
        cardIcon.setImageResource(CardUtils.getCardIcon(fullCardNumber));

        if (cardType == CardUtils.CardType.AMEX)
        {
            cvcField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }
        else
        {
            cvcField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }

    }

    /**
     * All three fields turn green only when every flag is true; a single false flag turns all
     * three red. CvcValidator returns this combined result as its own.
     */
    final boolean updateHeader()
    {
        boolean allValid = numberValid && cvcValid && monthValid && expiryValid;
        if (allValid)
        {
            TextInputLayout.tintView(numberLayout.getEditText(), R.color.reserve_underline_green);
            TextInputLayout.tintView(expiryField, R.color.reserve_underline_green);
            TextInputLayout.tintView(cvcField, R.color.reserve_underline_green);
        }
        else
        {
            TextInputLayout.tintView(numberLayout.getEditText(), R.color.reserve_underline_red);
            TextInputLayout.tintView(expiryField, R.color.reserve_underline_red);
            TextInputLayout.tintView(cvcField, R.color.reserve_underline_red);
        }
        return allValid;
    }

    final void showDetailFields()
    {
        expiryField.setVisibility(View.VISIBLE);
        cvcField.setVisibility(View.VISIBLE);

        // A value longer than 4 characters that is not already masked is taken as the full number
        // and saved before masking, e.g. "4242424242424242" shows as "...4242". A masked or shorter
        // value is not saved, so the saved number is shown again.
        if (numberLayout.getValue().length() > 4 && !numberLayout.getValue().startsWith("..."))
        {
            cardNumber = numberLayout.getValue();
            numberLayout.setValue("..." + cardNumber.substring(cardNumber.length() - 4));
        }
        else if (cardNumber != null)
        {
            if (cardNumber.length() > 4)
            {
                numberLayout.setValue("..." + cardNumber.substring(cardNumber.length() - 4));
            }
            else
            {
                // Reached only for a saved number of at most 4 characters, which is shown as it is
                // because there is nothing to mask.
                numberLayout.setValue(cardNumber);
            }
        }

    }

    /**
     * The saved number must go back into the field before cardNumber is cleared. Clearing it means
     * the next showDetailFields saves whatever is typed then, not an older number.
     */
    final void hideDetailFields()
    {
        if (cardNumber != null)
        {
            numberLayout.setValue(cardNumber.substring(0, cardNumber.length()));
        }
        cardNumber = null;

        cvcField.setVisibility(View.GONE);
        expiryField.setVisibility(View.GONE);
    }

}
