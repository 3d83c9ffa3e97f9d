/*
 * Hosts the list of one venue group in one metro, both identified by intent extras. It resolves
 * the group from VenueGroupCache and the metro from the booking repository, then sets the toolbar
 * titles. It then either shows a favorites empty state with sign-up, login or cancel actions, or
 * adds a VenueGroupSubListFragment that receives every intent extra as its arguments.
 */
package com.lornevan.android.ui.venues.groups;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.authentication.login.LoginActivity;
import com.lornevan.android.ui.authentication.signup.CreateAccountActivity;
import com.lornevan.android.ui.metros.MetroDetails;

public class VenueGroupSubListActivity extends BookingRequestActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without a group id there is nothing to show, so the activity closes before inflating any
    // layout.
    if (!getIntent().hasExtra("venueGroupID")) {
      finish();
      VenueGroupSubListFragment.class.getSimpleName();
      return;
    }
    VenueGroupAnalytics.trackListViewed();
    setContentView(R.layout.activity_venue_group_sublist);
    VenueGroupSubListFragment vgsl = new VenueGroupSubListFragment();
    int venueGroupId = getIntent().getIntExtra("venueGroupID", -1);
    int metroId = getIntent().getIntExtra("metroID", -1);
    ToolbarHeaderView headerView = (ToolbarHeaderView) findViewById(R.id.header_view);
    MetroDetails metro = getBookingRepository().getMetro(metroId);
    VenueGroup group = VenueGroupCache.getInstance().getGroup(venueGroupId);
    // If either the group or the metro is missing for these ids, the user is signed out instead of
    // being shown the list.
    if (group == null || metro == null) {
      signOut();
      return;
    }
    headerView.setTitles(group.displayName, metro.name);
    // -99 is the favorites group; show the empty state when it has no venues in this metro
    if (venueGroupId == -99 && group.getVenuesForMetro(getBookingRepository(), metroId).size() == 0) {
      findViewById(R.id.no_favorites_view).setVisibility(View.VISIBLE);
      findViewById(R.id.action_button).setOnClickListener(new DebouncedClickListener() {
        @Override public void onDebouncedClick(View v) {
          if (AccountManager.getInstance().hasNoAccount()) {
            // selectedGroupId is reset to 0 before leaving for account creation; the login button
            // below does the same.
            VenueGroupCache.getInstance().selectedGroupId = 0;
            CreateAccountActivity.start(VenueGroupSubListActivity.this);
          } else {
            // With an account, the button calls the inherited onBookingCancelled instead.
            onBookingCancelled();
          }
        }
      });
      if (AccountManager.getInstance().hasNoAccount()) {
        ((TextView) findViewById(R.id.gold_text_headline)).setText(R.string.join_and_save_msg);
        ((TextView) findViewById(R.id.black_sub_text)).setText(R.string.have_a_goto_guest_msg);
        ((Button) findViewById(R.id.action_button)).setText(R.string.sign_up);
        findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.login_button).setOnClickListener(new DebouncedClickListener() {
          @Override public void onDebouncedClick(View v) {
            VenueGroupCache.getInstance().selectedGroupId = 0;
            LoginActivity.start(VenueGroupSubListActivity.this);
          }
        });
      }
    } else {
      Bundle args = new Bundle();
      // Copying all extras passes venueGroupID and metroID through; the fragment finishes the
      // activity if either is missing or -1.
      args.putAll(getIntent().getExtras());
      vgsl.setArguments(args);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.fragment_container, vgsl);
      transaction.commit();
    }
  }

  @Override public void onBackPressed() {
    VenueGroupAnalytics.trackBackTapped();
    super.onBackPressed();
  }
}
