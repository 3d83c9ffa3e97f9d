// Stand-in for Stripe's card tokenising (a billing service): the exception that the SDK throws for a bad key.
package com.stripe.exception;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
