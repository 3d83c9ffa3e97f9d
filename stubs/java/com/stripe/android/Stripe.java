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
                if (card.number == null || !card.number.matches("\\d{12,19}") || card.expMonth == null
                        || card.expMonth < 1 || card.expMonth > 12 || card.expYear == null) {
                    callback.onError(new IllegalArgumentException("Your card's details are invalid"));
                } else {
                    callback.onSuccess(new Token("tok_" + card.number + "_" + card.expMonth + "_" + card.expYear));
                }
            }
        });
    }
}
