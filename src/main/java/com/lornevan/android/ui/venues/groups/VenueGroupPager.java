/*
 * A fixed-height ViewPager that shows one venue group as a header page followed by venue tiles. It
 * reports swipes by comparing the newly selected page with the last one it saw.
 */
package com.lornevan.android.ui.venues.groups;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.lornevan.android.R;
import com.lornevan.android.ui.venues.model.Venue;

import java.util.List;

public final class VenueGroupPager extends ViewPager {
  private int currentPage;

  public VenueGroupPager(Context context, final VenueGroup group, List<Venue> venues, int metroId) {
    super(context);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        getContext().getResources().getDimensionPixelOffset(R.dimen.venue_group_height)));
    setAdapter(new VenueGroupPagerAdapter(context, group, venues, metroId));
    addOnPageChangeListener(new SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        // currentPage starts at 0. A move from 0 to 1 counts as a header swipe, any other larger
        // index (e.g. 0 to 2) as a left swipe, and any smaller one as a right swipe.
        if (currentPage == 0 && position == 1) {
          VenueGroupAnalytics.trackHeaderSwiped();
        } else if (currentPage < position) {
          VenueGroupAnalytics.trackVenueSwipedLeft(group.internalName);
        } else {
          VenueGroupAnalytics.trackVenueSwipedRight(group.internalName);
        }
        currentPage = position;
      }
    });
  }
}
