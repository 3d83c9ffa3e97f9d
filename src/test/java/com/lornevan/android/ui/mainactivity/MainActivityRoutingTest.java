package com.lornevan.android.ui.mainactivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lornevan.android.ui.about.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MainActivity shows the page its launcher asked for (the "hostActivity" extra): the help page for
 * launchHelp, also as a guest before any data is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRoutingTest {

    /** The intent a launcher starts, as started from another screen. */
    private static Intent launched(java.util.function.Consumer<Activity> launcher) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    private static Fragment page(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    @Test
    public void launchHelpShowsTheHelpPage() {
        assertTrue(page(launched(MainActivity::launchHelp)) instanceof AboutFragment);
    }
}
