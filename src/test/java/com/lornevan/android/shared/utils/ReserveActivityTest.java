/*
 * Builds a minimal ReserveActivity subclass, Screen, with a layout holding a toolbar, and checks
 * behaviour every screen inherits. The toolbar becomes the action bar with an up arrow, a missing
 * socket triggers a resync through SplashActivity for a result, openBookingWithMessage hands off
 * to MainActivity, and showErrorDialog picks its message by error code. A new Screen is set up for
 * each test, and tests that read a later started intent first discard the resync one.
 */
package com.lornevan.android.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.lornevan.android.R;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReserveActivityTest {

    /** Any screen of the app: a ReserveActivity whose layout holds a toolbar. */
    public static class Screen extends ReserveActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The test expects screen.toolbar to be the R.id.toolbar view from this layout.
            setContentView(R.layout.activity_web_view);
        }
    }

    /**
     * Built through create, start and resume once per test, since JUnit makes a new instance for
     * each test method.
     */
    private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

    @Test
    public void theLayoutToolbarBecomesTheActionBarWithAnUpArrowThatGoesBack() {
        assertSame(screen.findViewById(R.id.toolbar), screen.toolbar);
        ActionBar bar = screen.getSupportActionBar();
        // DISPLAY_HOME_AS_UP is one bit of the display options, so it is checked with a mask.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Selecting android.R.id.home is handled and finishes the screen, acting as back.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutASocketTheScreenResyncsThroughTheSplashScreen() {
        ShadowActivity.IntentForResult resync = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), resync.intent.getComponent().getClassName());
        // The resync is started with request code 11 and a 'resync' extra set to true.
        assertEquals(11, resync.requestCode);
        assertTrue(resync.intent.getBooleanExtra("resync", false));
    }

    @Test
    public void openingABookingGoesToTheMainScreenWithItsHostCode() {
        // Discards the resync intent so the next started activity is the one from
        // openBookingWithMessage.
        shadowOf(screen).getNextStartedActivityForResult();
        screen.openBookingWithMessage(42, "See you at 8");

        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen receives host code 3 together with the booking id and the message.
        assertEquals(3, main.getIntExtra("hostActivity", 0));
        assertEquals(42, main.getIntExtra("bookingId", 0));
        assertEquals("See you at 8", main.getStringExtra("message"));
        // The flags must be exactly CLEAR_TOP plus NEW_TASK; any additional flag would fail the
        // equality.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverErrorsShowTheirMessageAndConnectionErrorsTheConnectionText() {
        screen.showErrorDialog(ApiCallback.ErrorCode.SERVER_ERROR, "That table is gone");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // For SERVER_ERROR, the message passed in is shown under the app's alertTitle.
        assertEquals("That table is gone", shadowOf(dialog).getMessage().toString());
        assertEquals(screen.getString(R.string.alertTitle), shadowOf(dialog).getTitle().toString());

        // For CONNECTION_ERROR, the passed message is ignored and connection_error_message is
        // shown instead.
        screen.showErrorDialog(ApiCallback.ErrorCode.CONNECTION_ERROR, "ignored");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.connection_error_message), shadowOf(dialog).getMessage().toString());
    }
}
