/*
 * Builds MetroIntroActivity with a metroID, notification=true and usingService=false. The first
 * test stores a Route with id 41 and an info address in Realm and checks the loaded page and the
 * result Continue returns. The second uses an id with no stored route and checks the redirect to
 * MainActivity.
 */
package com.lornevan.android.ui.metros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lornevan.android.R;
import com.lornevan.android.model.Route;
import com.lornevan.android.ui.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/**
 * Choosing a metro that has an intro page: the page of the stored metro is shown, and Continue
 * hands the metro back to the venue list; an unknown metro goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class MetroIntroActivityTest {
    /**
     * Used both in the stored route's JSON and in the assertion on the loaded page.
     */
    private static final String INFO = "http://127.0.0.1:1337/metros/41/info";

    private static MetroIntroActivity open(int metroId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MetroIntroActivity.class)
                .putExtra("metroID", metroId).putExtra("notification", true).putExtra("usingService", false);
        // setup() runs create through resume, so the page load or the redirect has already
        // happened when this returns.
        return Robolectric.buildActivity(MetroIntroActivity.class, intent).setup().get();
    }

    @Test
    public void continueReturnsTheShownMetro() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // createOrUpdateObjectFromJson must run inside the transaction opened above.
        realm.createOrUpdateObjectFromJson(Route.class, "{\"id\":41,\"name\":\"Harbor Festival\",\"active\":true,"
                + "\"event\":true,\"infoUrl\":\"" + INFO + "\",\"description\":\"Ten days of tables by the water\","
                + "\"timezone\":\"America/New_York\",\"startDate\":\"2026-12-01T00:00:00.000Z\",\"endDate\":\"2026-12-31T00:00:00.000Z\"}");
        realm.commitTransaction();

        MetroIntroActivity intro = open(41);
        assertEquals(INFO, shadowOf((WebView) intro.findViewById(R.id.web_view)).getLastLoadedUrl());

        intro.findViewById(R.id.continue_button).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        Intent result = shadowOf(intro).getResultIntent();
        assertEquals(41, result.getIntExtra("metroID", -1));
        // The notification flag passed in as true must come back in the result intent.
        assertTrue(result.getBooleanExtra("notification", false));
    }

    @Test
    public void anUnknownMetroGoesHome() {
        MetroIntroActivity intro = open(4242);
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The redirect asks MainActivity for hostActivity 1 and does not pass the unknown metro id
        // along.
        assertEquals(1, home.getIntExtra("hostActivity", -1));
        assertTrue(intro.isFinishing());
        assertFalse(home.hasExtra("metroID"));
    }
}
