package com.lornevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lornevan.android.ui.startup.ScreenDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start command (README, "Start"): `mvn -B test -Dtest=StartApp`. Does the host's part
 * and no more: starts the stand-in backend if nothing answers on 127.0.0.1:1337, launches the
 * launcher activity as Android would, follows it to the screen it opens and prints that screen
 * (the activity and its visible texts). Not a test of its own: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ScreenDriver.ensureServer();
        ScreenDriver.reset();
        // The launcher is the activity the manifest names for MAIN/LAUNCHER.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = ScreenDriver.open(launch);
        System.out.println("START " + ScreenDriver.describe(launcher));
        Activity screen = ScreenDriver.open(ScreenDriver.waitForStartedActivity(ScreenDriver.WAIT));
        System.out.println("START " + ScreenDriver.describe(screen));
    }
}
