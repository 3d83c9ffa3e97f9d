package com.lornevan.android.ui.authentication;

import static com.lornevan.android.ui.startup.ScreenDriver.listTexts;
import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.type;
import static com.lornevan.android.ui.startup.ScreenDriver.visibleTexts;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.ServerPushTest;
import com.lornevan.android.shared.customviews.ErrorLinearLayout;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.about.AboutFragment;
import com.lornevan.android.ui.account.details.AccountDetailsFragment;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.authentication.login.PasswordResetActivity;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.lornevan.android.ui.authentication.signup.TutorialViewPagerActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.startup.SplashActivity;
import com.lornevan.android.ui.venues.lists.VenueListMapFragment;
import com.lornevan.android.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A person's first runs against the stand-in backend, screen by screen: the launcher on a fresh
 * install reaches the start screen, also when the person leaves it while it connects; sign-up
 * reaches the main screen; a wrong password gets the login error and the right one the main
 * screen with the user's bookings, also when the person leaves while it is checked; signing out
 * goes back through the launcher to a guest who sees nothing of the user and can sign up; the
 * sign-up screen's terms and privacy links open pages the service serves; "Create account later"
 * opens the venue list, also when the person leaves while it connects, and later starts go
 * straight there.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest {
    private static final long WAIT = ScreenDriver.WAIT;

    @Before
    public void freshInstall() throws Exception {
        ScreenDriver.ensureServer();
        ScreenDriver.clearAppData();
    }

    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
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
    public void freshInstallReachesTheStartScreen() throws Exception {
        assertTrue(launch() instanceof SplashActivity);
        Activity start = next(TutorialViewPagerActivity.class);
        assertTrue(visibleTexts(start).contains("Log in"));
        assertTrue(visibleTexts(start).contains("Sign up"));
        assertTrue(visibleTexts(start).contains("Create account later"));
    }

    @Test
    public void leavingTheLauncherWhileItConnectsStillReachesTheStartScreen() throws Exception {
        List<Intent> ready = ServerPushTest.listen("serviceReady");
        launch();
        ScreenDriver.leave();
        waitUntil("the start-up data", WAIT, () -> !ready.isEmpty());
        ScreenDriver.comeBack();
        next(TutorialViewPagerActivity.class);
    }

    @Test
    public void createAccountLaterOpensTheVenueListAndIsRemembered() throws Exception {
        launch();
        Activity start = next(TutorialViewPagerActivity.class);
        List<Intent> ready = ServerPushTest.listen("serviceReady");
        tap(start, R.id.tutorial_create_account_later);
        // Left while it connects, the start screen still opens the venue list.
        ScreenDriver.leave();
        waitUntil("the start-up data", WAIT, () -> !ready.isEmpty());
        ScreenDriver.comeBack();
        MainActivity guest = (MainActivity) next(MainActivity.class);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.drawer_signup_button).getVisibility());
        assertTrue(guest.getSupportFragmentManager().findFragmentByTag("fragmentTag") instanceof VenueListMapFragment);

        // The drawer's Help entry shows the help page in place of the venue list.
        tap(guest, R.id.help);
        assertTrue(guest.getSupportFragmentManager().findFragmentByTag("fragmentTag") instanceof AboutFragment);

        // The next start goes straight to the venue list.
        assertTrue(launch() instanceof SplashActivity);
        next(MainActivity.class);
    }

    @Test
    public void signUpReachesTheMainScreenAndTheAccountPage() throws Exception {
        // The stand-in backend keeps its users while it runs: a new email and phone each run.
        long run = System.nanoTime();
        String email = "ada" + run + "@example.com";
        String phone = "650" + (200 + run % 800) + String.format("%04d", (run / 1000) % 10000);
        launch();
        Activity start = next(TutorialViewPagerActivity.class);

        // Sign up: the create button shows once the form is valid.
        tap(start, R.id.sign_up_button);
        Activity signUp = next(CreateAccountActivity.class);
        type(signUp, R.id.first_name, "Ada");
        type(signUp, R.id.last_name, "Lovelace");
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "secret12");
        type(signUp, R.id.zip, "10001");
        type(signUp, R.id.phone_input, phone);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.create_profile_button).getVisibility());
        tap(signUp, R.id.create_profile_button);

        Activity main = next(MainActivity.class);
        assertEquals("Ada Lovelace", ((TextView) main.findViewById(R.id.drawer_header_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.drawer_signup_button).getVisibility());
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("fragmentTag") instanceof VenueListMapFragment);

        // The drawer's profile list: Manage account shows the account page.
        tap(main, R.id.drawer_header);
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_nav_list2).getVisibility());
        tap(main, R.id.manage_acct);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("fragmentTag") instanceof AccountDetailsFragment);
    }

    @Test
    public void theSignUpScreensTermsAndPrivacyLinksOpenPagesTheServiceServes() throws Exception {
        Activity signUp = open(new Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity.class));
        int[][] links = {{R.id.terms_label, R.string.terms_of_service_url}, {R.id.privacy_label, R.string.privacy_policy_url}};
        for (int[] link : links) {
            tap(signUp, link[0]);
            Intent web = waitForStartedActivity(WAIT);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("url");
            assertEquals(signUp.getString(link[1]), url);
            assertTrue(StandInServer.request("GET", url.substring(StandInServer.BASE.length()), null).contains("<h1>"));
        }
    }

    @Test
    public void logInThenSignOutLeavesAGuestWithNothingOfTheUser() throws Exception {
        StandInServer.reset();
        launch();
        Activity start = next(TutorialViewPagerActivity.class);

        // Log in as Jane; a wrong password first.
        tap(start, R.id.login_button);
        final LoginActivity login = (LoginActivity) next(LoginActivity.class);
        type(login, R.id.email, "jane@example.com");
        type(login, R.id.password, "wrong-password");
        tap(login, R.id.login_button);
        waitUntil("the login error", WAIT, () -> login.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        DialogFragment error = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertTrue(error.getDialog().isShowing());
        assertEquals(login.getString(R.string.login_dialog_error),
                ((TextView) error.getDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, ((ErrorLinearLayout) login.findViewById(R.id.login_error_layout)).errorView.getVisibility());
        error.dismiss();
        type(login, R.id.password, "secret123");
        tap(login, R.id.login_button);
        // Leaving and coming back while the login is under way keeps the login screen waiting for it.
        ScreenDriver.leave();
        ScreenDriver.comeBack();
        assertFalse("the login screen closed before the login", login.isFinishing());
        final Activity main = next(MainActivity.class);
        assertEquals("Jane Doe", ((TextView) main.findViewById(R.id.drawer_header_name)).getText().toString());
        final ListView drawer = (ListView) main.findViewById(R.id.drawer_nav_list);
        waitUntil("Jane's booking in the drawer", WAIT, () -> listTexts(drawer).contains("Osteria Lucia"));

        // Sign out from the drawer's profile list: back through the launcher, to the venue list as a guest.
        tap(main, R.id.drawer_header);
        tap(main, R.id.sign_out);
        next(SplashActivity.class);
        Activity guest = next(MainActivity.class);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.drawer_signup_button).getVisibility());
        List<String> guestDrawer = listTexts((ListView) guest.findViewById(R.id.drawer_nav_list));
        assertFalse(guestDrawer.toString(), guestDrawer.contains("Osteria Lucia"));
        assertTrue(guestDrawer.toString(), guestDrawer.contains(guest.getString(R.string.drawer_no_reservations)));

        // A new account can be made: the sign-up screen stays open (it closes itself only when an account is loaded).
        tap(guest, R.id.drawer_signup_button);
        tap(next(TutorialViewPagerActivity.class), R.id.sign_up_button);
        Activity signUp = next(CreateAccountActivity.class);
        assertFalse("the sign-up screen closed itself", signUp.isFinishing());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.first_name).getVisibility());
    }

    @Test
    public void forgotPasswordSendsTheResetLink() throws Exception {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.email, "ada@example.com");
        tap(login, R.id.forgot_password_button);
        final PasswordResetActivity reset = (PasswordResetActivity) next(PasswordResetActivity.class);
        assertTrue(reset.findViewById(R.id.reset).isEnabled());
        tap(reset, R.id.reset);
        waitUntil("the sent dialog", WAIT, () -> reset.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment sent = (DialogFragment) reset.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(sent.getDialog().isShowing());
        String message = ((TextView) sent.getDialog().findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.endsWith("ada@example.com"));
    }
}
