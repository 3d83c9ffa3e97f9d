/*
 * Maps the signed-in user's loyalty level string to a LoyaltyTier and applies that tier's style to
 * drawer views. setTierImage and styleTierBadge both resolve the tier through getTier on each
 * call. getTier reads the current account from the RealmStore, and each tier builds its
 * LoyaltyStyle only once. A missing user or an empty level resolves to Unknown, which hasTier
 * reports as having no tier.
 */
package com.lornevan.android.ui.account.loyalty;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.ui.account.models.Account;

public final class LoyaltyTiers {
  public static void setTierImage(RealmStore realm, ImageView imageView) {
    LoyaltyStyle style = getTier(realm).getStyle();
    imageView.setImageResource(style != null ? style.getDrawerImageRes()
        : R.drawable.drawer_default_metro_img);
  }

  /**
   * Hides the name when the style is the default one. Otherwise it styles and shows the name and,
   * if an avatar is given, strokes its background, which must be a GradientDrawable for the cast
   * to succeed.
   */
  public static void styleTierBadge(RealmStore realm, TextView fullName, View avatar) {
    LoyaltyTier tier = getTier(realm);
    LoyaltyStyle style = tier.getStyle();
    if (style instanceof DefaultLoyaltyStyle) {
      fullName.setVisibility(View.GONE);
    } else {
      style.styleHeader(fullName);
      fullName.setVisibility(View.VISIBLE);
      if (avatar != null) {
        style.applyStroke((GradientDrawable) avatar.getBackground());
      }
    }
  }

  public static LoyaltyTier getTier(RealmStore realm) {
    Account user = realm.getCurrentUser();
    if (user == null) {
      return LoyaltyTier.Unknown;
    } else {
      String loyaltyLevel = user.loyaltyLevel;
      if (TextUtils.isEmpty(loyaltyLevel)) {
        return LoyaltyTier.Unknown;
      } else {
        // Matching uses exact, case-sensitive equals, so "Gold" or "GOLD" resolves to Unknown.
        // Unknown's empty key is never compared here, because an empty level has already returned
        // above.
        return loyaltyLevel.equals(LoyaltyTier.Black.key) ? LoyaltyTier.Black
            : loyaltyLevel.equals(LoyaltyTier.Platinum.key) ? LoyaltyTier.Platinum
                : loyaltyLevel.equals(LoyaltyTier.Gold.key) ? LoyaltyTier.Gold
                    : LoyaltyTier.Unknown;
      }
    }
  }

  public static boolean hasTier(RealmStore realm) {
    return getTier(realm) != LoyaltyTier.Unknown;
  }

  public static enum LoyaltyTier {
    Unknown(""), Gold("gold"), Platinum("platinum"), Black("black");

    final String key;

    LoyaltyTier(String key) {
      this.key = key;
    }

    /**
     * Each enum constant is a single shared instance, so the style built on the first getStyle
     * call is reused for every later caller of that tier.
     */
    private LoyaltyStyle cachedStyle;

    public final LoyaltyStyle getStyle() {
      if (cachedStyle == null) {
        cachedStyle = LoyaltyStyle.fromLevel(this);
      }
      return cachedStyle;
    }
  }
}
