/*
 * Drives the account screens end to end under Robolectric against the HTTP server that
 * StandInServer runs, using ScreenDriver helpers to open activities from their started intents,
 * type, tap and wait. Each test starts with a reset server and cleared app data, then logs in
 * through LoginActivity. After that it either restarts through SplashActivity to reach the account
 * page inside MainActivity, or opens one account screen directly by intent. Started intents pile
 * up in the application's shadow queue, so the helpers drain the queue before opening a screen,
 * and next() checks each expected screen in the order it starts. Results from child screens are
 * handed back with receiveResult, and server state is set or read through StandInServer.request on
 * the /test routes.
 */
package com.lornevan.android.ui.account;

import static com.lornevan.android.ui.startup.ScreenDriver.idle;
import static com.lornevan.android.ui.startup.ScreenDriver.listTexts;
import static com.lornevan.android.ui.startup.ScreenDriver.open;
import static com.lornevan.android.ui.startup.ScreenDriver.tap;
import static com.lornevan.android.ui.startup.ScreenDriver.type;
import static com.lornevan.android.ui.startup.ScreenDriver.visibleTexts;
import static com.lornevan.android.ui.startup.ScreenDriver.waitForStartedActivity;
import static com.lornevan.android.ui.startup.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.testing.StandInServer;
import com.lornevan.android.ui.account.details.EditAccountActivity;
import com.lornevan.android.ui.account.models.Country;
import com.lornevan.android.ui.account.models.PaymentCard;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.account.payment.PaymentDetailsActivity;
import com.lornevan.android.ui.account.payment.PaymentListActivity;
import com.lornevan.android.ui.account.suspension.SuspendedActivity;
import com.lornevan.android.ui.account.suspension.SuspendedPhoneInputActivity;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.bookings.closed.ThankYouActivity;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.startup.ScreenDriver;
import com.lornevan.android.ui.startup.SplashActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The account jobs as the seeded user (jane@example.com, two cards) does them against the stand-in
 * backend: the account page from the drawer, the profile, the country picker, cards, the loyalty
 * modal, refused input and the suspension roadblock.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final long WAIT = ScreenDriver.WAIT;

    /**
     * The server is started if it is not running, reset to its seed, and then local app data is
     * cleared. Without these three steps a test would see another test's cards, phone or session.
     */
    @Before
    public void signedOut() throws Exception {
        StandInServer.ensureRunning();
        StandInServer.reset();
        ScreenDriver.clearAppData();
    }

    /**
     * Waits for the next started intent and fails, printing the intent's extras, if its target
     * class is not the expected one. Otherwise it opens the intent as a live activity. Call it
     * once per screen, in the order the screens start.
     */
    private static Activity next(Class<? extends Activity> expected) throws Exception {
        Intent intent = waitForStartedActivity(WAIT);
        assertEquals(String.valueOf(intent.getExtras()), expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /**
     * Logs in as Jane on the login screen and waits until the app holds her account and the login
     * screen has moved on to the main screen (its connection is then complete).
     */
    private static void logIn() throws Exception {
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.email, "jane@example.com");
        type(login, R.id.password, "secret123");
        tap(login, R.id.login_button);
        // The MainActivity intent is only checked, not opened. The wait below makes sure the
        // account has been stored locally before the test goes on.
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(WAIT).getComponent().getClassName());
        waitUntil("Jane's account", WAIT, () -> new RealmStore().getCurrentUser() != null);
    }

    /**
     * Starts the app again through its launcher activity (a new start of its process) up to the
     * main screen, then opens the account page with the drawer's "manage account" entry.
     */
    private static Activity restart() throws Exception {
        // Emptying the queue first means next() below picks up the MainActivity that this splash
        // starts, not one left over from the login.
        drainStartedScreens();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        final Activity main = next(MainActivity.class);
        // Jane has closed bookings without a rating: the main screen also asks for one; not followed here.
        drainStartedScreens();
        // The drawer header opens the drawer, and its manage-account entry shows the account page
        // inside the same MainActivity.
        tap(main, R.id.drawer_header);
        tap(main, R.id.manage_acct);
        // The page counts as loaded once the name view exists and has text.
        waitUntil("the account page", WAIT, () -> main.findViewById(R.id.account_name) != null
                && ((TextView) main.findViewById(R.id.account_name)).getText().length() > 0);
        return main;
    }

    /**
     * Takes every pending started intent off the application's queue and calls idle() after each
     * one, until the queue is empty.
     */
    private static void drainStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** Opens a screen of the app by its intent, as the account page's rows do. */
    private static Activity screen(Class<? extends Activity> type) throws Exception {
        drainStartedScreens();
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Jane's account page. */
    private static Activity accountPage() throws Exception {
        // Logging in first lets the restart find a saved session and land signed in.
        logIn();
        return restart();
    }

    /**
     * Polls until ShadowAlertDialog's latest dialog exists and is showing, because the alert can
     * open only after asynchronous work.
     */
    private static AlertDialog latestAlert(String what) throws Exception {
        waitUntil(what, WAIT, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(String what) throws Exception {
        AlertDialog dialog = latestAlert(what);
        // Presses the positive button, then idles so the work of the confirmed action runs before
        // the caller checks the result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void accountPageOpensFromTheDrawer() throws Exception {
        Activity account = accountPage();
        assertEquals("Jane Doe", ((TextView) account.findViewById(R.id.account_name)).getText().toString());
        assertTrue(visibleTexts(account).toString(), visibleTexts(account).contains(account.getString(R.string.account_payment_methods)));
        // No screen is waiting to start, so the account page was shown in place inside
        // MainActivity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Its profile row opens the profile screen.
        tap(account, R.id.account_option_my_profile);
        next(EditAccountActivity.class);
    }

    @Test
    public void signingOutFromTheProfileDrawerLeavesAGuest() throws Exception {
        Activity account = accountPage();
        tap(account, R.id.account_option_my_profile);
        Activity edit = next(EditAccountActivity.class);
        tap(edit, R.id.drawer_header);
        tap(edit, R.id.sign_out);
        // Signing out starts MainActivity, which goes to SplashActivity, which starts MainActivity
        // again for a guest. The three next() calls follow that chain in order.
        next(MainActivity.class);
        next(SplashActivity.class);
        Activity guest = next(MainActivity.class);
        List<String> drawer = listTexts((ListView) guest.findViewById(R.id.drawer_nav_list));
        // For the guest, the drawer lacks that entry and the savedUserID preference has been
        // removed.
        assertFalse(drawer.toString(), drawer.contains("Osteria Lucia"));
        assertFalse(AppPreferences.getInstance().prefs.contains("savedUserID"));
    }

    @Test
    public void editedNameAndPhoneSurviveARestart() throws Exception {
        logIn();
        final EditAccountActivity edit = (EditAccountActivity) screen(EditAccountActivity.class);
        // The seeded +12125550123 is shown in US national format.
        assertEquals("(212) 555-0123", ((TextView) edit.findViewById(R.id.phone_input)).getText().toString());
        tap(edit, R.id.edit_profile_button);
        type(edit, R.id.first_name, "Janet");
        type(edit, R.id.phone_input, "6502530000");
        tap(edit, R.id.save_changes);
        // Saving counts as done when the edit button shows again, meaning the form has left edit
        // mode.
        waitUntil("the saved profile", WAIT, () -> edit.findViewById(R.id.edit_profile_button).isShown());
        // The server holds the number in international form: 6502530000 typed with the US code
        // becomes +16502530000.
        assertTrue(StandInServer.request("GET", "/test/users?email=jane@example.com", "").contains("\"phone\":\"+16502530000\""));

        // A new start of the app shows the saved values again.
        Activity main = restart();
        assertEquals("Janet Doe", ((TextView) main.findViewById(R.id.account_name)).getText().toString());
        tap(main, R.id.account_option_my_profile);
        Activity edited = next(EditAccountActivity.class);
        assertEquals("Janet", ((TextInputLayout) edited.findViewById(R.id.first_name)).getValue());
        // After the restart, the number comes back from storage in international form and is shown
        // again in national format.
        assertEquals("(650) 253-0000", ((TextView) edited.findViewById(R.id.phone_input)).getText().toString());
    }

    @Test
    public void pickedCountrySetsTheDialCode() throws Exception {
        logIn();
        final EditAccountActivity edit = (EditAccountActivity) screen(EditAccountActivity.class);
        tap(edit, R.id.edit_profile_button);
        tap(edit, R.id.country_code_tappable);
        // The picker is a DialogFragment found by its tag. Its list adapter is set later, which is
        // why the test waits for it.
        final DialogFragment picker = (DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("country_picker_fragment");
        assertNotNull(picker);
        waitUntil("the country list", WAIT, () -> ((ListView) picker.getView().findViewById(R.id.list_view)).getAdapter() != null);
        ListView list = (ListView) picker.getView().findViewById(R.id.list_view);
        // Scans every row for France. The index stays -1 if France is absent, and the check france
        // > 0 also requires it not to be the first row.
        int france = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("France".equals(((Country) list.getAdapter().getItem(i)).name)) {
                france = i;
            }
        }
        assertTrue(france > 0);
        list.performItemClick(null, france, france);
        idle();
        // Picking France writes its dial code +33 into the country code view.
        assertEquals("+33", ((TextView) edit.findViewById(R.id.country_code)).getText().toString());
    }

    /** Types into a field key by key at its caret, as the keyboard does (the card fields format as they go). */
    private static void keys(Activity activity, int id, String text) {
        // The card number is a TextInputLayout wrapping an EditText, while the expiry and CVC
        // fields are plain EditTexts, so both kinds are handled.
        View view = activity.findViewById(id);
        EditText field = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        field.requestFocus();
        for (char c : text.toCharArray()) {
            field.getText().insert(Math.max(field.getSelectionEnd(), 0), String.valueOf(c));
        }
        // Idles after the last key so any posted formatting or validation has run before the
        // caller checks.
        idle();
    }

    /**
     * Adds a card on the add-card screen opened from the card list, then hands the list the
     * screen's result as Android does when it closes.
     */
    private static void addCard(PaymentListActivity list, String number, String expiry, String cvc) throws Exception {
        tap(list, R.id.add_payment_button);
        AddPaymentActivity add = (AddPaymentActivity) next(AddPaymentActivity.class);
        keys(add, R.id.credit_card, number);
        keys(add, R.id.exp_date, expiry);
        keys(add, R.id.cvv, cvc);
        // A shown save button means all the fields passed the form's checks before the tap.
        assertTrue(add.findViewById(R.id.save_credit_card).isShown());
        tap(add, R.id.save_credit_card);
        // The add screen finishing marks the save as done.
        waitUntil("the card is saved", WAIT, add::isFinishing);
        // Hands the list RESULT_OK for the add-card screen. The default-card checks after each
        // addCard depend on the list refreshing from this result.
        shadowOf(list).receiveResult(new Intent(list, AddPaymentActivity.class), Activity.RESULT_OK, null);
        idle();
    }

    /** The last four digits of the listed (not default) cards, in list order. */
    private static String otherCards(ListView others) {
        // Joins the lastFour values with single spaces. trim removes the trailing space, so an
        // empty list gives an empty string.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            text.append(((PaymentCard) others.getAdapter().getItem(i)).lastFour).append(' ');
        }
        return text.toString().trim();
    }

    private static String defaultCardText(Activity list) {
        return ((TextView) list.findViewById(R.id.credit_card_number)).getText().toString();
    }

    @Test
    public void addTwoCardsMakeOneDefaultAndDeleteAnother() throws Exception {
        logIn();
        final PaymentListActivity list = (PaymentListActivity) screen(PaymentListActivity.class);
        // The seeded default card ends in 4242.
        assertTrue(defaultCardText(list), defaultCardText(list).endsWith("4242"));

        addCard(list, "378282246310005", "1230", "1234");
        // Each newly added card becomes the default: first Amex ...0005, then Discover ...1117.
        assertTrue(defaultCardText(list), defaultCardText(list).endsWith("0005"));
        addCard(list, "6011111111111117", "0631", "123");
        assertTrue(defaultCardText(list), defaultCardText(list).endsWith("1117"));
        ListView others = (ListView) list.findViewById(R.id.payment_cards);
        // The non-default cards in list order are 4242 and 4444, already held, then 0005, which
        // lost the default to 1117.
        assertEquals("4242 4444 0005", otherCards(others));

        // The first added card (Amex ...0005) becomes the default again.
        int amex = -1;
        // Finds the list position of ...0005, because the click needs a position, not a card.
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            if ("0005".equals(((PaymentCard) others.getAdapter().getItem(i)).lastFour)) {
                amex = i;
            }
        }
        others.performItemClick(null, amex, amex);
        PaymentDetailsActivity details = (PaymentDetailsActivity) next(PaymentDetailsActivity.class);
        assertEquals("American Express", ((TextView) details.findViewById(R.id.card_type)).getText().toString());
        // Setting the default asks for confirmation first. The details screen then shows "yes" in
        // its default row.
        tap(details, R.id.set_default);
        confirm("the make-default question");
        waitUntil("the card is the default", WAIT, () -> ((TextView) details.findViewById(R.id.card_default)).getText()
                .toString().equals(details.getString(R.string.yes)));
        // The result is handed back by hand so the list reads the default card again.
        shadowOf(list).receiveResult(new Intent(list, PaymentDetailsActivity.class), Activity.RESULT_OK, null);
        idle();
        assertTrue(defaultCardText(list), defaultCardText(list).endsWith("0005"));

        // The other added card (Discover ...1117) is deleted.
        int discover = -1;
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            if ("1117".equals(((PaymentCard) others.getAdapter().getItem(i)).lastFour)) {
                discover = i;
            }
        }
        others.performItemClick(null, discover, discover);
        final PaymentDetailsActivity toDelete = (PaymentDetailsActivity) next(PaymentDetailsActivity.class);
        assertEquals("Discover", ((TextView) toDelete.findViewById(R.id.card_type)).getText().toString());
        // Deleting also asks for confirmation. The details screen finishes once the delete is
        // done.
        tap(toDelete, R.id.delete_payment);
        confirm("the delete question");
        waitUntil("the card is deleted", WAIT, toDelete::isFinishing);
        shadowOf(list).receiveResult(new Intent(list, PaymentDetailsActivity.class), Activity.RESULT_OK, null);
        idle();
        // Only 1117 is removed: 4242 and 4444 remain and 0005 stays the default.
        assertEquals("4242 4444", otherCards(others));
        assertTrue(defaultCardText(list), defaultCardText(list).endsWith("0005"));
    }

    @Test
    public void invalidCardNumberIsRefused() throws Exception {
        logIn();
        PaymentListActivity list = (PaymentListActivity) screen(PaymentListActivity.class);
        tap(list, R.id.add_payment_button);
        AddPaymentActivity add = (AddPaymentActivity) next(AddPaymentActivity.class);
        // A Visa number whose check digit is wrong: the form takes it, the card service refuses it.
        keys(add, R.id.credit_card, "4242424242424241");
        keys(add, R.id.exp_date, "1230");
        keys(add, R.id.cvv, "123");
        // The form accepts the number, so saving reaches the card service.
        tap(add, R.id.save_credit_card);
        AlertDialog alert = latestAlert("the refusal");
        // The refusal shows the generic add-card message, and the screen stays open with its
        // input.
        assertEquals(add.getString(R.string.add_payment_error_generic_message), shadowOf(alert).getMessage().toString());
        assertFalse(add.isFinishing());
    }

    @Test
    public void invalidPhoneIsRefused() throws Exception {
        logIn();
        EditAccountActivity edit = (EditAccountActivity) screen(EditAccountActivity.class);
        tap(edit, R.id.edit_profile_button);
        // "555" is too short to be a US number, so saving shows the form alert.
        type(edit, R.id.phone_input, "555");
        tap(edit, R.id.save_changes);
        AlertDialog alert = latestAlert("the form alert");
        assertEquals(edit.getString(R.string.account_alert_message), shadowOf(alert).getMessage().toString());
        // The server still has the seeded phone, so nothing was sent.
        assertTrue(StandInServer.request("GET", "/test/users?email=jane@example.com", "").contains("\"phone\":\"+12125550123\""));
    }

    @Test
    public void loyaltyTierShowsInTheModal() throws Exception {
        Activity account = accountPage();
        // Two closed bookings: the server gives Jane the gold level, shown as the badge.
        TextView badge = (TextView) account.findViewById(R.id.loyalty_badge);
        assertTrue(badge.isShown());
        assertEquals(account.getString(R.string.loyalty_level_gold), badge.getText().toString());
        // Tapping the profile area opens the loyalty DialogFragment, found by its tag.
        tap(account, R.id.profile_container);
        final DialogFragment modal = (DialogFragment) ((AppCompatActivity) account).getSupportFragmentManager()
                .findFragmentByTag("LoyaltyDialogFragment");
        assertNotNull(modal);
        // The counts are filled after loading, so the wait lasts until the reservations view is no
        // longer empty.
        waitUntil("the loyalty counts", WAIT, () -> !"".equals(((TextView) modal.getView()
                .findViewById(R.id.loyalty_reservations)).getText().toString()));
        // The seed gives this user two reservations and one no-show.
        assertEquals("2", ((TextView) modal.getView().findViewById(R.id.loyalty_reservations)).getText().toString());
        assertEquals("1", ((TextView) modal.getView().findViewById(R.id.loyalty_noshows)).getText().toString());
    }

    @Test
    public void suspendedUserMeetsTheRoadblock() throws Exception {
        // Sets fraud on user 101 on the server before login, so the account comes back suspended.
        StandInServer.request("POST", "/test/users/101", "{\"fraud\":true}");
        logIn();
        assertTrue(new RealmStore().getCurrentUser().suspended);
        drainStartedScreens();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        next(MainActivity.class);
        // Jane's unrated closed booking opens its thank-you screen above the roadblock.
        next(ThankYouActivity.class);
        // The roadblock is the third screen in the chain, after MainActivity and ThankYouActivity.
        Activity roadblock = next(SuspendedActivity.class);
        assertTrue(visibleTexts(roadblock).toString(), roadblock.findViewById(R.id.suspended_text).isShown());
    }

    @Test
    public void invalidPhoneSuspensionIsClearedWithANewNumber() throws Exception {
        // A two-digit phone is what makes the account suspended in this test.
        StandInServer.request("POST", "/test/users/101", "{\"phone\":\"12\"}");
        logIn();
        assertTrue(new RealmStore().getCurrentUser().suspended);
        drainStartedScreens();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity main = next(MainActivity.class);
        // Drained so that the next started screen is the one the banner opens.
        drainStartedScreens();
        // The drawer's warning banner leads to the roadblock for this reason.
        tap(main, R.id.suspend_layout_nav);
        final SuspendedActivity roadblock = (SuspendedActivity) next(SuspendedActivity.class);
        tap(roadblock, R.id.suspended_link);
        // The link shows a dialog fragment tagged "dialog". It is dismissed and idled before the
        // button is used.
        DialogFragment meaning = (DialogFragment) roadblock.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(meaning.getDialog().isShowing());
        meaning.dismiss();
        idle();

        tap(roadblock, R.id.suspended_button);
        Activity phone = next(SuspendedPhoneInputActivity.class);
        // Submit stays disabled for "555" and is enabled for the full ten-digit number.
        type(phone, R.id.phone_input, "555");
        assertFalse(phone.findViewById(R.id.submit_phone_number).isEnabled());
        type(phone, R.id.phone_input, "2125550199");
        assertTrue(phone.findViewById(R.id.submit_phone_number).isEnabled());
        tap(phone, R.id.submit_phone_number);
        // Submitting returns to MainActivity, and the server then holds +12125550199, the new
        // number in international form.
        next(MainActivity.class);
        assertTrue(StandInServer.request("GET", "/test/users?email=jane@example.com", "").contains("\"phone\":\"+12125550199\""));
    }
}
