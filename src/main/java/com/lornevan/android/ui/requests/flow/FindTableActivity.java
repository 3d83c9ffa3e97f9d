/*
 * Lets the user choose a party size and date for a metro and hands the choice back to the caller
 * as an activity result. Both starters use request code 12; starting from a venue also adds the
 * venue ID and an optional restaurant. onCreate resolves the metro, signing out if it is unknown,
 * and builds a FindTableController that holds the selection. Search stores the selection in
 * VenueSearch and returns "startTime" as ISO-8601 together with "people" under RESULT_OK. Cancel
 * returns RESULT_CANCELED.
 */
package com.lornevan.android.ui.requests.flow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.mainactivity.DrawerActivity;
import com.lornevan.android.ui.metros.MetroDetails;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.segment.analytics.Analytics;

import java.io.Serializable;

public class FindTableActivity extends DrawerActivity {

    private FindTableController controller;

    /**
     * The restaurant extra is added only when non-null, and onCreate then falls back to an empty
     * restaurant ID.
     */
    public static void startFromVenue(MetroDetails metro, VenueDetailsActivity currentActivity,
                                      int venueID, Restaurant restaurant) {

        Intent intent = new Intent(currentActivity, FindTableActivity.class);
        intent.putExtra("metroID", metro.metroId);
        intent.putExtra("venueID", venueID);

        if (restaurant != null) {
            intent.putExtra("restaurantId", (Serializable) restaurant);
        }

        currentActivity.startActivityForResult(intent, 12);
    }

    /**
     * Sends no venue ID, so onCreate does not bind the controller's scroll listeners.
     */
    public static void startFromFragment(MetroDetails metro, BaseFragment originFragment) {
        Intent intent = new Intent(originFragment.getActivity(), FindTableActivity.class);
        intent.putExtra("metroID", metro.metroId);

        originFragment.startActivityForResult(intent, 12);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks the metro up with -1 as the default ID. An unknown metro signs the user out
        // without setting any layout.
        MetroDetails requestMetro = getBookingRepository().getMetro(getIntent().
                getIntExtra("metroID", -1));

        if (requestMetro == null) {
            signOut();
        } else {
            setContentView(R.layout.activity_find_table);

            Analytics.with(this).screen("", "Request Settings");

            controller = new FindTableController(this, requestMetro);

            // Scroll listeners are bound only when a venue was given. A missing restaurant becomes
            // "".
            if (getIntent().hasExtra("venueID")) {
                Restaurant restaurant = (Restaurant) getIntent().getSerializableExtra("restaurantId");
                String restaurantId = restaurant != null ? restaurant.getId() : "";
                controller.bindScrollListeners(getIntent().getIntExtra("venueID", -1), restaurantId);
            }

            Button cancelButton = (Button) findViewById(R.id.cancel_button);
            Button searchButton = (Button) findViewById(R.id.pdt_search_button);

            cancelButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent result = new Intent();
                    // The result is set before going back so that the caller receives
                    // RESULT_CANCELED.
                    setResult(RESULT_CANCELED, result);
                    onBackPressed();
                }
            });

            searchButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    FindTableController controller = FindTableActivity.this.controller;

                    // The selection is stored in the shared VenueSearch instance as well as being
                    // returned in the result intent.
                    VenueSearch.getInstance().setSearchDate(controller.partySize, controller.selectedDate);

                    Intent intent = new Intent();
                    intent.putExtra("startTime", controller.selectedDate.getISO8601Format());
                    intent.putExtra("people", controller.partySize);

                    FindTableActivity.this.setResult(RESULT_OK, intent);
                    FindTableActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.navbargoldclosebutton;
    }
}
