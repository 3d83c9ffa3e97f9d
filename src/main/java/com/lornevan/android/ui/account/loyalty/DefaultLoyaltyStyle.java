/*
 * Fallback style for any tier other than Gold, Platinum and Black: every color is the
 * reserve_black resource except the white badge, and the level name is the unknown-level string.
 */
package com.lornevan.android.ui.account.loyalty;

import android.content.res.Resources;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;

public final class DefaultLoyaltyStyle extends LoyaltyStyle {

    private final int defaultColor;
    private final String levelName;

    public DefaultLoyaltyStyle() {
        final Resources res = ReserveApplication.getContext().getResources();

        defaultColor = res.getColor(R.color.reserve_black);
        levelName = res.getString(R.string.loyalty_level_unknown);
    }

    @Override
    public int getDrawerImageRes() {
        return R.drawable.drawer_default_metro_img;
    }

    /**
     * Overrides the white base text color so header text uses the same dark color as its border.
     */
    @Override
    public int getTextColor() {
        return defaultColor;
    }

    @Override
    public int getTitleBackgroundColor() {
        return defaultColor;
    }

    @Override
    public int getBackgroundColor() {
        return defaultColor;
    }

    @Override
    public int getPlaceholderRes() {
        return R.drawable.profile_icon;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public int getStrokeColor() {
        return defaultColor;
    }

    @Override
    public int getModalProfileColor() {
        return defaultColor;
    }

    @Override
    public int getBorderColor() {
        return defaultColor;
    }

    @Override
    public int getBadgeColor() {
        return whiteColor;
    }

    @Override
    public int getDescriptionRes() {
        // The description reuses the unknown-level name string rather than a separate modal
        // description.
        return R.string.loyalty_level_unknown;
    }
}
