/*
 * Shows a SlideUpDialog with a plain text content view and checks the window attributes it ends up
 * with: bottom gravity, full width and wrapped height.
 */
package com.lornevan.android.shared.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideUpDialogTest {

    @Test
    public void theSheetIsPinnedToTheBottomAtFullWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideUpDialog dialog = new SlideUpDialog(activity);
        TextView content = new TextView(activity);
        content.setText("Le Bernardin");
        dialog.setContentView(content);
        // The window attributes are checked only after show returns.
        dialog.show();

        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, window.height);
        assertTrue(dialog.isShowing());
    }
}
