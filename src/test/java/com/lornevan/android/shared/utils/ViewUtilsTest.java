/*
 * Checks that ViewUtils.measureMaxItemWidth returns exactly the measured width of the widest item,
 * by measuring the longest of three labels directly and comparing.
 */
package com.lornevan.android.shared.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theWidestItemSetsTheWidth() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("NY", "Los Angeles and the South Bay", "Miami"));
        // Item 1 has the longest text. getView with no convertView builds a new view that is
        // measured on its own here.
        TextView widest = (TextView) adapter.getView(1, null, null);
        // A spec of 0 is size 0 in UNSPECIFIED mode, so the view takes its natural text width, and
        // the helper must return that same width.
        widest.measure(0, 0);

        int width = ViewUtils.measureMaxItemWidth(activity, adapter);
        // Checking for a width above zero first stops two zero widths from passing the equality
        // below.
        assertTrue(width > 0);
        assertTrue(width == widest.getMeasuredWidth());
    }
}
