package com.lornevan.android.shared.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.lornevan.android.ReserveApplication;

import java.util.concurrent.atomic.AtomicInteger;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * View helper methods.
 */
public final class ViewUtils {
    private static final AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Built at class load, so ReserveApplication.getContext() must already return a context when
     * ViewUtils is first used; the font is loaded at that moment.
     */
    private static final CalligraphyTypefaceSpan calligraphySpan = new CalligraphyTypefaceSpan(loadAppTypeface(ReserveApplication.getContext()));

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateUniqueId() {
        // Below API 17, ids come from a local counter kept within 1 to 0x00FFFFFF.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (; ; ) {
                final int result = idGenerator.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Retries when another thread moved the counter between the read and the write, so
                // no id is handed out twice before wrapping.
                if (idGenerator.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Measures every item of the adapter unconstrained and returns the widest measured width.
     */
    public static int measureMaxItemWidth(Context context, ListAdapter adapter) {
        // UNSPECIFIED lets each item report its full desired width.
        int spec = View.MeasureSpec.UNSPECIFIED;
        int width = View.MeasureSpec.makeMeasureSpec(0, spec);
        int height = View.MeasureSpec.makeMeasureSpec(0, spec);
        int maxWidth = 0;
        int itemType = 0;

        View itemView = null;
        int itemCount = adapter.getCount();

        FrameLayout r = null;
        for (int i = 0; i < itemCount; i++) {
            int positionType = adapter.getItemViewType(i);
            // A recycled view is passed back only while consecutive items share a view type. A
            // change of type forces a fresh view.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // The parent is created lazily, so an empty adapter allocates nothing and returns 0.
            if (r == null) {
                r = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, r);
            itemView.measure(width, height);
            int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Load the default typeface for the app.
     */
    public static Typeface loadAppTypeface(final Context context) {
        return TypefaceUtils.load(context.getAssets(), "fonts/GothamBook.otf");
    }
}
