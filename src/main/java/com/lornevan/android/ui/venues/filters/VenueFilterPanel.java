/*
 * Binds the venue filter drawer's views from the activity and holds the filter state: sort order,
 * chosen cuisines and vibes, coordinates and an optional recent location. Sort taps go through
 * toggleSort, which logs an analytics event and calls applySort to store the code and restyle the
 * three toggles; buildQuery later turns that code into a search JSON. Codes 0 and 1 are distance,
 * 2 and 3 price, 4 and 5 name. The listener classes read and write the panel's public fields
 * directly. The constructor looks views up with findViewById, so the activity's layout must
 * already be inflated when the panel is built.
 */
package com.lornevan.android.ui.venues.filters;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.ui.venues.lists.VenueListMapFragment;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;

import org.json.JSONObject;

public final class VenueFilterPanel {
    /**
     * The last query built on apply; the fragment's search receives this same object.
     */
    public JSONObject venueQuery;
    /**
     * Overrides the panel coordinates on apply unless its latitude is exactly 0.0; the reset
     * listener sets it to null.
     */
    public SearchRecentLocation recentLocation;

    /**
     * A sort code from 0 to 5, as styled in applySort. An unset int is 0, which applySort labels
     * near to far.
     */
    public int sortOrder;
    /**
     * vibes and cuisines are not created in this class, yet resetFilters and hasActiveFilters call
     * methods on them, so both must be assigned before either method runs.
     */
    public ArrayList<String> vibes;
    public ArrayList<String> cuisines;

    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;

    public final Button moneyToggle;
    public final Button alphaToggle;

    public final VenueListMapFragment fragment;

    public final Button foodButton;
    public final Button locationButton;
    public final Button vibeButton;

    public final Button resetButton;
    public final Button showOptionsButton;

    public final Button locationToggle;

    /**
     * Fallback coordinates for the apply listener, also passed to the location search screen;
     * setLocation copies them to the AppPreferences instance as well.
     */
    public double latitude;
    public double longitude;
    public final Activity activity;
    private final TextView sortStatusLabel;

    public final void closeDrawer() {
        drawerLayout.closeDrawer(navigationView);
    }

    public final void openDrawer() {
        drawerLayout.openDrawer(navigationView);
    }

    /**
     * Both code 0 (near to far) and code 1 (far to near) count as distance sort.
     */
    public final boolean isDistanceSort() {
        return this.sortOrder == 1 || this.sortOrder == 0;
    }

    /**
     * True when at least one cuisine or vibe is chosen; the sort order plays no part.
     */
    public final boolean hasActiveFilters() {
        return cuisines.size() != 0 || vibes.size() != 0;
    }

    public final void setLocation(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
        AppPreferences.getInstance().location = new LatLng(lat, lng);
    }

    /**
     * fragment.getActivity() must be non-null here, because every view lookup goes through it.
     */
    public VenueFilterPanel(VenueListMapFragment fragment) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) activity.findViewById(R.id.drawer_nav_right);

        locationToggle = (Button) activity.findViewById(R.id.location_toggle);
        moneyToggle = (Button) activity.findViewById(R.id.money_toggle);
        alphaToggle = (Button) activity.findViewById(R.id.alpha_toggle);
        sortStatusLabel = (TextView) activity.findViewById(R.id.sort_status_label);

        // The three filter rows reuse one included layout, so each label and button is found
        // inside its include by the same inner ids.
        TextView foodLabel = (TextView) activity.findViewById(R.id.include_food).findViewById(R.id.filter_label);
        TextView locationLabel = (TextView) activity.findViewById(R.id.include_location).findViewById(R.id.filter_label);
        TextView vibeLabel = (TextView) activity.findViewById(R.id.include_vibe).findViewById(R.id.filter_label);

        foodButton = (Button) activity.findViewById(R.id.include_food).findViewById(R.id.filter_button);
        locationButton = (Button) activity.findViewById(R.id.include_location).findViewById(R.id.filter_button);
        vibeButton = (Button) activity.findViewById(R.id.include_vibe).findViewById(R.id.filter_button);
        showOptionsButton = (Button) activity.findViewById(R.id.show_my_options_button);
        resetButton = (Button) activity.findViewById(R.id.reset_filter_button);

        foodLabel.setText(R.string.im_looking_for_colon);
        vibeLabel.setText(R.string.with_colon);
        locationLabel.setText(R.string.near_colon);
    }

    /**
     * Maps a sort code to a search JSON: 1 is distance with false, 2 is price false, 3 is price
     * true, 4 is name true and 5 is name false. Code 0 and any unknown code fall through to
     * distance with true. Against the labels in applySort, true pairs with near to far, low to
     * high and A to Z. Only the distance builders receive the coordinates.
     */
    public static JSONObject buildQuery(int sortOption, float latitude, float longitude) {
        JSONObject jsonObject;
        switch (sortOption) {
            case 1:
                jsonObject = VenueSearch.buildDistanceSort(false, latitude, longitude);
                break;
            case 2:
                jsonObject = VenueSearch.buildPriceSort(false);
                break;
            case 3:
                jsonObject = VenueSearch.buildPriceSort(true);
                break;
            case 4:
                jsonObject = VenueSearch.buildNameSort(true);
                break;
            case 5:
                jsonObject = VenueSearch.buildNameSort(false);
                break;
            default:
                jsonObject = VenueSearch.buildDistanceSort(true, latitude, longitude);
                break;
        }
        return jsonObject;
    }

    /**
     * Reads the black text color through the fragment's resources; styleActive uses Color.WHITE
     * and needs no instance.
     */
    private void styleInactive(Button button) {
        button.setBackgroundResource(R.drawable.button_white);
        button.setTextColor(this.fragment.getResources().getColor(R.color.reserve_black));
    }

    private static void styleActive(Button button) {
        button.setBackgroundResource(R.drawable.button_gold);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Stores the code, then gives exactly one of the three toggles the gold style and sets the
     * status text to the direction. A code outside 0 to 5 is still stored but leaves the buttons
     * and label unchanged.
     */
    private void applySort(int selection) {
        this.sortOrder = selection;
        switch (selection) {
            case 0:
                styleInactive(alphaToggle);
                styleActive(locationToggle);
                styleInactive(moneyToggle);
                sortStatusLabel.setText("Distance: Near to far");
                break;
            case 1:
                styleInactive(alphaToggle);
                styleActive(locationToggle);
                styleInactive(moneyToggle);
                sortStatusLabel.setText("Distance: Far to near");
                break;
            case 2:
                styleInactive(alphaToggle);
                styleInactive(locationToggle);
                styleActive(moneyToggle);
                sortStatusLabel.setText("Price: High to low");
                break;
            case 3:
                styleInactive(alphaToggle);
                styleInactive(locationToggle);
                styleActive(moneyToggle);
                sortStatusLabel.setText("Price: Low to high");
                break;
            case 4:
                styleActive(alphaToggle);
                styleInactive(locationToggle);
                styleInactive(moneyToggle);
                sortStatusLabel.setText("Alphabetical: A to Z");
                break;
            case 5:
                styleActive(alphaToggle);
                styleInactive(locationToggle);
                styleInactive(moneyToggle);
                sortStatusLabel.setText("Alphabetical: Z to A");
                break;
        }
    }

    public final void resetFilters() {
        // Does nothing unless the fragment is added and not detached, because getString needs an
        // attached fragment; in that case filters and sort keep their current values.
        if (this.fragment.isAdded() && !this.fragment.isDetached()) {
            foodButton.setText(this.fragment.getString(R.string.filter_list_cuisine));
            locationButton.setText(this.fragment.getString(R.string.filter_list_my_location));
            vibeButton.setText(this.fragment.getString(R.string.filter_list_vibe));
            cuisines.clear();
            vibes.clear();
            // Goes back to distance near to far, the same code an unset sortOrder has.
            applySort(0);
        }
    }

    /**
     * Reads the shared VenueSearch instance's sort order, not this panel's, and shows the snackbar
     * only for a non-null view when that order is not DEFAULT.
     */
    public static void showAppliedSnackbar(View view) {
        if (view != null) {
            VenueSearch venueSearch = VenueSearch.getInstance();
            if (venueSearch.sortOrder != VenueSearch.Kind.DEFAULT) {
                Snackbar bar = Snackbar.make(view, view.getContext().getString(R.string.filters_applied), Snackbar.LENGTH_LONG);
                bar.setActionTextColor(view.getResources().getColor(R.color.reserve_gold));
                bar.show();
            }
        }
    }

    // toggle: 1 = distance, 2 = price, 3 = alphabetical; tapping the active sort again reverses its order
    static void toggleSort(VenueFilterPanel panel, int toggle) {
        // The analytics value is 1 when the tap switches to the second direction and 0 when it
        // selects the first direction; toggle values other than 1, 2 and 3 do nothing.
        switch (toggle) {
            case 1:
                // Only code 0 leads to 1. From any other code, including 1, the result is 0; for
                // example, tapping distance while price low to high (3) is active gives 0.
                if (panel.sortOrder == 0) {
                    Analytics.with(panel.activity).track("Sort_Tapped", new Properties().putCategory("Venue_Filter").putValue("label", "Distance").putValue("value", Integer.valueOf(1)));
                    panel.applySort(1);
                    break;
                }
                Analytics.with(panel.activity).track("Sort_Tapped", new Properties().putCategory("Venue_Filter").putValue("label", "Distance").putValue("value", Integer.valueOf(0)));
                panel.applySort(0);
                break;
            case 2:
                // From 2 the order moves to 3. From 3 or any other code it moves to 2, so a third
                // tap goes back to high to low.
                if (panel.sortOrder == 2) {
                    Analytics.with(panel.activity).track("Sort_Tapped", new Properties().putCategory("Venue_Filter").putValue("label", "Price").putValue("value", Integer.valueOf(1)));
                    panel.applySort(3);
                    break;
                }
                Analytics.with(panel.activity).track("Sort_Tapped", new Properties().putCategory("Venue_Filter").putValue("label", "Price").putValue("value", Integer.valueOf(0)));
                panel.applySort(2);
                break;
            case 3:
                // Names follow the same pattern: 4 goes to 5, and any other code goes to 4.
                if (panel.sortOrder == 4) {
                    Analytics.with(panel.activity).track("Sort_Tapped", new Properties().putCategory("Venue_Filter").putValue("label", "Alpha").putValue("value", Integer.valueOf(1)));
                    panel.applySort(5);
                    break;
                }
                Analytics.with(panel.activity).track("Sort_Tapped", new Properties().putCategory("Venue_Filter").putValue("label", "Alpha").putValue("value", Integer.valueOf(0)));
                panel.applySort(4);
                break;
        }
    }
}
