/*
 * Wraps the analytics calls of the venue-group screens, turning each UI action into a screen view
 * or a named event through the inherited AnalyticsUtils helpers. Every event other than the list
 * screen view starts from newEventProperties, so all of them carry the same category. The swipe
 * events share one event name and differ only in a direction property.
 */
package com.lornevan.android.ui.venues.groups;

import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.segment.analytics.Properties;

class VenueGroupAnalytics extends AnalyticsUtils {
  private static final String logTag = VenueGroupAnalytics.class.getSimpleName();

  public static void trackListViewed() {
    trackScreen("Venue Group List");
  }

  public static void trackListVenueTapped() {
    trackEventWithProperties("Venue Group List Venue Tapped", newEventProperties());
  }

  public static void trackVenueTileTapped(int venueId, String name, int position) {
    Properties properties = newEventProperties();
    properties.put("venueID", venueId);
    properties.put("name", name);
    properties.put("position", position);
    trackEventWithProperties("Venue Group Venue Tile Tapped", properties);
  }

  public static void trackHeaderSwiped() {
    trackEventWithProperties("Venue Group Header Tile Swiped", newEventProperties());
  }

  /**
   * The pager calls this when the page index increases, that is, when the user moves to a later
   * tile.
   */
  public static void trackVenueSwipedLeft(String internalName) {
    trackVenueSwiped("left", internalName);
  }

  public static void trackVenueSwipedRight(String internalName) {
    trackVenueSwiped("right", internalName);
  }

  private static void trackVenueSwiped(String direction, String internalName) {
    Properties properties = newEventProperties();
    properties.put("swipe_direction", direction);
    properties.put("internal_name", internalName);
    trackEventWithProperties("Venue Group Venue Tile Swiped", properties);
  }

  public static void trackHeaderTapped(String groupName) {
    Properties properties = newEventProperties();
    properties.put("internal_name", groupName);
    trackEventWithProperties("Venue Group Header Tile Tapped", properties);
  }

  public static void trackBackTapped() {
    trackEventWithProperties("Venue Group List Back Tapped", newEventProperties());
  }

  /**
   * A fresh Properties is built on each call, so keys added for one event are not carried into
   * another.
   */
  private static Properties newEventProperties() {
    return new Properties().putCategory("Venue_Groups");
  }
}
