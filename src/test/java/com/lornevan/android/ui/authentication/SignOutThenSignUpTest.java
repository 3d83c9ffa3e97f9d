package com.lornevan.android.ui.authentication;

import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.type;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lornevan.android.R;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.lornevan.android.ui.authentication.signup.TutorialViewPagerActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.startup.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After Jane signs out (same process, the guest's socket connected), the sign-up screen must stay
 * open for a new account: it closes itself only when an account is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutThenSignUpTest {
    private static final long WAIT = 30000;

    @Before
    public void freshInstall() throws Exception {
        StandInServer.ensureRunning();
        StandInServer.reset();
        ScreenDriver.clearAppData();
    }

    private static Activity next(Class<? extends Activity> expected) throws Exception {
        Intent intent = waitForStartedActivity(WAIT);
        // Jane has closed bookings without a rating: the main screen also asks for one (not followed here).
        while (intent.getComponent().getClassName().endsWith(".ThankYouActivity")) {
            intent = waitForStartedActivity(WAIT);
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    @Test
    public void signUpStaysOpenAfterSignOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        tap(next(TutorialViewPagerActivity.class), R.id.login_button);
        Activity login = next(LoginActivity.class);
        type(login, R.id.email, "jane@example.com");
        type(login, R.id.password, "secret123");
        tap(login, R.id.login_button);
        Activity main = next(MainActivity.class);

        tap(main, R.id.drawer_header);
        tap(main, R.id.sign_out);
        next(SplashActivity.class);
        Activity guest = next(MainActivity.class);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.drawer_signup_button).getVisibility());

        tap(guest, R.id.drawer_signup_button);
        tap(next(TutorialViewPagerActivity.class), R.id.sign_up_button);
        Activity signUp = next(CreateAccountActivity.class);
        assertFalse("the sign-up screen closed itself", signUp.isFinishing());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.first_name).getVisibility());
    }
}
