package com.lornevan.android.shared.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrolling body of the confirm-request and confirmed-booking screens: the support library's
 * NestedScrollView, so it scrolls under a collapsing app bar.
 */
public class NestedScrollView extends android.support.v4.widget.NestedScrollView {

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
