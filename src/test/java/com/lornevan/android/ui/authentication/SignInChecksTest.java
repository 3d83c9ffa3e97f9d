/*
 * Drives the login, password-reset and sign-up screens under Robolectric and checks, after each
 * typed value, whether the screen's submit control is enabled or shown. Each test opens its one
 * activity straight from an explicit intent, with no launcher or backend step. Every assertion
 * reads the control right after the preceding type call, so each check shows how the screen reacts
 * to that single change.
 */
package com.lornevan.android.ui.authentication;

import static com.lornevan.android.ui.startup.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lornevan.android.R;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.authentication.login.PasswordResetActivity;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.lornevan.android.ui.startup.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The checks the sign-in screens make before anything is sent: an email that matches the email
 * pattern and a password of at least 5 characters enable Log in; Reset needs a valid email; Create
 * profile shows only when all six sign-up fields are valid.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInChecksTest {

    /**
     * These tests open their activity directly, so the only per-test setup is resetting the screen
     * driver.
     */
    @Before
    public void firstScreen() {
        ScreenDriver.reset();
    }

    /**
     * Builds an explicit intent for the given activity class on the Robolectric application and
     * returns the opened screen as that type, so callers need no cast.
     */
    private static <T extends Activity> T open(Class<T> type) throws Exception {
        return ScreenDriver.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void logInNeedsAnEmailAndAPasswordOfFiveCharacters() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        View button = login.findViewById(R.id.login_button);
        // With both fields still empty, Log in starts disabled.
        assertFalse(button.isEnabled());

        type(login, R.id.email, "ada@example");
        type(login, R.id.password, "secret12");
        // The password is long enough, so only the email can be failing here: "ada@example" has
        // nothing after a dot.
        assertFalse("no top-level domain", button.isEnabled());

        type(login, R.id.email, "ada@example.com");
        assertTrue(button.isEnabled());

        // Minimum length boundary, with a valid email throughout: four characters disable Log in,
        // five enable it.
        type(login, R.id.password, "abcd");
        assertFalse("four characters", button.isEnabled());
        type(login, R.id.password, "abcde");
        assertTrue("five characters", button.isEnabled());

        // Clearing the email disables the button again, so the check reruns on every change and
        // not only once.
        type(login, R.id.email, "");
        assertFalse("empty email", button.isEnabled());
    }

    @Test
    public void resetNeedsAValidEmail() throws Exception {
        PasswordResetActivity reset = open(PasswordResetActivity.class);
        View button = reset.findViewById(R.id.reset);
        // Without an at sign the email fails and Reset stays disabled.
        type(reset, R.id.email, "ada.example.com");
        assertFalse(button.isEnabled());
        type(reset, R.id.email, "ada@example.com");
        assertTrue(button.isEnabled());
    }

    @Test
    public void createProfileShowsOnlyForAFullValidForm() throws Exception {
        CreateAccountActivity signUp = open(CreateAccountActivity.class);
        View button = signUp.findViewById(R.id.create_profile_button);
        type(signUp, R.id.first_name, "Ada");
        type(signUp, R.id.last_name, "Lovelace");
        type(signUp, R.id.email, "ada@example.com");
        type(signUp, R.id.zip, "10001");
        type(signUp, R.id.phone_input, "2125551234");
        // The other five fields are already valid, so the password alone decides; this screen
        // hides the button (GONE) instead of disabling it.
        type(signUp, R.id.password, "abcd");
        assertEquals("short password", View.GONE, button.getVisibility());
        type(signUp, R.id.password, "abcde");
        assertEquals(View.VISIBLE, button.getVisibility());
        // "ada@", with nothing after the at sign, hides the button again.
        type(signUp, R.id.email, "ada@");
        assertEquals("bad email", View.GONE, button.getVisibility());
        // The email is restored first, so only the first name is wrong when the button hides.
        type(signUp, R.id.email, "ada@example.com");
        type(signUp, R.id.first_name, "Ada2");
        assertEquals("digit in a name", View.GONE, button.getVisibility());
    }
}
