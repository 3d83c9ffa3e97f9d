/*
 * A row with one text view, optional compound drawables and an optional divider. The layout comes
 * from the overridable getLayoutId, which both constructors call during construction, so subclass
 * overrides choose the layout before their own constructor bodies run. From XML, index 0 is the
 * left drawable, 1 the right drawable, 2 the text and 3 the divider's left margin. Drawables and
 * text are applied through public setters that subclasses may override.
 */
package com.lornevan.android.shared.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.android.Attrs;
import com.lornevan.android.R;

public class VenueDetailRow extends RelativeLayout {

    private View divider;
    private TextView textView;

    public VenueDetailRow(Context context) {
        super(context);
        // Built from code, the row has no XML layout params, so it sets full width and the
        // row-height dimension itself.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.venue_details_row_height));
        setLayoutParams(params);
        // Code-built rows pass null attrs, so overrides of getLayoutId see no attributes and fall
        // back to their defaults.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(getLayoutId(null), this, true);

        textView = (TextView) view.findViewById(R.id.text);
        divider = view.findViewById(R.id.divider);
    }

    public VenueDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, Attrs.Styleable.VenueDetailsRow, 0, 0
        );

        try {
            // -1 marks an attribute that is absent.
            int drawableLeft = a.getResourceId(0, -1);
            int drawableRight = a.getResourceId(1, -1);
            // getDimension returns pixels as a float, and the cast truncates it. A -1 result means
            // no margin was given.
            int dividerMargin = (int) a.getDimension(3, -1);

            // Retrieve layoutId to be displayed
            int layoutId = getLayoutId(attrs);
            // getLayoutId is virtual. A subclass override runs here, before that subclass's
            // constructor body and field setup.
            LayoutInflater.from(context).inflate(layoutId, this, true);

            textView = (TextView) findViewById(R.id.text);
            divider = findViewById(R.id.divider);

            // The array is the layout's current left, top, right and bottom drawables. Without a
            // right attribute, the layout's own right drawable (slot 2) is passed back through
            // setDrawableRight.
            Drawable[] columns = textView.getCompoundDrawables();
            Drawable leftDrawable = drawableLeft == -1 ? null : getResources().getDrawable(drawableLeft);
            Drawable rightDrawable = drawableRight == -1 ? columns[2] : getResources().getDrawable(drawableRight);

            if (dividerMargin != -1){
                setDividerLeftMargin(dividerMargin);
            }


            // Drawables go through the setters rather than straight to the TextView, so subclasses
            // can redirect or ignore them.
            if (leftDrawable != null) {
                setDrawableLeft(leftDrawable);
            }

            if (rightDrawable != null) {
                setDrawableRight(rightDrawable);
            }

            // An absent text attribute gives null, which TextView shows as empty.
            String text = a.getString(2);

            setText(text);
        } finally {
            a.recycle();
        }
    }

    int getLayoutId(AttributeSet attrs) {
        return R.layout.cell_venue_details_row;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Replaces only the left slot and keeps the other three. The new drawable is sized from its
     * intrinsic bounds.
     */
    public void setDrawableLeft(Drawable drawable) {
        Drawable[] columns = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                columns[1],
                columns[2],
                columns[3]);
    }

    public void setDrawableRight(Drawable drawable) {
        Drawable[] columns = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(
                columns[0],
                columns[1],
                drawable,
                columns[3]);
    }

    /**
     * Does nothing when the layout has no divider or its params are of another type. Re-setting
     * the params makes the margin take effect.
     */
    public void setDividerLeftMargin(int leftMargin){
        if (divider != null){
            ViewGroup.LayoutParams lp = divider.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) lp;
                marginLayoutParams.setMargins(leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                divider.setLayoutParams(marginLayoutParams);
            } else if (lp instanceof LinearLayout.LayoutParams){
                LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) lp;
                marginLayoutParams.setMargins(leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                divider.setLayoutParams(marginLayoutParams);
            }
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. It is ignored when the layout has no divider.
     */
    public void setDividerVisibility(int visibility){
        if (divider != null){
            divider.setVisibility(visibility);
        }
    }

    public TextView getTextView() {
        return textView;
    }
}
