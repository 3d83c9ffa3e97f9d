/*
 * Attaches a validator to a plain EditText through TextInputLayout.attachValidator and reads back
 * the colour filter on the field's background after each text change and after focus is lost.
 * Invalid text tints the underline red and valid text tints it green. An empty field gets back the
 * cleared colour passed in once focus leaves. The helpers turn a colour resource into an int and
 * pull the colour out of the background's PorterDuffColorFilter.
 */
package com.lornevan.android.shared.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lornevan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Fields tint their underline green or red as their validator judges the text. */
@RunWith(RobolectricTestRunner.class)
public class TextInputLayoutTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theUnderlineFollowsTheValidatorAndAnEmptyFieldGetsItsClearedColourBack() {
        EditText email = new EditText(activity);
        // A plain background, whose colour filter can be read back.
        email.setBackground(new ColorDrawable(Color.WHITE));
        // The validator accepts any text containing '@'. R.color.reserve_light_gray is the colour
        // given for the cleared state, and the last argument is null.
        TextInputLayout.attachValidator(email, new TextInputLayout.Validator() {
            @Override
            public boolean validate(String value) {
                return value.contains("@");
            }
        }, R.color.reserve_light_gray, null);

        // 'jane' has no '@', so the validator fails and the underline turns red on the text change
        // alone.
        email.setText("jane");
        assertEquals(color(R.color.reserve_underline_red), underline(email));
        email.setText("jane@example.com");
        assertEquals(color(R.color.reserve_underline_green), underline(email));

        email.setText("");
        // The focus listener installed by attachValidator is called directly to stand for leaving
        // the field while it is empty.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertEquals(color(R.color.reserve_light_gray), underline(email));

        // dispatchKeyEvent returns true, so an Enter key-down on the field is handled rather than
        // passed on.
        assertTrue("Enter is consumed", email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    private int color(int id) {
        // Resolves a colour resource against the activity's resources so it can be compared with
        // the filter's int colour.
        return activity.getResources().getColor(id);
    }

    private static int underline(EditText field) {
        // Assumes the background's filter is a PorterDuffColorFilter. Another filter type would
        // throw ClassCastException, and a missing filter would throw NullPointerException.
        return ((PorterDuffColorFilter) field.getBackground().getColorFilter()).getColor();
    }
}
