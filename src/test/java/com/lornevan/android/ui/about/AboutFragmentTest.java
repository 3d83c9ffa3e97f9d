/*
 * Opens MainActivity directly on its help page through the hostActivity extra 6 and checks the
 * help list. The list has eight rows, and the first row is the version label joined to the app's
 * version name. Row 4 starts a support mail, and row 6 starts WebViewActivity with the terms title
 * and a tracking name. A mail app is registered on the application's package manager before the
 * activity is built, so the mail intent can resolve. Intents that MainActivity starts on its own
 * are drained first, so each later getNextStartedActivity returns the intent from that tap.
 */
package com.lornevan.android.ui.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Help & FAQ page (MainActivity page 6): its rows and what each tap opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void helpRowsOpenTheFaqPagesAndMailSupport() {
        // Registered before MainActivity exists, on the application's package manager, so the mail
        // row finds a handler.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);

        Intent help = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("hostActivity", 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, help).setup().get();
        // Runs the work posted to the main looper so the page, its list and any start-up launches
        // are in place before draining.
        ShadowLooper.idleMainLooper();
        // The loop body is empty because getNextStartedActivity both returns and removes the head
        // of the queue.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // skip what the main screen starts by itself (e.g. the resync)
        }
        ListView list = (ListView) main.findViewById(R.id.about_list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.version) + " " + AppPreferences.getInstance().versionName,
                list.getAdapter().getItem(0));

        // Position and id 4 go through the list's item-click listener the way a tap on the fifth
        // row would.
        list.performItemClick(null, 4, 4);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Row 6 is the terms row. Its intent carries the page title and the tracking name asserted
        // below.
        list.performItemClick(null, 6, 6);
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(main.getString(R.string.terms_of_use), terms.getStringExtra("title"));
        assertEquals("About - Terms of Use", terms.getStringExtra("trackingName"));
    }
}
