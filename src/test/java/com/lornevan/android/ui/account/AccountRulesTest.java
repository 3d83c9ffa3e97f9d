/*
 * Checks account rules under Robolectric. CardUtils picks a card brand from a number prefix and
 * masks stored cards. AddPaymentActivity formats the card and expiry fields as keys are typed,
 * shows the expiry field once the number is complete, and shows the save button when every field
 * is valid. ProfileEditor turns a typed phone into an international number using the bound
 * country. LoyaltyTiers maps the stored user's exact level name to a tier and styles a badge. The
 * card and tier checks read through RealmStore, so their data is written into Realm first, and for
 * tiers AccountManager's accountId is pointed at the written record.
 */
package com.lornevan.android.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.model.PaymentMethod;
import com.lornevan.android.model.Venue;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.ui.account.details.ProfileEditor;
import com.lornevan.android.ui.account.loyalty.LoyaltyTiers;
import com.lornevan.android.ui.account.models.Country;
import com.lornevan.android.ui.account.models.PaymentCard;
import com.lornevan.android.ui.account.payment.AddPaymentActivity;
import com.lornevan.android.ui.account.payment.CardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/** The account's rules: card brands and lengths, expiry input, phone formatting and loyalty tiers. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Only leading digits are given, so the brand comes from the prefix alone. The spaced "4242
     * 4242" shows that grouping spaces do not stop detection.
     */
    @Test
    public void cardBrandComesFromTheNumberPrefix() {
        assertEquals(CardUtils.CardType.VISA, CardUtils.getCardType("4242 4242"));
        assertEquals(CardUtils.CardType.MASTERCARD, CardUtils.getCardType("5555"));
        assertEquals(CardUtils.CardType.AMEX, CardUtils.getCardType("3782"));
        assertEquals(CardUtils.CardType.DISCOVER, CardUtils.getCardType("6011"));
        assertEquals(CardUtils.CardType.DINERS, CardUtils.getCardType("3056"));
        assertEquals(CardUtils.CardType.JCB, CardUtils.getCardType("3530"));
        assertEquals(CardUtils.CardType.UNKNOWN, CardUtils.getCardType("1234"));
        // getCardIcon takes a full number and returns the brand's drawable, here the Amex icon.
        assertEquals(R.drawable.card_amex, CardUtils.getCardIcon("371449635398431"));
    }

    @Test
    public void storedCardShowsItsBrandAndLastFour() {
        // As the server sends them (GET /cards), through the app's store.
        com.lornevan.android.session.RemoteSync.saveArray(PaymentMethod.class, com.google.gson.JsonParser.parseString(
                "[{\"id\":1,\"token\":\"card_1\",\"last4\":\"0005\",\"brand\":\"American Express\",\"primary\":true},"
                + "{\"id\":2,\"token\":\"card_2\",\"last4\":\"4242\",\"brand\":\"Visa\",\"primary\":false}]").getAsJsonArray());
        // RealmStore reads back what saveArray wrote. The record flagged primary true is returned
        // as the primary account, and the other record is the first secondary account.
        RealmStore store = new RealmStore();
        PaymentCard amex = store.getPrimaryAccount();
        assertEquals(R.drawable.card_amex, amex.getBrandIconRes());
        // The mask follows the brand's grouping and leaves only the last four digits visible: Amex
        // gives groups of 4-6-5, Visa gives 4-4-4-4.
        assertEquals("•••• •••••• •0005", CardUtils.getMaskedNumber(amex));
        assertEquals("•••• •••• •••• 4242", CardUtils.getMaskedNumber(store.getSecondaryAccounts().get(0)));
    }

    /**
     * A new activity on each call, so every case starts with empty fields.
     */
    private static AddPaymentActivity addPayment() {
        return Robolectric.buildActivity(AddPaymentActivity.class).setup().get();
    }

    /**
     * The number field sits inside the custom TextInputLayout, so its EditText is taken from it.
     */
    private static EditText cardField(AddPaymentActivity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.credit_card)).getEditText();
    }

    /** Types into a field key by key at its caret, as the keyboard does. */
    private static void keys(EditText field, String text) {
        // Focus puts the selection in this field. Math.max turns a selection end of -1 (no caret)
        // into position 0.
        field.requestFocus();
        for (char c : text.toCharArray()) {
            // One character per insert at the caret, so the field's formatting runs after each key
            // and can move the caret before the next one.
            field.getText().insert(Math.max(field.getSelectionEnd(), 0), String.valueOf(c));
        }
    }

    private static EditText field(AddPaymentActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void cardNumberIsCompleteAtTheLengthOfItsBrand() {
        AddPaymentActivity activity = addPayment();
        EditText number = cardField(activity);
        // Fifteen Visa digits are grouped in fours with spaces. The number is not yet complete, so
        // the expiry field stays GONE.
        keys(number, "424242424242424");
        assertEquals("4242 4242 4242 424", number.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.exp_date).getVisibility());
        keys(number, "2");
        // Visa is complete at 16 digits: the number is masked and the expiry field shows.
        assertEquals("...4242", number.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exp_date).getVisibility());

        AddPaymentActivity amex = addPayment();
        // An Amex number is already complete at fifteen digits and is masked to its last four.
        keys(cardField(amex), "378282246310005");
        assertEquals("...0005", cardField(amex).getText().toString());
        // Amex takes a four-digit CVC.
        keys(field(amex, R.id.cvv), "12345");
        // The fifth typed digit is dropped, so the field holds 1234.
        assertEquals("1234", field(amex, R.id.cvv).getText().toString());

        AddPaymentActivity unknown = addPayment();
        // Sixteen digits with an unrecognised prefix are never treated as complete, so the expiry
        // field stays hidden.
        keys(cardField(unknown), "1234567812345678");
        assertEquals(View.GONE, unknown.findViewById(R.id.exp_date).getVisibility());
    }

    @Test
    public void expiryTakesAMonthAndATwoDigitYear() {
        AddPaymentActivity activity = addPayment();
        keys(cardField(activity), "4242424242424242");
        EditText expiry = field(activity, R.id.exp_date);
        // "430" is read as month 4 and year 30 and shown as 4/30. "1230" below becomes month 12,
        // shown as 12/30.
        keys(expiry, "430");
        assertEquals("4/30", expiry.getText().toString());
        // Cleared with setText rather than keys before the next input.
        expiry.setText("");
        keys(expiry, "1230");
        assertEquals("12/30", expiry.getText().toString());
        keys(field(activity, R.id.cvv), "123");
        // All four fields valid: the save button shows; a month that does not exist hides it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_credit_card).getVisibility());
        expiry.setText("");
        // Month 13 makes the expiry invalid, so the save button goes back to GONE even though the
        // number and CVC are still valid.
        keys(expiry, "1330");
        assertEquals(View.GONE, activity.findViewById(R.id.save_credit_card).getVisibility());
    }

    @Test
    public void phoneIsStoredInInternationalForm() {
        // A plain AppCompatActivity with the app theme and the edit-account layout is enough to
        // host ProfileEditor, which works on the layout's root view.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.activity_edit_account);
        ProfileEditor editor = new ProfileEditor(activity, activity.getSupportFragmentManager(),
                activity.findViewById(R.id.root));
        // The bound US country supplies the +1 dial code, so "(650) 253-0000" is stored as
        // +16502530000 in formattedPhone.
        editor.bindAccount(country("US", "+1"));
        editor.phoneInput.setText("(650) 253-0000");
        assertEquals("+16502530000", editor.formattedPhone);
        // Three digits are not a valid number, so formattedPhone goes back to null and the form is
        // invalid.
        editor.phoneInput.setText("555");
        assertEquals(null, editor.formattedPhone);
        assertFalse(editor.isFormValid());
        // Binding France changes the rules: the leading 0 of "01 42 68 53 00" is dropped and +33
        // is added in front, giving +33142685300.
        editor.bindAccount(country("FR", "+33"));
        editor.phoneInput.setText("01 42 68 53 00");
        assertEquals("+33142685300", editor.formattedPhone);
    }

    /**
     * Only the code and dial code are set; the other Country fields keep their defaults.
     */
    private static Country country(String code, String dialCode) {
        Country country = new Country();
        country.code = code;
        country.dialCode = dialCode;
        return country;
    }

    /**
     * Writes one Venue record with id 7 and the given loyaltyLevel inside a Realm transaction, or
     * overwrites it, because every call uses the same id. It then sets accountId to 7 and returns
     * the tier that LoyaltyTiers reads through a new RealmStore.
     */
    private static LoyaltyTiers.LoyaltyTier tierOf(String level) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createOrUpdateObjectFromJson(Venue.class, "{\"id\":7,\"email\":\"ada@example.com\",\"firstName\":\"Ada\","
                + "\"lastName\":\"Byron\",\"loyaltyLevel\":\"" + level + "\"}");
        realm.commitTransaction();
        AccountManager.getInstance().accountId = 7;
        return LoyaltyTiers.getTier(new RealmStore());
    }

    @Test
    public void loyaltyTierComesFromTheExactLevelName() {
        // Matching is exact and case-sensitive. A capitalised "Gold" and the unlisted "member"
        // both give Unknown.
        assertEquals(LoyaltyTiers.LoyaltyTier.Gold, tierOf("gold"));
        assertEquals(LoyaltyTiers.LoyaltyTier.Platinum, tierOf("platinum"));
        assertEquals(LoyaltyTiers.LoyaltyTier.Black, tierOf("black"));
        assertEquals(LoyaltyTiers.LoyaltyTier.Unknown, tierOf("Gold"));
        assertEquals(LoyaltyTiers.LoyaltyTier.Unknown, tierOf("member"));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView badge = new TextView(activity);
        badge.setBackground(new GradientDrawable());
        // The stored level is still "member" from the last tierOf call, which is the Unknown tier,
        // so the badge is hidden.
        LoyaltyTiers.styleTierBadge(new RealmStore(), badge, null);
        assertEquals(View.GONE, badge.getVisibility());
        // Overwriting the level with platinum makes the same call show the badge with the platinum
        // label.
        tierOf("platinum");
        LoyaltyTiers.styleTierBadge(new RealmStore(), badge, null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(activity.getString(R.string.loyalty_level_platinum), badge.getText().toString());
        assertTrue(LoyaltyTiers.hasTier(new RealmStore()));
    }
}
