/*
 * Black-tier style: resolves its colors and level name from application resources once at
 * construction, and pairs white backgrounds and text with black-tier colors for strokes, borders,
 * badges and dividers.
 */
package com.lornevan.android.ui.account.loyalty;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;

public final class BlackLoyaltyStyle extends LoyaltyStyle {

    private final int textColor;
    private final String levelName;
    private final int modalProfileColor;
    private final int borderColor;
    private final int titleBackgroundColor;

    public BlackLoyaltyStyle() {
        final Resources res = ReserveApplication.getContext().getResources();

        // This one color serves both getStrokeColor and getBadgeColor; header text stays white
        // because getTextColor is not overridden.
        textColor = res.getColor(R.color.loyalty_black);
        levelName = res.getString(R.string.loyalty_level_black);
        modalProfileColor = res.getColor(R.color.loyalty_black_modal_profile_color);
        borderColor = res.getColor(R.color.loyalty_black_border);
        titleBackgroundColor = res.getColor(R.color.loyalty_black_title_background);
    }

    @Override
    public int getDrawerImageRes() {
        return R.drawable.drawer_menu_image_3_black;
    }

    @Override
    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    @Override
    public int getBackgroundColor() {
        // White, unlike the other tiers; LoyaltyDialogFragment uses this value as the text color
        // of the booking counts and message.
        return whiteColor;
    }

    @Override
    public int getPlaceholderRes() {
        return R.drawable.avatar_placeholder_3_black;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public int getStrokeColor() {
        return textColor;
    }

    @Override
    public int getModalProfileColor() {
        return modalProfileColor;
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public int getBadgeColor() {
        return textColor;
    }

    @Override
    public void styleDivider(final View divider) {
        // Only this tier colors dividers; the other styles keep the base method, which leaves them
        // untouched.
        divider.setBackgroundResource(R.color.loyalty_black_divider);
    }

    @Override
    public void styleText(final TextView textView) {
        // Forces the text white; the other styles keep the base no-op and leave label text as laid
        // out.
        textView.setTextColor(whiteColor);
    }

    @Override
    public int getDescriptionRes() {
        return R.string.loyalty_modal_description_black;
    }

}
