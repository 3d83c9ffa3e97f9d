/*
 * Shows CancelGoDialogFragment in a support FragmentActivity and checks how its arguments become
 * visible texts and how the contact line starts an email or a dial intent. buildArguments prepares
 * the bundle. show sets the bundle and the contactInfo field, commits the fragment, runs pending
 * transactions, idles the main looper, and returns the dialog's view for lookups by id. The second
 * test reuses one activity for two dialogs, each added under its own tag, and reads the started
 * intents in order.
 */
package com.lornevan.android.shared.popupdialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lornevan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CancelGoDialogFragmentTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void emptyArgumentsAreLeftOutAndTheButtonsFallBackToCancelAndOk() {
        // With an empty title and a null third argument, the bundle holds neither 'title' nor
        // 'goCancel'.
        Bundle args = CancelGoDialogFragment.buildArguments("", "Cancel this booking?", null, "Yes");
        assertFalse(args.containsKey("title"));
        assertFalse(args.containsKey("goCancel"));

        View view = show(args, null);
        // Without a title, the title view is hidden with GONE rather than just left empty.
        assertEquals(View.GONE, view.findViewById(R.id.title).getVisibility());
        assertEquals("Cancel this booking?", text(view, R.id.message));
        // With nothing for it in the bundle, the cancel button falls back to R.string.cancel.
        assertEquals(activity.getString(R.string.cancel), text(view, R.id.cancel_button));
        assertEquals("Yes", text(view, R.id.go_button));
    }

    @Test
    public void contactInfoMailsAnEmailAddressAndDialsAnythingElse() {
        // Debounced listeners accept a first click only once the device is up for a second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The same arguments are shown twice, once with an email address and once with a phone
        // number, so only the contact info decides which intent is started.
        View view = show(CancelGoDialogFragment.buildArguments("Too late", "Call us", null, null), "host@bistro.example");
        TextView contact = (TextView) view.findViewById(R.id.contact_info);
        // The contact text is a fixed prefix followed by the contact info as given.
        assertEquals("Contact the restaurant at host@bistro.example", contact.getText().toString());
        contact.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address goes into EXTRA_EMAIL as a one-element array.
        assertArrayEquals(new String[]{"host@bistro.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        View phoneView = show(CancelGoDialogFragment.buildArguments("Too late", "Call us", null, null), "+1 212 555 0100");
        phoneView.findViewById(R.id.contact_info).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is a tel: URI built from the number.
        assertTrue(dial.getData().toString().startsWith("tel:"));
    }

    private View show(Bundle args, String contactInfo) {
        CancelGoDialogFragment dialog = new CancelGoDialogFragment();
        dialog.setArguments(args);
        // contactInfo is set on the field before show, so it is already in place when the view is
        // built.
        dialog.contactInfo = contactInfo;
        // The tag includes System.nanoTime so two dialogs shown in one test get distinct tags.
        dialog.show(activity.getSupportFragmentManager(), "dialog" + System.nanoTime());
        // Runs the show transaction now, so the fragment's view exists before the method returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Runs anything posted to the main looper while the dialog was being created, before the
        // view is read.
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
