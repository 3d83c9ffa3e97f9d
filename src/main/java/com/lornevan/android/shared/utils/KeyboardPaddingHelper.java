package com.lornevan.android.shared.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Adds bottom padding to a view equal to the part of the screen covered by the soft keyboard,
 * so the keyboard does not hide the EditText fields inside it.
 */
public final class KeyboardPaddingHelper {
    public final View decorView;
    final View paddedView;

    public final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
            Rect r = new Rect();

            //r will be populated with the coordinates of your view that area still visible.
            decorView.getWindowVisibleDisplayFrame(r);

            // Height hidden below the visible frame. For example, a 1920 px display with a frame
            // bottom of 1200 gives 720 px of padding; 0 means no keyboard.
            int heightDiff = decorView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom;
            if (heightDiff != 0) {
                // Padding is written only when it differs, since a change requests layout and
                // fires this listener again. Left, top and right padding are always set to 0.
                if (paddedView.getPaddingBottom() != heightDiff)
                    paddedView.setPadding(0,0,0, heightDiff);

            } else {
                if(paddedView.getPaddingBottom() != 0)
                    paddedView.setPadding(0,0,0,0);
            }
        }
    };

    public KeyboardPaddingHelper(Activity activity, View paddedView) {
        // top view of the activity's window
        decorView = activity.getWindow().getDecorView();
        this.paddedView = paddedView;

        // add a listener for when the keyboard pops up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat no listener is registered, so the padding never changes.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }

    }
}
