// Stand-in for Stripe's card tokenising (a billing service): the card that is tokenised.
package com.stripe.android.model;

public class Card {

    final String number;
    final Integer expMonth;
    final Integer expYear;
    final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }
}
