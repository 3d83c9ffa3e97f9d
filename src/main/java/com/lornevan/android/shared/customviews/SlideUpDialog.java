/*
 * A dialog that sits at the bottom of the screen, with its look and animation taken from the
 * DialogMapVenueInfoSlideAnim style. All three setContentView variants end in the two-argument
 * one. That method removes the title bar, sets the content, and then resizes the window to wrap
 * its content, pinned to the bottom edge.
 */
package com.lornevan.android.shared.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lornevan.android.R;

/**
 * Custom dialog that slides up from the bottom of the screen when displayed.
 *
 * @see #setContentView(View)
 */
public final class SlideUpDialog extends Dialog {
    public SlideUpDialog(Context context) {
        super(context, R.style.DialogMapVenueInfoSlideAnim);
    }

    /**
     * Inflates R.layout.bottom_sheet_profile_image with no parent and passes it to
     * setContentView(View), so it gets the same window setup.
     */
    @Override public final void setContentView(int layoutResID) {
        final View root = getLayoutInflater().inflate(R.layout.bottom_sheet_profile_image, null);
        setContentView(root);
    }

    @Override public final void setContentView(View view) {
        setContentView(view, null /* layoutParams */);
    }

    @Override public final void setContentView(View view, ViewGroup.LayoutParams params) {
        // Window features must be requested before any content is added, so this has to stay ahead
        // of super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A null params means the caller gave no layout params, so the one-argument overload is
        // used.
        if (params == null) {
            super.setContentView(view);
        } else {
            super.setContentView(view, params);
        }

        // Height wraps the content and gravity is BOTTOM, which pins the dialog to the bottom
        // edge. Width comes from the theme's layout_width and falls back to MATCH_PARENT when the
        // theme does not set it.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.gravity = Gravity.BOTTOM;
        TypedArray a = getContext().obtainStyledAttributes(new int[] {
                android.R.attr.layout_width
        });
        try {
            layout.width = a.getLayoutDimension(0, WindowManager.LayoutParams.MATCH_PARENT);
        } finally {
            // The TypedArray is recycled in finally so it is returned even if reading the
            // dimension throws.
            a.recycle();
        }
        // The edited attributes only take effect once they are written back to the window.
        getWindow().setAttributes(layout);
    }
}
