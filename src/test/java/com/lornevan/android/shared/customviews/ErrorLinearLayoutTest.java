/*
 * Checks that ErrorLinearLayout reads its errorText attribute and, once inflation finishes,
 * appends an error view after the children it already holds.
 */
package com.lornevan.android.shared.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.view.View;

import com.lornevan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorLinearLayoutTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void errorLayoutAppendsItsErrorTextBelowTheFields() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.errorText, "Email or password is wrong")
                .build();
        ErrorLinearLayout layout = new ErrorLinearLayout(activity, attrs);
        View field = new TextInputEditText(activity);
        // A field is added before onFinishInflate so the position of the appended view can be
        // checked.
        layout.addView(field);
        // Called by hand because the layout is constructed in code rather than inflated, so the
        // framework never invokes it.
        layout.onFinishInflate();

        assertEquals(2, layout.getChildCount());
        // The error view sits at index 1, after the field at index 0.
        assertSame(layout.errorView, layout.getChildAt(1));
        assertEquals("Email or password is wrong", layout.errorView.getText().toString());
    }
}
