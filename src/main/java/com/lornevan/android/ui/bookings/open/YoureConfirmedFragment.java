/*
 * Shows one open booking and lets the user invite guests, add it to the device calendar, read the
 * venue's cancellation policy, change the booking or cancel it. onCreateView resolves the booking
 * from the arguments and leaves for home if it is missing or no longer open. It then starts a
 * chain: loadCancellationPolicy(false), then fetchVenueFor, then fetchContact, then
 * populateDetails, which binds every row and its click handlers. The chain fills the shared fields
 * booking, cancellationPolicy, restaurant and contact, which the later click handlers and dialogs
 * read. A "booking" broadcast receiver is registered in onResume, unregistered in onPause, and
 * also unregistered while a cancel request is in flight. The embedded map view receives every
 * lifecycle call forwarded from the fragment.
 */
package com.lornevan.android.ui.bookings.open;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.CancelBookingHandler;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.booking.CancellationPolicyHandler;
import com.lornevan.android.network.booking.RestaurantContactTask;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;
import com.lornevan.android.shared.customviews.VenueDetailRow;
import com.lornevan.android.shared.customviews.VenueDetailRowMap;
import com.lornevan.android.shared.customviews.VenueMapGeoClickListener;
import com.lornevan.android.shared.customviews.VenueMapGeoLoadedListener;
import com.lornevan.android.shared.customviews.VenueDetailRowWithTwoText;
import com.lornevan.android.shared.models.CancellationPolicy;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.popupdialogs.AlertDialogFragment;
import com.lornevan.android.shared.popupdialogs.CancelGoDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.BaseToolbarFragment;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.shared.utils.PermissionUtils;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.details.GalleryFullScreenActivity;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.webview.WebViewActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * The app bar offset callback swaps the header and icon variants, the permission callback finishes
 * the calendar insert, and the map callback binds the venue map row.
 */
public class YoureConfirmedFragment extends BaseToolbarFragment implements AppBarLayout.OnOffsetChangedListener, ActivityCompat.OnRequestPermissionsResultCallback, OnMapReadyCallback {

    private static final String TAG = YoureConfirmedFragment.class.getSimpleName();
    ProgressWheel progressWheel;
    /**
     * Restaurant contact text. It is filled by fetchVenueFor or fetchContact, and is passed to the
     * edit screen and to the policy dialogs only when non-empty.
     */
    String contact;
    private ToolbarHeaderView toolbarHeader;
    /**
     * The booking on screen. It is replaced when a broadcast or a reload returns a newer copy, and
     * its venue is swapped in by fetchVenueFor.
     */
    Booking booking;
    /**
     * Policy fetched by loadCancellationPolicy. It stays null until a response carries one, and
     * while null the code falls back to the venue's own policy text.
     */
    CancellationPolicy cancellationPolicy;
    /**
     * Set only when the venue is looked up by referral code. It is passed to the edit screen and
     * counts toward the change-button decision.
     */
    Restaurant restaurant;
    private View rootView;
    private TextView cancelButton, changeButton;
    private ProgressWheel cancelProgressWheel;
    private View cancelProgressLayout;
    /**
     * Last action icon chosen by setNavIcon, kept so onCreateOptionsMenu can reapply it when the
     * menu is inflated after scrolling has already picked an icon.
     */
    private int menuIconRes;
    private int navigationIconRes;
    /**
     * One-off message from the arguments. populateDetails shows it in a snackbar once and then
     * empties it, so later repopulates do not repeat it.
     */
    private String pendingMessage;
    private BroadcastReceiver bookingReceiver;
    private android.support.design.widget.AppBarLayout appBar;
    /**
     * Scroll distance at which the icons switch to their dark variants. 0 means not yet computed;
     * see onOffsetChanged.
     */
    private int collapseOffset;
    private ImageView venueImage;
    /**
     * Whether the toolbar header view is hidden. It starts false, so the first offset callback
     * with a partial collapse hides it.
     */
    private boolean headerHidden;
    private VenueDetailRowMap venueMapRow;
    // Swallows taps on the cancel overlay so they do not reach the screen underneath.
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Created once here but registered only between onResume and onPause, so broadcasts are
        // handled only while the screen is in front.
        bookingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 when the extra is absent, which fails the match below, so only the activity
                // is told.
                int bookingId = intent.getIntExtra("bookingId", -1);

                // Only a broadcast for the booking on screen reloads it from the refreshed
                // repository and rebinds the views.
                if (getBookingRepository() != null && bookingId == booking.bookingId) {
                    getBookingRepository().refresh();

                    booking = getBookingRepository().getBooking(bookingId);
                    populateDetails();
                }
                // The activity is told about every broadcast, matching or not, along with
                // whichever booking is current.
                ReserveActivity activity = (ReserveActivity) getActivity();
                if (activity != null)
                    activity.handleBookingStatus(bookingId, booking);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A numeric booking id takes precedence. The string id is used only when "bookingId" is
        // absent, and it looks the booking up by a different key.
        if (args.containsKey("bookingId")) {
            int bookingId = args.getInt("bookingId");
            booking = getBookingRepository().getBooking(bookingId);
        } else if (args.containsKey("widgetBookingId")) {
            String widgetBookingId = args.getString("widgetBookingId");
            booking = getBookingRepository().getBookingById(widgetBookingId);
        }

        // Returning no view after navigating away keeps the rest of the setup from touching a
        // missing booking.
        if (booking == null) {
            navigateHome();
            return null;
        }

        // A persisted booking must still be OPEN to be shown. A booking that is not persisted is
        // shown whatever its status.
        if (booking.getStatus() != Booking.Status.OPEN && booking.isPersisted()) {
            navigateHome();
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_youre_confirmed, container, false);
        progressWheel = rootView.findViewById(R.id.progress_wheel);
        cancelProgressWheel = rootView.findViewById(R.id.progress_wheel_cancel);
        cancelProgressLayout = rootView.findViewById(R.id.progress_wheel_cancel_layout);
        cancelProgressLayout.setOnClickListener(cancelClickListener);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        changeButton = rootView.findViewById(R.id.change_button);
        toolbarHeader = rootView.findViewById(R.id.header_view);
        ToolbarHeaderView floatHeader = rootView.findViewById(R.id.float_header_view);

        venueImage = rootView.findViewById(R.id.venue_image);

        appBar = rootView.findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);
        toolbar = rootView.findViewById(R.id.toolbar);
        // setBadged runs here because appBar is already assigned, so its forced offset callback
        // can set the icon variants.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle("");
            setBadged(badged);
        }

        // Subtitle such as "Dinner on May 3rd", built from the booking date and pushed to the
        // activity header and to both header views.
        String mealDate = booking.date.getMealNameString() + " on " + booking.date.getMonthDayWithSuffix();
        ((MainActivity) getActivity()).setHeaderText(getString(R.string.title_activity_youre_confirmed), mealDate);
        toolbarHeader.setTitles(getString(R.string.title_activity_youre_confirmed), mealDate);
        floatHeader.setTitles(getString(R.string.title_activity_youre_confirmed), mealDate);
        toolbar.setNavigationIcon(getResources().getDrawable(badged ? R.drawable.menu_icon_white_badged : R.drawable.menu_icon_white));

        venueMapRow = rootView.findViewById(R.id.venue_address);

        // Restores the map view's own state from the bundle written under the same key in
        // onSaveInstanceState. It is null on a first start.
        Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null;
        venueMapRow.getMapView().onCreate(mapViewSavedInstanceState);
        // onMapReady fires later, and it or populateDetails, whichever runs second, places the
        // marker.
        venueMapRow.getMapView().getMapAsync(this);

        venueImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openGallery();
            }
        });

        // Defaults to an empty string, so the snackbar test in populateDetails skips it when no
        // message was passed.
        pendingMessage = args.getString("message", "");
        // navigationIconRes is still 0 here, so this call always applies the white variants over
        // the drawable set just above.
        resetNavIcon();
        // The base-class page spinner runs until populateDetails calls hideLoading at the end of
        // the load chain.
        showProgress(progressWheel);
        // false means load quietly: success or failure, the chain goes on to fetchVenueFor, so the
        // page still loads without a policy.
        loadCancellationPolicy(false);

        return rootView;
    }

    /**
     * Runs at the end of every load chain and after each matching broadcast, so it re-binds every
     * row and listener each time and must stay safe to repeat.
     */
    void populateDetails() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Marks the booking seen under its numeric id as text, or else under cancelReason, and
        // asks the activity to refresh so unseen markers elsewhere update.
        if (booking.isPersisted() && prefs.isBookingUnseen(booking.bookingId)) {
            prefs.markBookingSeen(booking.bookingId + "");
            refreshActivity();
        } else if (booking.hasCancelReason() && prefs.isBookingIdUnseen(booking.cancelReason)) {
            prefs.markBookingSeen(booking.cancelReason);
            refreshActivity();
        }

        TextView name = rootView.findViewById(R.id.venue_label);
        TextView mealDate = rootView.findViewById(R.id.people_time_label);
        VenueDetailRow menu = rootView.findViewById(R.id.venue_menu);
        VenueDetailRow website = rootView.findViewById(R.id.venue_website);
        VenueDetailRow details = rootView.findViewById(R.id.venue_details);
        VenueDetailRowWithTwoText seating = rootView.findViewById(R.id.booking_seating);
        VenueDetailRowWithTwoText note = rootView.findViewById(R.id.booking_note);
        VenueDetailRow policy = rootView.findViewById(R.id.venue_cancel_policy);


        // Tracks the bottom-most visible detail row. Each row that is shown reassigns it in turn:
        // policy, then details, then seating, then note.
        VenueDetailRow lastItem = policy;

        Image.loadIntoImageView(getActivity(), venueImage, booking.venue.getDisplayImage(), R.drawable.venue_filler_normal);

        // Initialize view elements
        name.setText(booking.venue.name);
        mealDate.setText(booking.date.getMealNameString() + " " + getString(R.string.for_text) + " " + booking.partySize + " " + booking.date.getTodayTomorrowOrShortMonthDay(true) + " " + booking.date.getTimeStringToDate(true));
        venueMapRow.setText(String.format(getString(R.string.venue_details_address_format), booking.venue.address, booking.venue.city, booking.venue.state, booking.venue.postalCode));

        // Places the marker only if the map is already ready. Otherwise onMapReady does it later.
        updateMapMarker();

        setupLinkRow(menu, booking.venue.menu);
        setupLinkRow(website, booking.venue.website);

        // Only a complete venue gets the details screen link, on both the row and its header.
        // Otherwise the row and the header arrow are hidden.
        if (booking.venue.complete) {
            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    Intent intent = new Intent(getContext(), VenueDetailsActivity.class);
                    intent.putExtra("venueID", booking.venue.id);
                    intent.putExtra("buttonMode", 2);
                    intent.putExtra("previousScreen", "confirmed_booking");

                    startActivity(intent);
                }
            };

            details.setOnClickListener(clickListener);

            View detailsHeader = rootView.findViewById(R.id.details_header);
            detailsHeader.setOnClickListener(clickListener);

            lastItem = details;
        } else {
            details.setVisibility(View.GONE);

            rootView.findViewById(R.id.header_right_arrow).setVisibility(View.GONE);
        }

        // A low configured rating swaps the details row label for the "more info" text.
        if (AppConfig.rating <= 2.0) {
            details.setText(getString(R.string.more_info_3dots));
        }

        // The seating row shows the venueKey of the accepted response for the booking's request.
        // With no accepted response, the row is hidden.
        if (getBookingRepository().getAcceptedResponse(booking.requestId) != null) {
            seating.setTexts("Seating Type", getBookingRepository().getAcceptedResponse(booking.requestId).venueKey);
            seating.setVisibility(View.VISIBLE);
            lastItem = seating;

        } else {
            seating.setVisibility(View.GONE);
            new StringBuilder("An offer was not found in Realm for BookingRequest #").append(booking.requestId);
        }

        String reference = booking.reference;
        if (!TextUtils.isEmpty(reference)) {
            note.setTexts("Special Requests", reference);
            note.setVisibility(View.VISIBLE);
            lastItem = note;
        } else {
            note.setVisibility(View.GONE);
        }

        // The section header is hidden only when both of its rows are hidden.
        if (note.getVisibility() == View.GONE && seating.getVisibility() == View.GONE) {
            rootView.findViewById(R.id.additional_details_header).setVisibility(View.GONE);
        }


        // Hiding the last row's divider avoids a trailing line. For example, with a complete
        // venue, a seating response and no note, seating was assigned last, so its divider is the
        // one hidden.
        lastItem.setDividerVisibility(View.GONE);

        rootView.findViewById(R.id.invite_friends).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View object) {
                AnalyticsUtils.trackEventWithCategory("confirmed_booking_screen_send_invites_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shared text combines the pluralised party size, the venue, the time range and
                // the day, for example "…for 4 people at <venue> at 7:00 - 9:00 PM Tomorrow".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Our reservation is confirmed for " + getResources().getQuantityString(R.plurals.people, booking.partySize, booking.partySize) + " at " + booking.venue.name + " at " + booking.date.getTimeRangeStringFromDate(booking.date) + " " + booking.date.getTodayTomorrowOrShortMonthDay(false));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Invite guests with..."));
            }
        });

        rootView.findViewById(R.id.add_to_calender).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                AnalyticsUtils.trackEventWithCategory("confirmed_booking_screen_add_to_calendar_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Add to calendar")
                        .setMessage("Add this reservation to your default calendar?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If permission code 2 is missing, it is requested and the insert
                                // waits for onRequestPermissionsResult with the same code.
                                if (PermissionUtils.hasPermission(getActivity(), 2)) {
                                    addToCalendar();
                                } else {
                                    PermissionUtils.requestPermission(getActivity(), 2);
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.nevermind), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
            }
        });

        // The policy row shows if either a fetched policy or the venue's own policy text exists.
        // The click prefers the fetched description.
        boolean cancellationPolicyExists = (cancellationPolicy != null || !TextUtils.isEmpty(booking.venue.cancellationPolicy));

        if (!cancellationPolicyExists) {
            policy.setVisibility(View.GONE);
        } else {
            policy.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    AnalyticsUtils.trackEventWithCategory("booking_detail_cancel_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                    String message = cancellationPolicy != null ? cancellationPolicy.getDescription() : booking.venue.cancellationPolicy;
                    // An instance already registered under the tag is shown again as is, so it
                    // keeps the arguments it was first given.
                    DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("cancellationAlert");
                    if (dialog == null) {
                        dialog = new AlertDialogFragment();
                        dialog.setArguments(AlertDialogFragment.newInstance(getString(R.string.youre_confirmed_cancellation_title), message));
                    }
                    dialog.show(getFragmentManager(), "cancellationAlert");
                }
            });
        }
        changeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View object) {
                AnalyticsUtils.trackEventWithCategory("booking_detail_change_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                // A booking with a cancelReason counts only once a venue id or a restaurant has
                // been loaded for it.
                boolean hasCancellationReason = booking.hasCancelReason() && (booking.getVenueId() > 0 || restaurant != null);

                // Check for Inventory Enabled Venue
                Venue venue = booking.venue;
                boolean inventoryEnabled = venue.inventoryEnabled;

                // These bookings are edited in the app, behind a policy dialog if there is a
                // penalty policy or venue policy text. Other bookings get the generic change
                // dialog instead.
                if (hasCancellationReason || inventoryEnabled) {
                    if(cancellationPolicy != null && cancellationPolicy.isPenalty()){
                        showChangePolicyDialog(cancellationPolicy);
                    } else if (!TextUtils.isEmpty(booking.venue.cancellationPolicy))
                        showChangePolicyDialog(null);
                    else
                        EditBookingActivity.start(getActivity(), booking, restaurant, contact);
                } else {
                    // otherwise show the change dialog
                    showChangeDialog();
                }
            }
        });

        // No venue images means no gallery, so the gallery action is hidden once the menu exists.
        if (booking.venue.images == null && actionMenuItem != null) {
            actionMenuItem.setVisible(false);
        }

        // An unavailable venue leaves the cancel button disabled, grey and with no listener.
        if (!booking.venue.available) {
            cancelButton.setEnabled(false);
            cancelButton.setTextColor(getResources().getColor(R.color.reserve_gray));
        } else {
            cancelButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View object) {
                    // Bookings with a cancelReason are changed through a web page built from the
                    // referral code and that id. The rest load the policy and open the in-app
                    // cancel dialog.
                    if (booking.hasCancelReason()) {
                        WebViewActivity.start(getActivity(), "Update Reservation", String.format(AppConfig.widgetUrlFormat, booking.getReferralCode(), booking.cancelReason));
                    } else {
                        loadCancellationPolicy(true);
                    }
                }
            });
        }

        // "Now" is taken in the venue's time zone and pushed one minute ahead. For example, a
        // 19:00 booking seen at 18:59:30 compares against 19:00:30, is earlier, and so is treated
        // as active.
        Date now = new Date(Calendar.getInstance(booking.venue.timeZone));
        now.addMinutes(1);
        // Once the booking is active, change and cancel are removed and the divider is shown in
        // their place.
        if (booking.date.isEarlierThan(now)) {
            Analytics.with(getActivity()).screen("", "Reservation Flow - Booking Active");
            cancelButton.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.change_button_divider).setVisibility(View.VISIBLE);
        } else
            Analytics.with(getActivity()).screen("", "Reservation Flow - Booking Open");

        if (booking.hasCancelReason()) {
            TextView bookedBy = rootView.findViewById(R.id.bookedby_label);
            bookedBy.setText(getString(R.string.booked_on_resturants_website).toUpperCase());
            bookedBy.setVisibility(View.VISIBLE);
        }

        // Ends the page spinner that onCreateView started, now that every row is bound.
        hideLoading();

        if (!TextUtils.isEmpty(pendingMessage)) {
            Snackbar.make(rootView, pendingMessage, Snackbar.LENGTH_LONG).show();
            pendingMessage = "";
        }
    }

    /**
     * Hides the row when the URL is not valid. Otherwise a tap opens the URL in the in-app web
     * view, titled with the venue name.
     */
    private boolean setupLinkRow(View linkView, final String url) {
        if (!URLUtil.isValidUrl(url)) {
            linkView.setVisibility(View.GONE);
            return false;
        }

        linkView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Both the menu and website rows share this listener, so the view id selects the
                // analytics event.
                if (v.getId() == R.id.venue_website) {
                    AnalyticsUtils.trackEventWithCategory("confirmed_booking_screen_restaurant_website_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                } else if (v.getId() == R.id.venue_menu) {
                    AnalyticsUtils.trackEventWithCategory("confirmed_booking_screen_view_menu_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                }

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", booking.venue.name);
                startActivity(intent);
            }
        });

        return true;
    }

    /**
     * showDialog true is the cancel-button path: it shows the cancel overlay and ends in the
     * cancel dialog or an error alert. false is the page-load path and always continues to
     * fetchVenueFor.
     */
    private void loadCancellationPolicy(final boolean showDialog) {
        final String refcode = booking.getReferralCode();
        // With no referral code, the cancel path skips the network and shows the dialog with the
        // default texts.
        if (showDialog) {
            showProgress();
            if (TextUtils.isEmpty(refcode)) {
                hideProgress();
                showCancellationDialog(null);
                return;
            }
        }

        // fetch the cancellation policy
        String id = booking.hasCancelReason() ? booking.cancelReason : booking.getReferralCode();
        VenueApi api = VenueApi.getInstance();
        final ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                // The policy arrives under the "slotList" extra. Without it, the field keeps its
                // old value and the dialog gets null, which means the default texts.
                CancellationPolicy policy = null;
                if (intent.hasExtra("slotList")) {
                    policy = (CancellationPolicy) intent.getSerializableExtra("slotList");
                    cancellationPolicy = policy;
                }
                if (showDialog) {
                    hideProgress();
                    showCancellationDialog(policy);
                } else{
                    fetchVenueFor();
                }
            }

            @Override
            public void onError(final int code, String message) {
                // On the cancel path a failure stops with an alert. On the load path it is ignored
                // so the venue still loads.
                if (showDialog) {
                    hideProgress();
                    showAlert(getString(R.string.cancellation_error), getString(R.string.cancellation_error_message));
                } else{
                    fetchVenueFor();
                }
            }
        };

        if (TextUtils.isEmpty(id)) {
            VenueApi.fetchCancellationPolicy(callback);
        } else {
            // The per-reservation policy is requested over the socket client, with the handler
            // parsing the reply into the same callback.
            api.client.emit("get", String.format("/mobile/consumer/reservations/%s/policies", id), "", new CancellationPolicyHandler(api, callback, callback), callback);
        }
    }

    @SuppressLint("ValidFragment")
    private void showCancellationDialog(final CancellationPolicy policy) {
        String title = getString(R.string.cancel_title);
        String message1 = getString(R.string.youre_confirmed_cancellation_message1_default);
        String message2 = getString(R.string.youre_confirmed_cancellation_message2_default);
        int bgColor = 0;

        if (policy != null && policy.isPenalty()) {
            message1 = policy.getAbridged_description();
            title = getString(R.string.youre_confirmed_cancellation_title);
            if (policy.isPenalty()) {
                message2 = policy.getWarning();
                bgColor = R.drawable.button_red;
            }
        } else if (!TextUtils.isEmpty(booking.venue.cancellationPolicy)) {
            message1 = booking.venue.cancellationPolicy;
            title = getString(R.string.youre_confirmed_cancellation_title);
            message2 = null;
            bgColor = R.drawable.button_red;
        }

        // The tag is shared with showChangePolicyDialog. A dialog found under it gets fresh texts
        // but keeps the actions it was created with.
        CancelGoDialogFragment dialog = (CancelGoDialogFragment) getFragmentManager().findFragmentByTag("cancellationDialog");
        if (dialog == null) {
            dialog = PageDialogFragment.with(new PageDialogActions() {
                @Override
                protected void onGoClicked() {
                    AnalyticsUtils.trackEventWithCategory("policy_cancel_booking_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                    dismiss();
                    // Covers the screen with the cancel overlay, whose click listener swallows
                    // taps, until the request answers.
                    showProgress();

                    // stop listening for booking updates while cancelling
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookingReceiver);

                    // cancel the booking
                    ReservationApi api = ReservationApi.getInstance();
                    // The id is read when Go is tapped, so a booking swapped in by a broadcast
                    // before then is the one cancelled.
                    int bookingId = booking.bookingId;
                    ApiCallback callback = new ApiCallback() {
                        @Override
                        public void onSuccess(Intent intent) {
                            AnalyticsUtils.trackEventWithCategory("cancel_reservation_successful", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                            // On success the receiver is not re-registered, since the screen
                            // leaves for home.
                            navigateHome();
                        }

                        @Override
                        public void onError(int code, String description) {
                            hideProgress();
                            // Re-registers because the attempt failed and the screen stays on this
                            // booking.
                            LocalBroadcastManager.getInstance(YoureConfirmedFragment.this.getActivity()).registerReceiver(bookingReceiver, new IntentFilter("booking"));
                            // Only the connection and cancellation error codes show an alert. Any
                            // other code just removes the spinner.
                            if (code == ApiCallback.ErrorCode.CONNECTION_ERROR) {
                                showConnectionErrorDialog();
                            } else if (code == ApiCallback.ErrorCode.CANCELLATION_ERROR) {
                                showAlert(YoureConfirmedFragment.this.getString(R.string.cancellation_error), YoureConfirmedFragment.this.getString(R.string.cancellation_error_message));
                            }
                        }
                    };
                    api.client.emit("get", String.format("/mobile/consumer/bookings/%d/cancel", bookingId), "", new CancelBookingHandler(api, callback), callback);
                }

                @Override
                protected void onCancelClicked() {
                    AnalyticsUtils.trackEventWithCategory("policy_cancel_booking_nevermind_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                    super.onCancelClicked();
                }
            });
            dialog.setArguments(CancelGoDialogFragment.buildArgumentsWithMessage2(title, message1, message2, getString(R.string.nevermind), getString(R.string.cancel)));
        } else {
            dialog.setTitle(title);
            dialog.setMessage(message1);
            dialog.setMessage2(message2);
        }
        // 0 is never a valid resource id, so 0 here means keep the dialog's default background.
        if (bgColor != 0) {
            dialog.setBackgroundRes(bgColor);
        }
        // && binds tighter than ||: the contact is attached when it is non-empty and either the
        // fetched policy has a penalty or the venue has policy text.
        if (!TextUtils.isEmpty(contact) && (policy != null && policy.isPenalty() || booking.venue != null && !TextUtils.isEmpty(booking.venue.cancellationPolicy))) {
            dialog.contactInfo = contact;
        }
        dialog.show(getFragmentManager(), "cancellationDialog");
    }

    /**
     * Builds the analytics payload shared by every event on this screen. "policy" prefers the
     * fetched abridged description over the venue text, and policy_applied is true when that text
     * is non-empty.
     */
    private static Properties trackingProperties(YoureConfirmedFragment fragment) {
        Properties properties = new Properties();
        properties.putValue("restaurant_id", fragment.booking.getReferralCode());
        properties.putValue("venue_id", fragment.booking.venue.id);
        properties.putValue("reservation_id", fragment.booking.hasCancelReason() ? fragment.booking.cancelReason : fragment.booking.getReferralCode());
        String policy = fragment.booking.venue.cancellationPolicy;
        if (fragment.cancellationPolicy != null) {
            policy = fragment.cancellationPolicy.getAbridged_description();
        }
        properties.putValue("policy", policy);
        properties.putValue("policy_applied", !TextUtils.isEmpty(policy));
        return properties;
    }

    // Shown before editing a booking whose venue has a cancellation policy
    private void showChangePolicyDialog(CancellationPolicy policy) {
        // Defaults to the venue policy text. The change button passes null when only that text
        // exists.
        String message = booking.venue.cancellationPolicy;
        if (policy != null) {
            message = policy.getAbridged_description();
        }
        String title = getString(R.string.youre_confirmed_cancellation_title);
        CancelGoDialogFragment dialog = (CancelGoDialogFragment) getFragmentManager().findFragmentByTag("cancellationDialog");
        if (dialog == null) {
            dialog = PageDialogFragment.with(new PageDialogActions() {
                @Override
                protected void onGoClicked() {
                    // Starts and then stops the page spinner around launching the edit screen. The
                    // dialog is dismissed before the edit screen starts.
                    showProgress(progressWheel);
                    dismiss();
                    EditBookingActivity.start(getActivity(), booking, restaurant, contact);
                    hideLoading();
                }
            });
            dialog.setArguments(CancelGoDialogFragment.buildArgumentsWithMessage2(title, message, "", getString(R.string.nevermind), getString(R.string.continue_text)));
        } else {
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setMessage2("");
        }
        dialog.setBackgroundRes(R.drawable.button_red);
        if (!TextUtils.isEmpty(contact) && (policy != null && policy.isPenalty() || booking.venue != null && !TextUtils.isEmpty(booking.venue.cancellationPolicy))) {
            dialog.contactInfo = contact;
        }
        dialog.show(getFragmentManager(), "cancellationDialog");
    }

    private void showChangeDialog() {
        // An existing "changeDialog" is re-shown without new arguments, so its message keeps the
        // venue name it was built with.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("changeDialog");
        if (dialog == null) {
            dialog = PageDialogFragment.with(new PageDialogActions() {
                @Override
                protected void onGoClicked() {
                    AnalyticsUtils.trackEventWithCategory("change_modal_contact_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                    super.onGoClicked();
                }

                @Override
                protected void onCancelClicked() {
                    AnalyticsUtils.trackEventWithCategory("change_modal_nevermind_tapped", "Confirmed_Booking", trackingProperties(YoureConfirmedFragment.this));
                    super.onCancelClicked();
                }
            });
            dialog.setArguments(CancelGoDialogFragment.buildArguments(getString(R.string.venue_details_change_title),
                    getString(R.string.venue_details_change_message, booking.venue.name),
                    getString(R.string.nevermind), getString(R.string.ok)));
        }
        dialog.show(getFragmentManager(), "changeDialog");
    }

    private void fetchContact() {
        // Fetches only when no contact is known yet. Every branch, including failure, ends in
        // populateDetails, which finishes the load chain.
        if (TextUtils.isEmpty(contact)) {
            VenueApi api = VenueApi.getInstance();
            Venue venue = booking.venue;
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    if (intent.hasExtra("contact")) {
                        contact = intent.getStringExtra("contact");
                    }
                    populateDetails();
                }

                @Override
                public void onError(int code, String message) {
                    populateDetails();
                }
            };
            // The venue's source is fetched, and the task passes the contact to the callback.
            api.fetchVenueSource(venue, new RestaurantContactTask(api, callback));
        } else {
            populateDetails();
        }
    }

    private void fetchVenueFor() {
        // With no venue id but a referral code, the venue is built from the restaurant record.
        // Otherwise it is fetched by id into the repository and read back from there.
        if (booking.getVenueId() <= 0 && !TextUtils.isEmpty(booking.getReferralCode())) {
            VenueApi.getInstance().fetchRestaurant("", booking.getReferralCode(), new ApiCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    // The restaurant's venue replaces the booking's, and the contact from the same
                    // reply lets fetchContact skip its own request when that value is non-empty.
                    restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
                    Venue venue = new Venue(restaurant);
                    booking.setVenue(venue);
                    contact = intent.getStringExtra("contact");
                    fetchContact();
                }

                @Override
                public void onError(int code, String message) {
                    // Without a venue the screen cannot be bound, so a failed lookup leaves for
                    // home.
                    navigateHome();
                }
            });
        } else {
            VenueApi.getInstance().fetchVenue(booking.getVenueId(), getBookingRepository(), new ApiCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    // The fetch stores the venue in the repository, so the booking is given the
                    // stored copy.
                    Venue venue = getBookingRepository().getVenue(booking.getVenueId());
                    booking.setVenue(venue);
                    fetchContact();
                }

                @Override
                public void onError(int code, String message) {
                    navigateHome();
                }
            });
        }
    }

    private void showConnectionErrorDialog() {
        showAlert(getString(R.string.connection_error), getString(R.string.connection_error_message));
    }

    private void openGallery() {
        // The gallery opens only for a complete venue with images, positioned at the image
        // currently displayed.
        if (booking.venue.images != null && booking.venue.complete) {
            Intent intent = new Intent(getActivity(), GalleryFullScreenActivity.class);
            intent.putExtra("venueID", booking.venue.id);
            intent.putExtra("galleryPosition", booking.venue.getDisplayImage().getImageID());
            startActivity(intent);
        }
    }

    @Override
    public void onOffsetChanged(android.support.design.widget.AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();

        // Fraction collapsed: 0 when expanded, 1 when fully collapsed. For example, an offset of
        // -150 over a range of 300 gives 0.5. When the range is 0, 0/0 gives NaN, which fails both
        // tests below and leaves the header as it is.
        float collapsePercentage = (float) Math.abs(verticalOffset) / (float) totalScrollRange;

        // The toolbar header shows only at full collapse. The flag check avoids setting the same
        // visibility again on every scroll step.
        if (collapsePercentage == 1 && headerHidden)
            setHeaderVisibility(View.VISIBLE);
        else if (collapsePercentage < 1 && !headerHidden)
            setHeaderVisibility(View.GONE);

        // Computed once, at 67% of the range. For example, a range of 300 gives 201. A range of 0
        // leaves it 0, so the next callback tries again.
        if (collapseOffset == 0) {
            collapseOffset = (int) (appBarLayout.getTotalScrollRange() * 0.67);
        }

        int verticalOffsetAbs = Math.abs(verticalOffset);
        // Below the threshold the white icons are used. At or past it the dark nav icon and gold
        // gallery icon are used, badged or not. With a threshold of 201, an offset of -250 picks
        // the dark ones.
        if (verticalOffsetAbs < collapseOffset) {
            resetNavIcon();

        } else if (verticalOffsetAbs >= collapseOffset) {
            setNavIcon(badged ? R.drawable.menu_icon_badged : R.drawable.menu_icon, R.drawable.action_bar_icon_gallery_gold);
        }
    }

    private void setHeaderVisibility(int visibility) {
        toolbarHeader.setVisibility(visibility);
        // Keeps the flag in step with the view, because onOffsetChanged relies on it.
        headerHidden = visibility == View.GONE;
    }

    private void resetNavIcon() {
        setNavIcon(badged ? R.drawable.menu_icon_white_badged : R.drawable.menu_icon_white, R.drawable.action_bar_icon_gallery_white);
    }

    private void setNavIcon(int navIcon, int actionIconRes) {
        // If the nav icon is unchanged, the action icon is not touched either, since the two
        // always change as a pair in this class.
        if (navigationIconRes == navIcon) {
            return;
        }
        // The nav icon is recorded only while attached. A detached call leaves navigationIconRes
        // unchanged so a later call will retry.
        if (getActivity() != null) {
            navigationIconRes = navIcon;
            if (toolbar != null) {
                toolbar.setNavigationIcon(navigationIconRes);
            }
        }
        if (actionMenuItem != null) {
            actionMenuItem.setIcon(actionIconRes);
        }
        // Stored even before the menu exists, so onCreateOptionsMenu can apply it.
        menuIconRes = actionIconRes;
    }

    private MenuItem actionMenuItem;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.youre_confirmed_actionbar, menu);
        // The first item of the inflated menu is taken as the gallery action whose icon follows
        // the scroll state.
        actionMenuItem = menu.getItem(0);

        // A stored icon means setNavIcon has already run, so both saved icons are reapplied.
        // Otherwise the expanded white variants are set.
        if (menuIconRes > 0) {
            if (getActivity() != null) {
                toolbar.setNavigationIcon(navigationIconRes);
            }
            actionMenuItem.setIcon(menuIconRes);
        } else {
            resetNavIcon();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_gallery:
                openGallery();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 while the socket is connected and for a booking with a cancelReason
        // reloads the reservations and re-reads the booking by cancelReason.
        if (requestCode == 11 && BookingSocketManager.getInstance().isConnected() && booking.hasCancelReason()) {
            showProgress(progressWheel);
            ReservationApi api = ReservationApi.getInstance();
            api.getReservations(new ApiCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    getBookingRepository().refresh();

                    refreshActivity();

                    booking = getBookingRepository().getBookingById(booking.cancelReason);

                    // If the reload no longer has the booking, the screen leaves. Otherwise the
                    // venue, contact and details chain runs again.
                    if (booking == null) {
                        navigateHomeFromBack();
                    } else {
                        fetchVenueFor();
                    }

                    hideLoading();
                }

                @Override
                public void onError(int code, String description) {
                    navigateHomeFromBack();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The map view is created in onCreateView, which may have returned early, so every map
        // lifecycle call checks the row first.
        if (venueMapRow != null) {
            venueMapRow.getMapView().onResume();
        }

        // Pairs with the unregister in onPause. Registering on each resume means broadcasts reach
        // the receiver only while the screen is in front.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookingReceiver, new IntentFilter("booking"));

        // Checks only once the venue has been loaded, so the re-check is skipped before the load
        // chain has set a venue.
        if (booking != null && booking.venue != null) {
            checkBookingState();
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookingReceiver);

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
        // Starts from a copy of outState's current entries, lets the map write into it, then
        // stores it under the key onCreateView reads back.
        Bundle mapViewSaveState = new Bundle(outState);
        if (venueMapRow != null) {
            venueMapRow.getMapView().onSaveInstanceState(mapViewSaveState);
        }
        outState.putBundle("mapViewSaveState", mapViewSaveState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the cancel overlay only. The page spinner is ended by hideLoading, which reaches the
     * base-class version this method overrides.
     */
    public final void hideProgress() {
        cancelProgressLayout.setVisibility(View.GONE);
        cancelProgressWheel.stopSpinning();
    }

    /**
     * The fragment manager re-creates a shown dialog from its class, which must be public and
     * static: this page's dialogs are this class, running the button actions given to it.
     */
    public static class PageDialogFragment extends CancelGoDialogFragment {
        /**
         * Set only by with(), so it is null in an instance that the fragment manager recreated,
         * and then the buttons fall back to the base dialog's behaviour.
         */
        private PageDialogActions actions;

        /**
         * Links the dialog and its actions both ways, so the actions can dismiss the dialog and
         * reach its activity.
         */
        static PageDialogFragment with(PageDialogActions actions) {
            PageDialogFragment dialog = new PageDialogFragment();
            dialog.actions = actions;
            actions.dialog = dialog;
            return dialog;
        }

        @Override
        protected void onGoClicked() {
            // Each button forwards to the actions when present, else to the base dialog.
            if (actions != null) {
                actions.onGoClicked();
            } else {
                super.onGoClicked();
            }
        }

        @Override
        protected void onCancelClicked() {
            if (actions != null) {
                actions.onCancelClicked();
            } else {
                super.onCancelClicked();
            }
        }
    }

    /**
     * The button actions of a PageDialogFragment; by default each button closes the dialog.
     */
    abstract static class PageDialogActions {
        /**
         * Set by PageDialogFragment.with before the dialog is shown. dismiss and getActivity rely
         * on it being set.
         */
        PageDialogFragment dialog;

        protected void onGoClicked() {
            dismiss();
        }

        protected void onCancelClicked() {
            dismiss();
        }

        final void dismiss() {
            dialog.dismiss();
        }

        /**
         * Inside this page's anonymous subclasses, an unqualified getActivity() or dismiss()
         * resolves to these members rather than the fragment's, so it reaches the dialog's host
         * activity.
         */
        final FragmentActivity getActivity() {
            return dialog.getActivity();
        }
    }

    /**
     * Reaches the base class's page spinner, which this class's own hideProgress override would
     * otherwise shadow.
     */
    private void hideLoading() {
        super.hideProgress();
    }

    /**
     * A dialog opened over this screen is up: the spinner that covered its loading stops.
     */
    public final void onCancelDialogShown() {
        hideProgress();
    }

    /**
     * Ends the page spinner, not the cancel overlay, when the permission dialog appears.
     */
    public final void onLocationPermissionDialogShown() {
        hideLoading();
    }

    /**
     * Shows the full-screen cancel overlay and spins its wheel. The overlay's click listener
     * swallows taps until hideProgress runs.
     */
    private void showProgress() {
        cancelProgressLayout.setVisibility(View.VISIBLE);
        cancelProgressWheel.spin();
    }

    @Override
    public final void setBadged(boolean badged) {
        super.setBadged(badged);

        if (appBar != null) {
            // Re-runs the offset logic as if fully expanded, so the white icons switch to the
            // badged or unbadged variant right away.
            onOffsetChanged(appBar, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        // Code 2 matches the request made from the add-to-calendar dialog. A grant finishes the
        // insert, and a refusal shows the rationale.
        if (requestCode == 2) {
            if (PermissionUtils.handlePermissionResult(requestCode, grantResults)) {
                addToCalendar();
            } else {
                PermissionUtils.showPermissionRationale(rootView, 2);
            }
        }
    }

    private void addToCalendar() {
        // Re-checks the permission, since it can be called from the result callback. Without it,
        // nothing is inserted and no toast is shown.
        if (getActivity() != null && PermissionUtils.hasPermission(getActivity(), 2)) {
            ContentResolver cr = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, booking.date.getCalendar().getTimeInMillis());
            // The booking's calendar is cloned before adding an hour, so the booking's own time
            // stays untouched. The event always lasts one hour from the booking time.
            Calendar endCal = (Calendar) booking.date.getCalendar().clone();
            endCal.add(Calendar.HOUR_OF_DAY, 1);
            values.put(CalendarContract.Events.DTEND, endCal.getTimeInMillis());
            values.put(CalendarContract.Events.TITLE, "Reservation for " + getResources().getQuantityString(R.plurals.people, booking.partySize, booking.partySize) + " at " + booking.venue.name);
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.EVENT_LOCATION, booking.venue.name + ", " + booking.venue.address + ", " + booking.venue.city + ", " + booking.venue.state + " " + booking.venue.postalCode);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, booking.date.getCalendar().getTimeZone().getID());

            cr.insert(CalendarContract.Events.CONTENT_URI, values);

            Toast.makeText(getActivity(), "Event added", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void checkBookingState() {
        super.checkBookingState();

        if (booking != null && getBookingRepository() != null) {
            getBookingRepository().refresh();

            // Bookings with a cancelReason are re-read by that id, and others by the numeric
            // booking id, matching how they were loaded.
            Booking b = booking.hasCancelReason() ? getBookingRepository().getBookingById(booking.cancelReason) : getBookingRepository().getBooking(booking.bookingId);

            // Leaves when the booking has vanished or, once persisted, is no longer OPEN, the same
            // rule onCreateView applies.
            if (b == null || (b.isPersisted() && b.getStatus() != Booking.Status.OPEN)) {
                navigateHome();
            }
        }
    }

    @Override
    public final boolean isLoading() {
        // Either the cancel overlay or the base page spinner counts as loading.
        return cancelProgressLayout.getVisibility() == View.VISIBLE || super.isLoading();
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // The map can become ready before or after populateDetails, so the marker is updated here
        // as well.
        venueMapRow.bindMap(getActivity(), googleMap, booking.getVenueId(), booking);
        updateMapMarker();
    }

    private void updateMapMarker() {
        // Needs both a ready map and a loaded venue. Whichever of populateDetails or onMapReady
        // comes second passes this check.
        if (venueMapRow != null && venueMapRow.getGoogleMap() != null && booking != null && booking.venue != null) {
            // A latitude or longitude of exactly 0 is treated as missing, which sends the venue to
            // postal-code geocoding.
            if (booking.venue.latitude != 0 && booking.venue.longitude != 0) {
                venueMapRow.setupMapMarker(booking.venue);
            } else {
                // no coordinates: locate the venue by geocoding
                VenueDetailRowMap mapRow = venueMapRow;
                FragmentActivity activity = getActivity();
                Venue venue = booking.venue;
                Geocoder geocoder = new Geocoder(activity);
                try {
                    // Asks for at most one match for the postal code and centres the camera on it
                    // at zoom 12. With no match, the camera stays where it is.
                    List<Address> addresses = geocoder.getFromLocationName(venue.postalCode, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        mapRow.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0F));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A geocoder I/O failure hides the map view. The click listeners below are
                    // still attached.
                    mapRow.mapView.setVisibility(View.GONE);
                }
                // The geocoded case gets its own row and map click listeners, built from the same
                // row, activity and venue.
                mapRow.setOnClickListener(new VenueMapGeoClickListener(mapRow, activity, venue));
                mapRow.googleMap.setOnMapClickListener(new VenueMapGeoLoadedListener(mapRow, activity, venue));
            }
        }
    }
}
