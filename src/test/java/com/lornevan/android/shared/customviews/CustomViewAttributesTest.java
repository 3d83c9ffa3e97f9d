/*
 * Constructs two custom detail-row views from attribute sets built in code, as if they were
 * inflated from XML, and checks that texts and icons land in the expected child views. Each test
 * builds the AttributeSet from the app's custom attrs, passes it to the (Context, AttributeSet)
 * constructor, and reads the results through the rows' getters or through child views found by id.
 */
package com.lornevan.android.shared.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lornevan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom views read their XML attributes (res/values/attrs.xml) at the indices the code uses. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewAttributesTest {

    /**
     * A fully set-up activity supplies the context the rows are built with.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void detailRowReadsTextsAndIconsFromXml() {
        // Only the left drawable is given, as a drawable resource reference.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rowText, "Party of 4")
                .addAttribute(R.attr.rowSecondaryText, "Tonight 8:00 PM")
                .addAttribute(R.attr.rowDrawableLeft, "@drawable/icon_visibility_on_active")
                .build();
        VenueDetailRowWithTwoText row = new VenueDetailRowWithTwoText(activity, attrs);

        assertEquals("Party of 4", row.getText().toString());
        assertEquals("Tonight 8:00 PM", row.getSecondaryText().toString());
        // This row shows icons in its ImageViews rather than as compound drawables.
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        // No other drawable attribute is set, and imageView5 is expected to stay empty.
        assertEquals(null, ((ImageView) row.findViewById(R.id.imageView5)).getDrawable());
    }

    @Test
    public void receiptRowReadsSubtitleAndSecondaryText() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rowText, "Tip")
                .addAttribute(R.attr.rowSubtitle, "20%")
                .addAttribute(R.attr.rowSecondaryText, "$12.00")
                .build();
        // Three texts are set here: the main text, the subtitle and the secondary text.
        VenueDetailRowWithThreeText row = new VenueDetailRowWithThreeText(activity, attrs);

        assertEquals("Tip", row.getText().toString());
        // The subtitle and secondary text are read from child TextViews found by id rather than
        // through getters.
        assertEquals("20%", ((android.widget.TextView) row.findViewById(R.id.text_subtitle)).getText().toString());
        assertEquals("$12.00", ((android.widget.TextView) row.findViewById(R.id.text_secondary)).getText().toString());
    }
}
