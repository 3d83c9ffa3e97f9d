// Stand-in for com.whinc.widget.ratingbar.RatingBar (not served): see the class comment below.
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the whinc rating bar (com.whinc.widget.ratingbar, not served): a row of five tappable
 * stars; tapping star n sets the count to n and tells the listener. Only the members the app calls.
 */
public class RatingBar extends LinearLayout {

    private static final int MAX_COUNT = 5;
    private static final int FILLED = Color.rgb(0xC8, 0x9B, 0x3C);
    private static final int EMPTY = Color.rgb(0xCC, 0xCC, 0xCC);

    private int count;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    /**
     * The attribute set reaches only LinearLayout; the whinc widget's own XML attributes, such as
     * its star count and drawables, are ignored here, so there are always five plain ovals.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < MAX_COUNT; i++) {
            final int starCount = i + 1;
            View star = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = size / 4;
            star.setLayoutParams(params);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCount(starCount);
                }
            });
            addView(star);
        }
        paintStars();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        int previous = this.count;
        this.count = Math.max(0, Math.min(MAX_COUNT, count));
        paintStars();
        if (listener != null) {
            listener.onChange(this, previous, this.count);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void paintStars() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable star = new GradientDrawable();
            star.setShape(GradientDrawable.OVAL);
            star.setColor(i < count ? FILLED : EMPTY);
            getChildAt(i).setBackground(star);
        }
    }

    public interface OnRatingChangeListener {
        void onChange(RatingBar view, int preCount, int curCount);
    }
}
