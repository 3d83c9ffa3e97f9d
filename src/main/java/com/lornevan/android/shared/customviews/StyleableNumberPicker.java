/*
 * A NumberPicker that, when built from XML attributes, recolours its selection divider and its
 * digits. The divider and wheel paint are private framework fields, so they are written by
 * reflection, and the child text view is styled too so the drawn wheel and the edit field match.
 * The one-argument constructor skips all styling. Descendant focus is blocked once styling is
 * applied.
 */
package com.lornevan.android.shared.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lornevan.android.Attrs;
import com.lornevan.android.R;
import com.lornevan.android.shared.utils.AppConfig;

import java.lang.reflect.Field;

public class StyleableNumberPicker extends NumberPicker {

    /**
     * Scaled by AppConfig.rating and then used as a pixel size, truncated to int; for example 16 ×
     * 1.5 gives 24.
     */
    private static final int DEFAULT_TEXT_SIZE = 16;

    public StyleableNumberPicker(Context context) {
        super(context);
    }

    public StyleableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    public StyleableNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StyleableNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle(context, attrs);
    }

    /**
     * Index 0 of the styleable is the text colour and index 1 is the divider colour.
     */
    private void applyStyle(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, Attrs.Styleable.StyleableNumberPicker);

        final ColorStateList dividerColorSL = a.getColorStateList(1);
        // With no divider colour set, the default 0x000000 has alpha 0, so the divider is drawn
        // fully transparent.
        final int dividerColor = (dividerColorSL != null) ? dividerColorSL.getDefaultColor() : 0x000000;
        final int maxTextSize = (int) (DEFAULT_TEXT_SIZE * AppConfig.rating),
                textColor = a.getInt(0,
                        getResources().getColor(R.color.reserve_gold));
        // All values are already copied into locals, so the array can be recycled before the
        // styling is applied.
        a.recycle();
        applyColors(textColor, maxTextSize, dividerColor);

        // Blocking descendant focus keeps the inner child from taking focus.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Returns true once the wheel paint and the first child are styled. Returns false if the
     * NumberPicker class or the paint field can't be reached, or if there are no children. The
     * divider step runs on its own and may fail without affecting the result.
     */
    private boolean applyColors(final int textColor, final int textSize,  int dividerColor) {

        Class<?> numberPickerClass;
        try {
            numberPickerClass = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        Field selectionDivider = null;
        try {
            // If the platform has no such field, selectionDivider stays null and the divider is
            // left unchanged.
            selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            Drawable colorDrawable = new ColorDrawable(dividerColor);
            if (selectionDivider != null) {
                selectionDivider.setAccessible(true);
                selectionDivider.set(this, colorDrawable);
            }
        } catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
            e.printStackTrace();
        }


        // The loop returns inside its first successful pass, so only the first child is styled.
        // That child is cast to TextView.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            try {
                // mSelectorWheelPaint draws the scrolling numbers and the child text view shows
                // the current value. Both get the same colour and pixel size. COMPLEX_UNIT_PX
                // matches Paint.setTextSize, which takes pixels.
                Field selectorWheelPaint = numberPickerClass.getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaint.setAccessible(true);
                ((Paint) selectorWheelPaint.get(this)).setColor(textColor);
                ((Paint) selectorWheelPaint.get(this)).setTextSize(textSize);
                ((TextView) child).setTextColor(textColor);
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Forces a redraw so the wheel uses the updated paint.
                invalidate();
                return true;
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
