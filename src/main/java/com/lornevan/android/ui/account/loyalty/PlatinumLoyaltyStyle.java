/*
 * Platinum-tier style: one platinum color from resources drives every color except text, which
 * keeps the white base default.
 */
package com.lornevan.android.ui.account.loyalty;

import android.content.res.Resources;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;

public final class PlatinumLoyaltyStyle extends LoyaltyStyle {

    private final int platinumColor;
    private final String levelName;

    public PlatinumLoyaltyStyle() {
        final Resources res = ReserveApplication.getContext().getResources();

        platinumColor = res.getColor(R.color.loyalty_platinum);
        levelName = res.getString(R.string.loyalty_level_platinum);
    }

    @Override
    public int getDrawerImageRes() {
        return R.drawable.drawer_menu_image_2_plat;
    }

    @Override
    public int getTitleBackgroundColor() {
        return platinumColor;
    }

    @Override
    public int getBackgroundColor() {
        // LoyaltyDialogFragment uses this value as the text color of the booking counts and
        // message.
        return platinumColor;
    }

    @Override
    public int getPlaceholderRes() {
        return R.drawable.avatar_placeholder_2_plat;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public int getStrokeColor() {
        return platinumColor;
    }

    @Override
    public int getModalProfileColor() {
        return platinumColor;
    }

    @Override
    public int getBorderColor() {
        return platinumColor;
    }

    @Override
    public int getBadgeColor() {
        // The badge is filled with the same platinum color as its border, so styleHeader draws
        // white text on a solid platinum badge.
        return platinumColor;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.loyalty_modal_description_platinum;
    }
}
