package com.lornevan.android.shared.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;

/**
 * Holds server urls and app-wide message texts
 */
public final class AppConfig {

    /**
     * This is read once, when the class loads. ReserveApplication.getContext() must already be
     * available before AppConfig is first touched.
     */
    public static final String serverUrl = ReserveApplication.getContext().getResources()
            .getString(R.string.server);

    /**
     * Example: a server string "S" gives "S/oauth2/token".
     */
    public static final String tokenUrl = serverUrl + "/oauth2/token";

    /**
     * Mutable and shared across the app. It starts empty.
     */
    public static String accessToken = "";


    public static float rating = 0.0f;
    public static int retryCount = 0;
    public static int maxRetries = 0;

    public static String shareFriendsMessage = "Give friends $10 toward their first Pay With Tablora experience and get $10 when they dine.";
    /**
     * "%@" is not a Java format specifier, so String.format on this text throws. Callers have to
     * replace it as plain text.
     */
    public static String shareCodeMessage = "Try Tablora for restaurant reservations & payment. Use my code for $10 off your first meal: %@ tablora.example";
    public static String shareSubject = "I'm giving you $10 on Tablora";

    public static String accountProblemMessage = "There is a problem with your account. Please contact support@tablora.example to continue using Tablora.";

    public static String invalidPaymentMessage = "It looks like your default payment method is no longer valid.\nLet\u2019s get that fixed.";
    public static String invalidPhoneMessage = "It looks like your mobile phone number may not be valid.\nLet\u2019s get that fixed.";
    public static String invalidEmailMessage = "It looks like your email address may be invalid. Please contact Tablora to update your email address.";

    public static String paymentMethodRequiredMessage = "It appears your default payment method is no longer valid. Having a valid payment method on file is required to book at some restaurants. Please add a valid credit or debit card to your account.";
    /**
     * The "%@" here must also be replaced as plain text, not through String.format.
     */
    public static String invalidPhoneFormatMessage = "It appears your mobile phone number %@ may be invalid. Please enter a valid mobile phone number to continue using the Tablora app.";
    public static String invalidEmailFormatMessage = "It appears your email address on file %@ may be invalid, and we are unable to send you important updates about your reservations. A valid email address is required to use Tablora.";


    // widget booking url format
    public static String widgetUrlFormat = "https://widgets.tablora.example/?restaurantId=%1s/#/reservations/%2s";

    /**
     * gets a str for object key from our object if it exists otherwise returns our default value
     * @return object str value or default
     */
    public static String getStringOrDefault(final String def, final JsonElement root, final String key) {
        // exit if no object key and null check
        if (root != null && ((JsonObject) root).has(key)) {
            // Returns def when root is null, the key is absent, the value is a JsonNull, or its string
            // is empty. The cast requires root to be a JsonObject.
            final JsonElement value = ((JsonObject) root).get(key);
            if (!(value instanceof JsonNull)) {
                final String string = value.getAsString();
                return !TextUtils.isEmpty(string) ? string : def;
            }
        }
        return def;
    }
}
