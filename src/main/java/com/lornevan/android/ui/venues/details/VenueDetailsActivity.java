/*
 * Shows one venue. It logs the view, sets up the map row's MapView, and fetches the venue through
 * VenueApi into the booking repository while a progress wheel shows. showVenue then reads the
 * venue back, fills the detail rows and either hides the booking section or builds the search, a
 * FindTableController and a RequestSlotManager. Map readiness and the venue load can finish in
 * either order, so both call updateMapMarker, which acts only once both are present. A result from
 * the find-table screen rebuilds the controller and reloads the slots.
 */
package com.lornevan.android.ui.venues.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.VenueDetailRow;
import com.lornevan.android.shared.customviews.VenueDetailRowMap;
import com.lornevan.android.shared.customviews.VenueDetailRowWithTwoText;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.requests.flow.FindTableController;
import com.lornevan.android.ui.requests.slots.RequestSlotManager;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;
import com.lornevan.android.ui.webview.WebViewActivity;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.segment.analytics.Properties;

import java.util.Calendar;

/**
 * The venue screen: images, name, cuisine, address with map, hours, links, cancellation policy,
 * and the party / date / time header over the slot strip for booking.
 * Extras: "venueID" (required); "buttonMode" 2 = view only (from a booking or an offer: no header
 * and no slots), 1 = opened inside a request, absent = browsing; "startTime" (ISO) and "people" set
 * the search; "previousScreen" (the screen it was opened from) goes with the "venue_detail_viewed"
 * event.
 */
public class VenueDetailsActivity extends BookingRequestActivity implements OnMapReadyCallback {

    public Venue venue;
    public RequestSlotManager slotManager;
    private FindTableController findTableController;
    private VenueDetailRowMap venueMapRow;
    private GoogleMap googleMap;
    private int venueID;
    private int buttonMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent data = getIntent();

        // Only the presence of the extra is checked. Leaving before setContentView keeps
        // venueMapRow null, which the lifecycle forwards test for.
        if (!data.hasExtra("venueID")) {
            goToHome();
            return;
        }

        setContentView(R.layout.activity_venue_details);
        setTitle("");

        venueID = data.getIntExtra("venueID", -1);
        // An absent buttonMode gives 0, the browsing case.
        buttonMode = data.getIntExtra("buttonMode", 0);

        // The analytics calls run before the fetch, so the view is logged even when loading fails.
        AnalyticsUtils.trackScreen("Venue Details");
        Properties properties = new Properties();
        properties.putValue("venue_id", venueID);
        properties.putValue("previous_screen", data.getStringExtra("previousScreen"));
        AnalyticsUtils.trackEventWithCategory("venue_detail_viewed", "venue_detail", properties);

        venueMapRow = (VenueDetailRowMap) findViewById(R.id.venue_address);
        // The MapView starts before the venue is known; its marker waits for updateMapMarker.
        venueMapRow.getMapView().onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null);
        venueMapRow.getMapView().getMapAsync(this);

        showProgress((ProgressWheel) findViewById(R.id.progress_wheel));

        // A stored copy is shown when the refresh fails; without one the screen cannot be filled.
        VenueApi.getInstance().fetchVenue(venueID, getBookingRepository(), new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                showVenue();
            }

            @Override
            public void onError(int code, String message) {
                if (getBookingRepository().getVenue(venueID) != null) {
                    showVenue();
                } else {
                    showErrorDialog(code, message);
                }
            }
        });
    }

    final void showVenue() {
        // The callback carries no venue, so both the success path and the fallback read it from
        // the repository that was passed to fetchVenue.
        venue = getBookingRepository().getVenue(venueID);

        if (venue == null) {
            goToHome();
            return;
        }

        hideProgress();
        populateDetails();
        updateMapMarker();

        // The header and slot strip need metroDetails, which FindTableController takes, so a venue
        // without them is shown view-only like buttonMode 2.
        if (buttonMode == 2 || venue.metroDetails == null) {
            findViewById(R.id.pdt_header_layout).setVisibility(View.GONE);
            findViewById(R.id.venue_slots_layout).setVisibility(View.GONE);
        } else {
            // The search is updated first, so the slot manager built next starts from the new
            // party size and time.
            applySearchExtras(getIntent());
            // No restaurant is known yet, so null is passed; onActivityResult later passes the
            // slot manager's restaurant.
            findTableController = new FindTableController(this, venue.metroDetails, venue.id, null);
            slotManager = new RequestSlotManager(this, venue);
        }
    }

    /**
     * The slots are looked up for the search's party size and start time: the ones the caller
     * passed, else the current search, else two people at the next half hour.
     */
    private void applySearchExtras(Intent data) {
        VenueSearch search = VenueSearch.getInstance();
        // Without a "people" extra, the current search's party size is kept.
        int people = data.getIntExtra("people", search.getPageSize());

        String startTime = data.getStringExtra("startTime");
        if (startTime != null) {
            // The ISO start is read in the venue's time zone, so the slots match the venue's local
            // clock.
            search.setSearchDate(people, new Date(startTime, venue.timeZone));
        } else if (search.startDate == null) {
            // The start is now in the venue's zone plus 30 minutes, then passed through
            // setDateRoundedToHalfHour.
            Date start = new Date(Calendar.getInstance(venue.timeZone));
            start.addMinutes(30);
            start.setDateRoundedToHalfHour();
            search.setSearchDate(people, start);
        } else if (data.hasExtra("people")) {
            search.setSearchDate(people, search.startDate);
        }
    }

    private void populateDetails() {
        ImageView venueImage = (ImageView) findViewById(R.id.venue_image);
        // The filler drawable is the fallback image when there is no display image.
        Image.loadIntoImageView(this, venueImage, venue.getDisplayImage(), R.drawable.venue_filler_normal);
        venueImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openGallery();
            }
        });

        ((TextView) findViewById(R.id.venue_label)).setText(venue.name);
        setTextOrHide((TextView) findViewById(R.id.venue_cuisine), venue.primaryCuisine());
        setTextOrHide((TextView) findViewById(R.id.venue_tagline), venue.tagline);

        venueMapRow.setText(String.format(getString(R.string.venue_details_address_format),
                venue.address, venue.city, venue.state, venue.postalCode));

        // "Today" is taken in the venue's time zone, so the row shows the venue's local day. The
        // same instant also gives the dialog's weekday.
        final Calendar today = Calendar.getInstance(venue.timeZone);
        VenueDetailRow hours = (VenueDetailRow) findViewById(R.id.venue_hours);
        // The closed string is passed to hoursOn as the text to use when the day has no hours.
        hours.setText(getString(R.string.venue_details_hours_today, venue.hoursOn(new Date(today), getString(R.string.venue_details_closed_all_day))));
        hours.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Bundle args = new Bundle();
                // Calendar numbers the days 1 for Sunday through 7 for Saturday.
                args.putInt("date", today.get(Calendar.DAY_OF_WEEK));
                args.putInt("venueID", venue.id);
                HoursListDialogFragment dialog = new HoursListDialogFragment();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "hoursDialog");
            }
        });

        // A price level of 0 gives an empty label, which hides the row.
        setupTextRow((VenueDetailRowWithTwoText) findViewById(R.id.venue_price), R.string.venue_details_price, priceLabel(venue.priceLevel));
        setupTextRow((VenueDetailRowWithTwoText) findViewById(R.id.venue_dress_code), R.string.venue_details_dress_code, venue.dressCode);
        setupTextRow((VenueDetailRowWithTwoText) findViewById(R.id.venue_chef), R.string.venue_details_executive_chef, venue.executiveChef);

        setupLinkRow((VenueDetailRow) findViewById(R.id.venue_menu), venue.menu);
        setupLinkRow((VenueDetailRow) findViewById(R.id.venue_website), venue.website);

        VenueDetailRow policy = (VenueDetailRow) findViewById(R.id.venue_cancel_policy);
        if (TextUtils.isEmpty(venue.cancellationPolicy)) {
            policy.setVisibility(View.GONE);
        } else {
            policy.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    Intent intent = new Intent(VenueDetailsActivity.this, CancellationPolicyActivity.class);
                    intent.putExtra("cancellationPolicy", venue.cancellationPolicy);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Repeats '$' once per level, e.g. 3 gives "$$$"; zero or a negative level gives "".
     */
    private static String priceLabel(int priceLevel) {
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < priceLevel; i++) {
            label.append('$');
        }
        return label.toString();
    }

    private static void setTextOrHide(TextView view, String text) {
        // Null or empty text hides the view. Nothing here shows it again, so this relies on the
        // details being filled only once.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private void setupTextRow(VenueDetailRowWithTwoText row, int label, String value) {
        if (TextUtils.isEmpty(value)) {
            row.setVisibility(View.GONE);
        } else {
            row.setTexts(getString(label), value);
        }
    }

    /**
     * A missing or invalid URL hides the row; a valid one opens in the in-app browser.
     */
    private void setupLinkRow(VenueDetailRow row, final String url) {
        // isValidUrl is false for null or empty text, so a missing link hides the row as well.
        if (!URLUtil.isValidUrl(url)) {
            row.setVisibility(View.GONE);
            return;
        }
        row.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                WebViewActivity.start(VenueDetailsActivity.this, venue.name, url);
            }
        });
    }

    private void openGallery() {
        // Without images, a tap on the header image does nothing.
        if (venue.images != null && !venue.images.isEmpty()) {
            Intent intent = new Intent(this, GalleryFullScreenActivity.class);
            intent.putExtra("venueID", venue.id);
            // The gallery position is the display image's id, not a list index.
            intent.putExtra("galleryPosition", venue.getDisplayImage().getImageID());
            startActivity(intent);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is kept so updateMapMarker can tell whether it is ready.
        googleMap = map;
        // venueID is used because the venue may not be loaded yet.
        venueMapRow.bindMap(this, map, venueID, null);
        updateMapMarker();
    }

    private void updateMapMarker() {
        // Whichever comes second, the map or the venue, places the marker. A location of 0,0 is
        // taken to mean the venue has no coordinates.
        if (googleMap != null && venue != null && (venue.latitude != 0 || venue.longitude != 0)) {
            venueMapRow.setupMapMarker(venue);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12: FindTableActivity stored the new party size and time in VenueSearch.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && slotManager != null) {
            // The controller is rebuilt with the restaurant the slot manager has loaded by now.
            // slotManager is null in view-only mode, so the check above skips this there.
            findTableController = new FindTableController(this, venue.metroDetails, venue.id, slotManager.restaurant);
            slotManager.loadSlots();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // venueMapRow is null when onCreate left early for a missing venueID.
        if (venueMapRow != null) {
            venueMapRow.getMapView().onResume();
        }
    }

    @Override
    public void onPause() {
        if (venueMapRow != null) {
            venueMapRow.getMapView().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (venueMapRow != null) {
            venueMapRow.getMapView().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This bundle is what onCreate hands back to the MapView on recreation.
        if (venueMapRow != null) {
            Bundle mapViewSaveState = new Bundle();
            venueMapRow.getMapView().onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }
}
