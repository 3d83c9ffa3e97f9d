package com.lornevan.android;

/**
 * Stand-in for R.styleable as the custom views in shared/customviews read it: each array is the
 * declare-styleable of the same name in res/values/attrs.xml, whose attr order gives the indices
 * the views read.
 */
public final class Attrs {

    public static final class Styleable {
        /** 0 rowDrawableLeft, 1 rowDrawableRight, 2 rowText, 3 rowDividerMarginLeft, 4 rowSecondaryText, 5 rowSubtitle, 6 rowLayout */
        public static final int[] VenueDetailsRow = R.styleable.VenueDetailsRow;
        /** 0 pickerTextColor, 1 pickerDividerColor */
        public static final int[] StyleableNumberPicker = R.styleable.StyleableNumberPicker;
        /** 0 underlineColor */
        public static final int[] ReserveTextInputLayout = R.styleable.ReserveTextInputLayout;
    }
}
