/*
 * Drives PasswordEditText through touch events and text changes to check the eye-icon toggle and
 * the length rule. A tap far from the right edge is ignored. Each tap at the right end swaps the
 * input type between masked and visible password, and swaps the end compound drawable between the
 * two icon fields.
 */
package com.lornevan.android.shared.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordEditTextTest {

    /**
     * Input type of a masked text password field; toggling twice must return to exactly this
     * value.
     */
    private static final int MASKED = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tappingTheEyeIconShowsThenMasksThePassword() {
        PasswordEditText field = new PasswordEditText(activity);
        field.setInputType(MASKED);
        field.setText("secret1");
        // Gives the view a width of 600 px so touch x positions can be measured against its right
        // edge.
        field.layout(0, 0, 600, 100);

        // x = 100 lies well inside the text area, so onTouch returns false and the input type is
        // left as it was.
        assertFalse("a tap on the text leaves the input alone", field.onTouch(field, release(100)));
        assertEquals(MASKED, field.getInputType());

        // x = 595 is 5 px from the right edge, where the end drawable sits, so the tap is
        // consumed.
        assertTrue(field.onTouch(field, release(595)));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType());
        // Index 2 of getCompoundDrawables is the right drawable, which now shows the
        // visibility-off icon.
        assertSame(field.visibilityOffIcon, field.getCompoundDrawables()[2]);

        assertTrue(field.onTouch(field, release(595)));
        assertEquals(MASKED, field.getInputType());
        assertSame(field.visibilityOnIcon, field.getCompoundDrawables()[2]);
    }

    @Test
    public void aPasswordNeedsMoreThanFourCharacters() {
        PasswordEditText field = new PasswordEditText(activity);
        field.setText("abcd");
        // The boundary lies between 4 and 5 characters: 'abcd' fails and 'abcde' passes.
        assertFalse(field.hasValidLength());
        field.setText("abcde");
        assertTrue(field.hasValidLength());
    }

    private static MotionEvent release(float x) {
        // A release at height 50, halfway down the 100 px view, with zero down and event times and
        // no meta state.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0);
    }
}
