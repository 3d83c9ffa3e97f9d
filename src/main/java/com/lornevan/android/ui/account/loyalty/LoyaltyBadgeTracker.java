/*
 * Sends one analytics event in the Drawer_Navigation category when the drawer's loyalty badge is
 * tapped. The event name comes from the current user's tier as resolved by LoyaltyTiers.getTier,
 * and the Unknown tier matches no case, so it sends nothing.
 */
package com.lornevan.android.ui.account.loyalty;

import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.utils.AnalyticsUtils;

public final class LoyaltyBadgeTracker {
  public static void trackBadgeTap(RealmStore realm) {
    LoyaltyTiers.LoyaltyTier tier = LoyaltyTiers.getTier(realm);
    if (tier != null) {
      switch (tier) {
        case Gold:
          AnalyticsUtils.trackEvent("drawer_menu_gold_loyalty_badge_tapped", "Drawer_Navigation");
          break;
        case Platinum:
          AnalyticsUtils.trackEvent("drawer_menu_platinum_loyalty_badge_tapped",
              "Drawer_Navigation");
          break;
        case Black:
          AnalyticsUtils.trackEvent("drawer_menu_black_loyalty_badge_tapped", "Drawer_Navigation");
          break;
      }
    }
  }
}
