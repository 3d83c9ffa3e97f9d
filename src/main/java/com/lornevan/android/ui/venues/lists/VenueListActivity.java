/*
 * Hosts a VenueListRecommendationsFragment in the map container and blocks the back button while
 * that fragment reports pending requests.
 */
package com.lornevan.android.ui.venues.lists;

import android.os.Bundle;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.shared.utils.BookingRequestActivity;

public class VenueListActivity extends BookingRequestActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_venue_list);

    findViewById(R.id.drawer_layout);

    // The fragment is added only on a fresh start. After recreation the fragment manager restores
    // it, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_venue_map_container, new VenueListRecommendationsFragment(), "fragmentTag")
          .commit();
    }
  }

  @Override protected final int getHomeIconResource() { return R.drawable.navbargoldclosebutton; }

  @Override public void onBackPressed() {
    // The fragment in the container must be a BaseFragment. The one added in onCreate returns
    // false from hasPendingRequests, so back always proceeds.
    if (!((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_venue_map_container))
        .hasPendingRequests()) {
      super.onBackPressed();
    }
  }
}
