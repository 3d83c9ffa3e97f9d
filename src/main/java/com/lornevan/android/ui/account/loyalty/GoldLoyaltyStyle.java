/*
 * Gold-tier style: one gold color from resources fills text, title, background, stroke, modal
 * profile ring and border, with the gold drawer image and avatar placeholder.
 */
package com.lornevan.android.ui.account.loyalty;

import android.content.res.Resources;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;

public final class GoldLoyaltyStyle extends LoyaltyStyle {

    private final int goldColor;
    private final String levelName;

    public GoldLoyaltyStyle() {
        final Resources res = ReserveApplication.getContext().getResources();

        goldColor = res.getColor(R.color.loyalty_gold);
        levelName = res.getString(R.string.loyalty_level_gold);
    }

    @Override
    public int getDrawerImageRes() {
        return R.drawable.drawer_menu_image_1_gold;
    }

    /**
     * Overrides the white base text color, so the header reads gold text on a white badge.
     */
    @Override
    public int getTextColor() {
        return goldColor;
    }

    @Override
    public int getTitleBackgroundColor() {
        return goldColor;
    }

    @Override
    public int getBackgroundColor() {
        return goldColor;
    }

    @Override
    public int getPlaceholderRes() {
        return R.drawable.avatar_placeholder_1_gold;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public int getStrokeColor() {
        return goldColor;
    }

    @Override
    public int getModalProfileColor() {
        return goldColor;
    }

    @Override
    public int getBorderColor() {
        return goldColor;
    }

    @Override
    public int getBadgeColor() {
        // White badge behind gold text and a gold border when styleHeader draws the level header.
        return whiteColor;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.loyalty_modal_description_gold;
    }

}
