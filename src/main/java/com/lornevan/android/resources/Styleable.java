package com.lornevan.android.resources;

import com.lornevan.android.R;

/**
 * Stand-in for R.styleable as ErrorLinearLayout reads it: the declare-styleable of the same name
 * in res/values/attrs.xml.
 */
public final class Styleable {
    /** 0 errorText */
    public static final int[] ReserveErrorLinearLayout = R.styleable.ReserveErrorLinearLayout;
}
