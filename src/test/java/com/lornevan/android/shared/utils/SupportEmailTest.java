/*
 * Checks the support mail that SupportEmail.sendSupportEmail builds, under Robolectric. When a
 * mail app is registered in the shadow package manager, the started intent is an ACTION_SEND of
 * type message/rfc822 addressed to the support address. Its subject names the user unless a
 * subject is passed, and its body carries the app version and Android version lines and ends with
 * the user's email. When no mail app is registered, nothing is started and a toast is shown.
 * installMailApp has to run before a send for the intent to reach the started-activity queue.
 */
package com.lornevan.android.shared.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.lornevan.android.session.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportEmailTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity
     * and its own started-activity queue.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theMailGoesToSupportWithTheUserAndDeviceDetails() {
        // Registered before the send. The second test shows that without this registration no
        // intent is started.
        installMailApp();
        // A null subject makes the method use its default subject, "Support is requested by" plus
        // the name, which is asserted below.
        SupportEmail.sendSupportEmail(activity, "Jane Doe", "jane@example.com", null);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support is requested by Jane Doe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The newlines on both sides make the version a line of its own, not part of a longer
        // line. The message argument prints the whole body when the check fails.
        assertTrue(body, body.contains("\nApp Version: " + AppPreferences.getInstance().versionName + "\n"));
        assertTrue(body, body.contains("\nAndroid Version: "));
        // endsWith fixes the user email as the last line of the body, with no trailing newline.
        assertTrue(body, body.endsWith("\nUser Email: jane@example.com"));
    }

    @Test
    public void aGivenSubjectIsKeptAndNoMailAppMeansAToast() {
        // First call with no mail app registered: no activity is started, so the toast text is
        // checked instead.
        SupportEmail.sendSupportEmail(activity, "Jane Doe", "jane@example.com", "Account suspended");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No E-Mail app found on your device.", ShadowToast.getTextOfLatestToast());

        // Registering the app partway through the same test lets the second call start the mail.
        // This shows the given subject is passed through unchanged.
        installMailApp();
        SupportEmail.sendSupportEmail(activity, "Jane Doe", "jane@example.com", "Account suspended");
        assertEquals("Account suspended", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Registers one compose activity for ACTION_SEND with type message/rfc822 on this activity's
     * shadow package manager, so that intent resolves to a handler.
     */
    private void installMailApp() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
    }
}
