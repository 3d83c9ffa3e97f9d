/*
 * Base for the per-tier visual styles: fromLevel picks a subclass for a tier, subclasses supply
 * colors, drawables and strings, and the final apply and style methods combine those colors with
 * one shared stroke width. Resources come from the application context, so that context must exist
 * before this class or a subclass is first used.
 */
package com.lornevan.android.ui.account.loyalty;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;

import java.io.Serializable;

public abstract class LoyaltyStyle implements Serializable {

    /**
     * Loaded once when the class initializes and shared by every ring and header stroke.
     */
    private static final int strokeWidth = ReserveApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.loyalty_profile_circle_stroke_width);

    final int whiteColor = ReserveApplication.getContext().getResources().getColor(R.color.white);

    /**
     * Gold, Platinum and Black get their own style; any other tier, including null, falls back to
     * DefaultLoyaltyStyle.
     */
    public static LoyaltyStyle fromLevel(final LoyaltyTiers.LoyaltyTier loyaltyLevel) {
        if (loyaltyLevel == LoyaltyTiers.LoyaltyTier.Gold) {
            return new GoldLoyaltyStyle();
        } else if (loyaltyLevel == LoyaltyTiers.LoyaltyTier.Platinum) {
            return new PlatinumLoyaltyStyle();
        } else if (loyaltyLevel == LoyaltyTiers.LoyaltyTier.Black) {
            return new BlackLoyaltyStyle();
        }

        return new DefaultLoyaltyStyle();
    }

    LoyaltyStyle() {
    }

    public abstract int getDrawerImageRes();

    public abstract int getTitleBackgroundColor();

    public abstract int getBackgroundColor();

    public abstract int getPlaceholderRes();

    public abstract String getLevelName();

    int getTextColor() {
        return whiteColor;
    }

    public void styleDivider(final View divider) {
    }

    public void styleText(final TextView textView) {
    }

    protected abstract int getStrokeColor();

    protected abstract int getModalProfileColor();

    protected abstract int getBorderColor();

    protected abstract int getBadgeColor();

    public final void applyStroke(final GradientDrawable ring) {
        ring.setStroke(strokeWidth, getStrokeColor());
    }

    public final void applyProfileStroke(final GradientDrawable ring) {
        ring.setStroke(strokeWidth, getModalProfileColor());
    }

    /**
     * The header's background must be a GradientDrawable or the cast fails; it gets the border
     * stroke, badge fill, level name and text color.
     */
    public final void styleHeader(final TextView levelHeader) {
        final GradientDrawable drawable = (GradientDrawable) levelHeader.getBackground();
        drawable.setStroke(strokeWidth, getBorderColor());
        drawable.setColor(getBadgeColor());

        levelHeader.setText(getLevelName());
        levelHeader.setTextColor(getTextColor());
    }

    public abstract int getDescriptionRes();
}
