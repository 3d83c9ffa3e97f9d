/*
 * Builds an ACTION_SEND intent addressed to the support mailbox. It holds either the given subject
 * or a default naming the user, plus a footer with the app version, the device model, the Android
 * release and the user's email. It launches the intent only when some app can handle it, and
 * otherwise shows a toast.
 */
package com.lornevan.android.shared.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.lornevan.android.session.AppPreferences;

/**
 * Class that handles the support email functionality
 */
public final class SupportEmail {

    /**
     * Opens an e-mail app with a prefilled support request.
     */
    public static void sendSupportEmail(final Activity activity, final String userName, final String userEmail, final String subject) {
        final String appVersion = AppPreferences.getInstance().versionName;
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the handlers to email clients.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        // A null subject falls back to a default built from userName.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : "Support is requested by " + userName);
        // Leading blank lines leave room for the user to type above the separator and diagnostic
        // footer.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n----------------------------------"
                + "\nApp Version: " + appVersion
                + "\nDevice Model: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid Version: " + Build.VERSION.RELEASE
                + "\nUser Email: " + userEmail);
        
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app can handle the intent.
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(emailIntent);
        } else {
            Toast.makeText(activity, "No E-Mail app found on your device.", Toast.LENGTH_SHORT).show();
        }
    }
}
