// Stand-in for Stripe's card tokenising (a billing service): makes a token from the card it is given,
// without a network. The token id carries the card number and expiry, which the stand-in backend reads.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

public class Stripe {

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.isEmpty() || publishableKey.startsWith("sk_")) {
            throw new AuthenticationException("Invalid publishable key");
        }
    }

    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (card.getNumber() == null || !card.getNumber().matches("\\d{12,19}") || card.getExpMonth() == null
                        || card.getExpMonth() < 1 || card.getExpMonth() > 12 || card.getExpYear() == null) {
                    callback.onError(new IllegalArgumentException("Your card's details are invalid"));
                } else if (!passesLuhn(card.getNumber())) {
                    // Stripe refuses a number whose check digit is wrong.
                    callback.onError(new IllegalArgumentException("Your card number is incorrect."));
                } else {
                    callback.onSuccess(new Token("tok_" + card.getNumber() + "_" + card.getExpMonth() + "_" + card.getExpYear()));
                }
            }
        });
    }

    /** The Luhn check digit test every card number passes. */
    static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
