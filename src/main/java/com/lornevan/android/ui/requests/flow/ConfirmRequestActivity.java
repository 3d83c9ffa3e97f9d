/*
 * Shows the last review screen of the reservation flow for one venue, then sends the kind of
 * request named by the FlowMode in the "requestType" extra: Normal, Waitlist, InstantBooking or
 * EditBooking. The static starters pack the venue, restaurant, slot, party size and ISO-8601 start
 * and end times into the intent. onCreate reads these back, picks a layout and gets a cancellation
 * policy (from the server or from the venue) before calling buildItems, which fills the labels and
 * wires the submit button. Submitting goes through RequestFlow and then ReservationApi or
 * BookingRequestApi, whose callbacks open the resulting booking or request screen and finish this
 * activity. onOffsetChanged and the layout listeners adjust the header and app bar as the bar
 * collapses or the keyboard opens.
 */
package com.lornevan.android.ui.requests.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.NestedScrollView;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.shared.utils.KeyboardPaddingHelper;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.DrawerActivity;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.requests.slots.models.Slot;
import com.lornevan.android.ui.venues.model.Venue;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.Serializable;
import java.util.Calendar;

public class ConfirmRequestActivity extends DrawerActivity
        implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts the screen for an instant booking of one slot. The Restaurant and slot.slot are cast
     * to Serializable and Parcelable, so both types must implement those interfaces or the cast
     * throws ClassCastException.
     */
    public static void startInstantBooking(Activity activity, int venueId, Restaurant restaurant,
                                           int people, SlotItem slot) {

        Intent intent = new Intent(activity, ConfirmRequestActivity.class);

        intent.putExtra("venueID", venueId);
        intent.putExtra("restaurantId", (Serializable) restaurant);
        intent.putExtra("slotObject", (Parcelable) slot.slot);
        intent.putExtra("people", people);
        // Start and end are both taken from the same slot time, so in buildItems
        // startDate.isSameTimeAs(endDate) holds and the time label shows one time instead of a
        // range.
        intent.putExtra("startTime", slot.getDate().getISO8601Format());
        intent.putExtra("endTime", slot.getDate().getISO8601Format());
        intent.putExtra("requestType", RequestFlow.FlowMode.InstantBooking);

        activity.startActivity(intent);
    }

    /**
     * Copies every extra from the caller's bundle and then replaces only the two times. The bundle
     * must already carry "venueID", "restaurantId" and "requestType": onCreate sends the user home
     * without the venue ID, and buildItems switches on the request type.
     */
    public static void startWithTimes(Activity activity, Bundle bundle, Date startTime,
                                      Date endTime) {
        Intent intent = new Intent(activity, ConfirmRequestActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("startTime", startTime.getISO8601Format());
        intent.putExtra("endTime", endTime.getISO8601Format());
        activity.startActivity(intent);
    }

    /**
     * Starts the screen in EditBooking mode for an existing booking. onCreate uses the key that is
     * set here to look the booking up again in the repository.
     */
    public static void startEditBooking(Activity activity, Booking booking, Restaurant restaurant, int partySize, SlotItem slot) {
        Intent intent = new Intent(activity, ConfirmRequestActivity.class);

        // A booking with a cancel reason is identified by its cancelReason string under
        // "widgetBookingId", and any other booking by its int bookingId. The submit handler
        // repeats the same hasCancelReason test to choose updateReservation or updateBooking.
        if (booking.hasCancelReason()) {
            intent.putExtra("widgetBookingId", booking.cancelReason);
        } else {
            intent.putExtra("bookingId", booking.bookingId);
        }

        intent.putExtra("venueID", booking.getVenueId());
        intent.putExtra("restaurantId", (Serializable) restaurant);
        intent.putExtra("slotObject", (Parcelable) slot.slot);
        intent.putExtra("people", partySize);
        intent.putExtra("startTime", slot.getDate().getISO8601Format());
        intent.putExtra("endTime", slot.getDate().getISO8601Format());
        intent.putExtra("requestType", RequestFlow.FlowMode.EditBooking);

        activity.startActivity(intent);
    }

    TextInputLayout noteInput;
    /**
     * Policy text from the server or from the venue. When it is empty, buildItems hides both
     * policy layouts, and analytics report policy_applied as false.
     */
    String cancellationPolicy;
    private View cancellationPolicyLayout;
    private NestedScrollView scrollView;
    AppBarLayout appBar;
    private ToolbarHeaderView header;
    Venue venue;
    private int partySize;
    private Date startDate;
    private Date endDate;
    private RequestFlow.FlowMode requestType;

    private Booking booking;
    /**
     * Used only for BookingRequestApi.submitRequest, which covers Normal and Waitlist requests.
     */
    private ApiCallback requestCallback;
    /**
     * Used for both edit calls and for createReservation in InstantBooking mode. Its success path
     * opens the booking screen.
     */
    private ApiCallback editCallback;
    View contentView;
    private Slot slot;
    private String restaurantId;
    private KeyboardPaddingHelper keyboardWatcher;
    /**
     * Written by the keyboard layout listener, so that the app bar collapses only when the
     * keyboard goes from hidden to shown.
     */
    boolean keyboardVisible;
    /**
     * Stays 0 until the first onOffsetChanged call, which sets it to 67% of the app bar's scroll
     * range.
     */
    private int collapseThreshold;
    /**
     * Mirrors the header's visibility, so that setHeaderVisibility runs only when the state must
     * change and not on every offset callback.
     */
    private boolean headerHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without a venue ID nothing can be shown, so the activity goes home and returns before
        // setting any layout.
        if (!intent.hasExtra("venueID")) {
            goToHome();
            return;
        }

        // The repository is tried first, with -1 as the default ID. If it has no such venue, a
        // Venue is built from the Restaurant extra, so that extra must be present whenever the
        // venue is not cached.
        venue = getBookingRepository().getVenue(intent.getIntExtra("venueID", -1));
        if (venue == null) {
            Restaurant restaurant = (Restaurant) intent.getSerializableExtra("restaurantId");
            venue = new Venue(restaurant);
        }

        requestType = (RequestFlow.FlowMode) intent.getSerializableExtra("requestType");
        // The EditBooking layout is set up without the app bar, header or keyboard listener, so
        // appBar and header stay null in that mode. Code that touches appBar later checks it for
        // null first.
        if (requestType == RequestFlow.FlowMode.EditBooking) {
            setContentView(R.layout.activity_confirm_request_edit_booking);
            contentView = findViewById(android.R.id.content);
        } else {
            setContentView(R.layout.activity_confirm_request);
            contentView = findViewById(android.R.id.content);

            appBar = (AppBarLayout) findViewById(R.id.appbar);

            Venue venue = this.venue;

            header = (ToolbarHeaderView) findViewById(R.id.header_view);
            ToolbarHeaderView floatHeader = (ToolbarHeaderView) findViewById(R.id.float_header_view);
            // Both headers get the same titles. Only the header field is later shown or hidden by
            // onOffsetChanged.
            header.setTitles(venue.name, getString(R.string.confirm_review_request));
            floatHeader.setTitles(venue.name, getString(R.string.confirm_review_request));

            // Registering here is what makes onOffsetChanged run as the app bar scrolls.
            appBar.addOnOffsetChangedListener(this);

            final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The root height minus the visible frame height gives the space taken by the
                    // keyboard and any system bars. For example, a root of 1920 px with a visible
                    // frame from 0 to 1100 gives a difference of 820.
                    Rect r = new Rect();
                    contentView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = contentView.getRootView().getHeight() -
                            (r.bottom - r.top);

                    if (heightDiff > 100 * AppConfig.rating) {  // a large height difference
                        // means the keyboard is probably open

                        if (!keyboardVisible) {
                            // The listener fires on every layout pass. Collapsing only on the
                            // change to visible means a user who expands the bar again while the
                            // keyboard stays open is not collapsed on the next pass.
                            appBar.setExpanded(false);
                        }

                        keyboardVisible = true;
                    } else {
                        keyboardVisible = false;
                    }
                }
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }

        // Segment screen event with an empty category.
        Analytics.with(this).screen("", "Reservation Flow - Submit Request");

        noteInput = (TextInputLayout) findViewById(R.id.request_note_input);
        cancellationPolicyLayout = findViewById(R.id.cancellation_policy_layout);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        // Moves the starting focus to dummy_view instead of an input field.
        findViewById(R.id.dummy_view).requestFocus();


        // Defaults to a party of 2 when no "people" extra was passed.
        partySize = intent.getIntExtra("people", 2);
        // Both ISO-8601 times are parsed in the venue's time zone, so the labels and the isToday
        // check below use the venue's clock rather than the device's.
        startDate = new Date(intent.getStringExtra("startTime"), venue.timeZone);
        endDate = new Date(intent.getStringExtra("endTime"), venue.timeZone);
        // The "restaurantId" extra is needed here in every mode, even when the venue came from the
        // repository.
        restaurantId = ((Restaurant) intent.getSerializableExtra("restaurantId")).getId();
        slot = intent.getParcelableExtra("slotObject");

        // Only one of the two keys is set by startEditBooking. Intents from other starters set
        // neither, and booking stays null.
        if (intent.hasExtra("bookingId")) {
            int bookingId = intent.getIntExtra("bookingId", -1);
            booking = getBookingRepository().getBooking(bookingId);
        } else if (intent.hasExtra("widgetBookingId")) {
            String bookingId = intent.getStringExtra("widgetBookingId");
            booking = getBookingRepository().getBookingById(bookingId);
        }

        // An edit cannot go ahead without its booking, so the user is signed out and onCreate
        // returns before any callbacks or views are set up.
        if (requestType == RequestFlow.FlowMode.EditBooking && booking == null) {
            signOut();
            return;
        }

        // On success, reads the new container ID (-1 if the response has none), opens that request
        // and closes this screen. On a SUSPENDED error, hides the progress wheel, refreshes the
        // repository and shows the suspension dialog for the current account. Any other error goes
        // to showErrorDialog.
        requestCallback = new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                int bookingRequestContainerID = data.getIntExtra("bookingRequestContainerID", -1);
                openBookingRequest(bookingRequestContainerID);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                if (code == ErrorCode.SUSPENDED) {
                    hideProgress();
                    getBookingRepository().refresh();

                    Account account = getBookingRepository().getCurrentUser();
                    SuspendedAccountHelper.showSuspensionDialog(ConfirmRequestActivity.this, getSupportFragmentManager(), account);
                } else {
                    ConfirmRequestActivity.this.showErrorDialog(code, message);
                }
            }
        };

        // A success toast is only given for EditBooking. Instant bookings pass null. The
        // response's "widgetBookingId" decides which booking screen opens; without it, the int
        // "bookingId" is used with -1 as the default. Errors are handled the same way as in
        // requestCallback.
        editCallback = new ApiCallback() {
            @Override
            public void onSuccess(Intent data) {
                String toastText = null;
                if (requestType == RequestFlow.FlowMode.EditBooking) {
                    toastText = "New reservation time confirmed";
                }
                if (data.hasExtra("widgetBookingId")) {
                    String bookingId = data.getStringExtra("widgetBookingId");
                    openWidgetBookingWithMessage(bookingId, toastText);
                } else {
                    int bookingID = data.getIntExtra("bookingId", -1);
                    openBookingWithMessage(bookingID, toastText);
                }

                finish();
            }

            @Override
            public void onError(int code, String message) {
                if (code == ErrorCode.SUSPENDED) {
                    hideProgress();
                    getBookingRepository().refresh();

                    Account account = getBookingRepository().getCurrentUser();
                    SuspendedAccountHelper.showSuspensionDialog(ConfirmRequestActivity.this, getSupportFragmentManager(), account);
                } else {
                    ConfirmRequestActivity.this.showErrorDialog(code, message);
                }
            }
        };

        // The padding helper is only set up on Lollipop and later, and never in EditBooking mode.
        // Its listener is added to the decor view here and removed again in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                requestType != RequestFlow.FlowMode.EditBooking) {

            keyboardWatcher = new KeyboardPaddingHelper(this, contentView);
            KeyboardPaddingHelper watcher = keyboardWatcher;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                watcher.decorView.getViewTreeObserver().addOnGlobalLayoutListener(watcher.keyboardListener);
            }
        }

        // The wheel stays up until buildItems runs, either right away or after the policy request
        // returns.
        ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        showProgress(progressWheel);

        // Only non-Normal modes with a restaurant ID ask the server for a policy for this party
        // size and time range. If that call fails, the venue's own policy is used, so buildItems
        // runs once whatever the result.
        if (requestType != RequestFlow.FlowMode.Normal && !TextUtils.isEmpty(restaurantId)) {
            BookingRequestApi.getInstance().getCancellationPolicy(partySize, restaurantId,
                    startDate, endDate, venue.timeZone, new ApiCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            cancellationPolicy = data.getStringExtra("cancellationPolicy");
                            buildItems();
                        }

                        @Override
                        public void onError(int code, String message) {
                            cancellationPolicy = venue.cancellationPolicy;
                            buildItems();
                        }
                    });
        } else {
            cancellationPolicy = venue.cancellationPolicy;

            buildItems();
        }
    }

    /**
     * Fills the review screen after cancellationPolicy is known and wires the submit button.
     * onCreate calls it exactly once, either directly or from the policy callback, and it starts
     * by hiding the progress wheel.
     */
    void buildItems() {
        TextView ifEverythingOk = (TextView) findViewById(R.id.if_everything_ok);

        final TextView viewPolicy = (TextView) findViewById(R.id.view_policy);
        Button sendRequestButton = (Button) findViewById(R.id.send_reservation_request_button);
        TextView cancellationPolicyText =
                (TextView) findViewById(R.id.cancellation_policy);
        TextView cancellationAgreeText =
                (TextView) findViewById(R.id.cancellation_policy_agree_text);
        View cancellationBarLayout = findViewById(R.id.cancellation_policy_bar_layout);
        TextView partySizeLabel = (TextView) findViewById(R.id.party_size_label);
        TextView dateLabel = (TextView) findViewById(R.id.date_label);
        TextView timeLabel = (TextView) findViewById(R.id.time_label);
        TextView specialRequestInfo = (TextView) findViewById(R.id.special_request_info);
        ImageView venueImage = (ImageView) findViewById(R.id.venue_image);
        TextView requestDetailsHeader = (TextView) findViewById(R.id.request_details_header);

        hideProgress();

        // Picks the submit label for the mode. The Normal mode falls to the default. EditBooking
        // leaves requestDetailsHeader at its layout text.
        int submit;
        switch (requestType) {
            case Waitlist:
                requestDetailsHeader.setText(R.string.confirm_review_waitlist_details);
                submit = R.string.confirm_review_complete_waitlist;
                break;
            case InstantBooking:
                requestDetailsHeader.setText(R.string.confirm_review_reservation_details);
                submit = R.string.confirm_review_complete_reservation;
                break;
            case EditBooking:
                submit = R.string.confirm_review_confirm_reservation;
                break;
            default:
                submit = R.string.confirm_review_complete_send_request;
                break;
        }

        // Skipped for EditBooking. Otherwise the sentence names the submit label and the venue.
        if (requestType != RequestFlow.FlowMode.EditBooking) {
            ifEverythingOk.setText(getString(R.string.confirm_review_if_everything_ok,
                    getString(submit), venue.name));
        }

        // A non-empty policy turns the "view policy" text into an underlined link and fills the
        // policy texts. An empty one hides both policy layouts, and the link gets no listener.
        if (!TextUtils.isEmpty(cancellationPolicy)) {
            viewPolicy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            viewPolicy.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Logs an event that depends on the mode; EditBooking logs nothing. Traced
                    // through the inner switches: Normal keeps category "request_confirm" with no
                    // restaurant_id, InstantBooking uses "booking_confirm" with restaurant_id, and
                    // Waitlist uses "waitlist_request_confirm" with restaurant_id.
                    switch (requestType) {
                        case Normal:
                            Properties policy2_viewProperties = new Properties();
                            String policy2_viewCategory = "request_confirm";
                            switch (requestType) {
                                case Waitlist:
                                    policy2_viewCategory = "waitlist_request_confirm";
                                    policy2_viewProperties.putValue("restaurant_id", restaurantId);
                                    break;
                                case InstantBooking:
                                    policy2_viewCategory = "booking_confirm";
                                    policy2_viewProperties.putValue("restaurant_id", restaurantId);
                                    break;
                            }
                            policy2_viewProperties.putValue("venue_id", venue.id);
                            policy2_viewProperties.putValue("policy", cancellationPolicy);
                            policy2_viewProperties.putValue("policy_applied", !TextUtils.isEmpty(cancellationPolicy));
                            AnalyticsUtils.trackEventWithCategory(
                                    "request_confirm_view_policy_tapped", policy2_viewCategory, policy2_viewProperties);
                            break;
                        case InstantBooking:
                            Properties policy_viewProperties = new Properties();
                            String policy_viewCategory = "booking_confirm";
                            switch (requestType) {
                                case Waitlist:
                                    policy_viewCategory = "waitlist_request_confirm";
                                    policy_viewProperties.putValue("restaurant_id", restaurantId);
                                    break;
                                case InstantBooking:
                                    policy_viewCategory = "booking_confirm";
                                    policy_viewProperties.putValue("restaurant_id", restaurantId);
                                    break;
                            }
                            policy_viewProperties.putValue("venue_id", venue.id);
                            policy_viewProperties.putValue("policy", cancellationPolicy);
                            policy_viewProperties.putValue("policy_applied", !TextUtils.isEmpty(cancellationPolicy));
                            AnalyticsUtils.trackEventWithCategory(
                                    "booking_confirm_view_policy_tapped", policy_viewCategory, policy_viewProperties);
                            break;
                        case Waitlist:
                            Properties waitlist_viewProperties = new Properties();
                            String waitlist_viewCategory = "request_confirm";
                            switch (requestType) {
                                case Waitlist:
                                    waitlist_viewCategory = "waitlist_request_confirm";
                                    waitlist_viewProperties.putValue("restaurant_id", restaurantId);
                                    break;
                                case InstantBooking:
                                    waitlist_viewCategory = "booking_confirm";
                                    waitlist_viewProperties.putValue("restaurant_id", restaurantId);
                                    break;
                            }
                            waitlist_viewProperties.putValue("venue_id", venue.id);
                            waitlist_viewProperties.putValue("policy", cancellationPolicy);
                            waitlist_viewProperties.putValue("policy_applied", !TextUtils.isEmpty(cancellationPolicy));
                            AnalyticsUtils.trackEventWithCategory(
                                    "waitlist_request_confirm_view_policy_tapped", waitlist_viewCategory, waitlist_viewProperties);
                            break;
                    }


                    // appBar is null in EditBooking mode, hence the check.
                    if (appBar != null) {
                        appBar.setExpanded(false);
                    }

                    // The bar is collapsed first so that scrolling to the bottom of the policy
                    // layout brings the whole policy into view under the toolbar.
                    scrollView.scrollTo(0, cancellationPolicyLayout.getBottom());
                }
            });

            cancellationPolicyText.setText(cancellationPolicy);
            // The agreement sentence repeats the submit label and the venue name, so it matches
            // the button text.
            cancellationAgreeText.setText(getString(R.string.confirm_review_cancellation_agree,
                    getString(submit), venue.name));
        } else {
            cancellationBarLayout.setVisibility(View.GONE);
            cancellationPolicyLayout.setVisibility(View.GONE);
        }

        // The validator accepts any value, so the note is optional and only takes the green
        // underline style.
        noteInput.setValidator(new TextInputLayout.Validator() {
            @Override
            public boolean validate(String value) {
                return true;
            }
        }, R.color.reserve_underline_green, null);
        // Clears any key listener on the note's EditText.
        noteInput.getEditText().setOnKeyListener(null);

        if (requestType == RequestFlow.FlowMode.EditBooking) {
            // The edit screen starts with the booking's existing notes, and submitting sends back
            // whatever the field holds.
            noteInput.setValue(booking.notes);
        }

        // Equal times show one time, such as "7:30 PM". Different times fill the "anytime between"
        // string with both, such as 7:00 PM and 9:00 PM.
        String startTime = startDate.isSameTimeAs(endDate) ?
                startDate.getTimeToAMPMFormat() :
                getString(R.string.confirm_review_anytime_between,
                        startDate.getTimeToAMPMFormat(), endDate.getTimeToAMPMFormat());

        partySizeLabel.setText(getString(R.string.party_of_n, partySize));
        dateLabel.setText(startDate.getFullFormatedDate());
        timeLabel.setText(startTime);
        specialRequestInfo.setText(getString(R.string.confirm_review_info, venue.name));
        // The venue image view may be missing from the layout in use. When it exists, the filler
        // drawable is passed to the image loader together with the venue's display image.
        if (venueImage != null) {
            Image venueImageModel = venue.getDisplayImage();

            Image.loadIntoImageView(ConfirmRequestActivity.this, venueImage, venueImageModel,
                    R.drawable.venue_filler_normal);
        }

        sendRequestButton.setText(submit);
        sendRequestButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A new RequestFlow is built on each tap. When submitRequest returns false, the
                // handler does nothing more: no progress wheel, no API call.
                RequestFlow requestFlow = new RequestFlow(ConfirmRequestActivity.this,
                        getBookingRepository(), startDate);
                if (requestFlow.submitRequest(getIntent().getExtras(), noteInput.getValue(), venue,
                        !TextUtils.isEmpty(cancellationPolicy), booking)) {
                    ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
                    showProgress(progressWheel);

                    Activity activity = ConfirmRequestActivity.this;
                    // Hides the soft keyboard only when some view has focus, since the window
                    // token comes from that view.
                    if (activity != null && activity.getCurrentFocus() != null) {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }

                    // Edit mode repeats the hasCancelReason test from startEditBooking:
                    // reservations keyed by the cancelReason string go to updateReservation, and
                    // the others go to updateBooking with the int bookingId and restaurant ID.
                    if (requestType == RequestFlow.FlowMode.EditBooking) {
                        // switch on reservationID/bookingID
                        if (booking.hasCancelReason()) {
                            ReservationApi.getInstance().updateReservation(slot,
                                    booking.cancelReason, partySize, noteInput.getValue(),
                                    booking.getVenueId(), editCallback);
                        } else {
                            ReservationApi.getInstance().updateBooking(slot, booking.bookingId,
                                    restaurantId, partySize, noteInput.getValue(), editCallback);
                        }
                    } else if (requestType == RequestFlow.FlowMode.InstantBooking) {
                        {
                            // For InstantBooking the inner switch takes its own case, so the event
                            // is logged with category "booking_confirm" and includes
                            // restaurant_id.
                            Properties booking_complete_tappedProperties = new Properties();
                            String booking_complete_tappedCategory = "booking_confirm";
                            switch (requestType) {
                                case Waitlist:
                                    booking_complete_tappedCategory = "waitlist_request_confirm";
                                    booking_complete_tappedProperties.putValue("restaurant_id", restaurantId);
                                    break;
                                case InstantBooking:
                                    booking_complete_tappedCategory = "booking_confirm";
                                    booking_complete_tappedProperties.putValue("restaurant_id", restaurantId);
                                    break;
                            }
                            booking_complete_tappedProperties.putValue("venue_id", venue.id);
                            booking_complete_tappedProperties.putValue("policy", cancellationPolicy);
                            booking_complete_tappedProperties.putValue("policy_applied", !TextUtils.isEmpty(cancellationPolicy));
                            AnalyticsUtils.trackEventWithCategory(
                                    "policy_confirm_inventory_booking_complete_tapped", booking_complete_tappedCategory, booking_complete_tappedProperties);
                        }

                        // Instant bookings share editCallback, so success opens the new booking
                        // with a null toast.
                        ReservationApi.getInstance().createReservation(slot, restaurantId,
                                partySize, noteInput.getValue(), editCallback);
                    } else {    // Regular request/waitlist

                        // Same-day requests must start after a cutoff: now in the venue's time
                        // zone, rounded to the half hour, plus 30 minutes. For example, if
                        // rounding gives 7:00 PM, the cutoff is 7:30 PM and a 7:15 PM start is
                        // refused. A refusal shows a dialog, hides the wheel and returns before
                        // any analytics or API call.
                        if (startDate.isToday()) {
                            Date date = new Date(Calendar.getInstance(venue.timeZone));
                            date.setDateRoundedToHalfHour();
                            date.addMinutes(30);

                            if (startDate.isEarlierThan(date)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmRequestActivity.this);
                                builder.setTitle(getString(R.string.oops))
                                        .setMessage(R.string.sorry_late_request_msg)
                                        .setPositiveButton(R.string.ok, null);
                                builder.create().show();

                                hideProgress();

                                return;
                            }
                        }

                        // Waitlist logs "policy_confirm_waitlist_join_tapped" with category
                        // "waitlist_request_confirm" and restaurant_id. The Normal branch keeps
                        // category "request_confirm" without restaurant_id, because its inner
                        // switch matches no case.
                        if (requestType == RequestFlow.FlowMode.Waitlist) {
                            Properties join_tappedProperties = new Properties();
                            String join_tappedCategory = "request_confirm";
                            switch (requestType) {
                                case Waitlist:
                                    join_tappedCategory = "waitlist_request_confirm";
                                    join_tappedProperties.putValue("restaurant_id", restaurantId);
                                    break;
                                case InstantBooking:
                                    join_tappedCategory = "booking_confirm";
                                    join_tappedProperties.putValue("restaurant_id", restaurantId);
                                    break;
                            }
                            join_tappedProperties.putValue("venue_id", venue.id);
                            join_tappedProperties.putValue("policy", cancellationPolicy);
                            join_tappedProperties.putValue("policy_applied", !TextUtils.isEmpty(cancellationPolicy));
                            AnalyticsUtils.trackEventWithCategory(
                                    "policy_confirm_waitlist_join_tapped", join_tappedCategory, join_tappedProperties);
                        } else {
                            Properties request_send_tappedProperties = new Properties();
                            String request_send_tappedCategory = "request_confirm";
                            switch (requestType) {
                                case Waitlist:
                                    request_send_tappedCategory = "waitlist_request_confirm";
                                    request_send_tappedProperties.putValue("restaurant_id", restaurantId);
                                    break;
                                case InstantBooking:
                                    request_send_tappedCategory = "booking_confirm";
                                    request_send_tappedProperties.putValue("restaurant_id", restaurantId);
                                    break;
                            }
                            request_send_tappedProperties.putValue("venue_id", venue.id);
                            request_send_tappedProperties.putValue("policy", cancellationPolicy);
                            request_send_tappedProperties.putValue("policy_applied", !TextUtils.isEmpty(cancellationPolicy));
                            AnalyticsUtils.trackEventWithCategory(
                                    "policy_confirm_request_send_tapped", request_send_tappedCategory, request_send_tappedProperties);
                        }

                        // Normal and Waitlist requests send the whole start-to-end range. The
                        // result reaches requestCallback, which opens the request container
                        // screen.
                        BookingRequestApi.getInstance().submitRequest(startDate, endDate,
                                partySize, noteInput.getValue(), venue.id, requestCallback);
                    }
                }
            }
        });
    }

    /**
     * The header is shown only when the app bar is fully collapsed (ratio 1) and hidden at any
     * smaller ratio. A scroll range of 0 makes the ratio NaN, which fails both tests, so the
     * header stays as it is.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int scrollRange = appBarLayout.getTotalScrollRange();
        int absOffset = Math.abs(verticalOffset);
        float offsetRatio = absOffset / (float) scrollRange;

        if (offsetRatio == 1 && headerHidden) {
            setHeaderVisibility(View.VISIBLE);
        } else if (offsetRatio < 1 && !headerHidden) {
            setHeaderVisibility(View.GONE);
        }

        // Worked once, on the first call: a scroll range of 300 gives a threshold of 201. After
        // that, an offset of 201 or more shows the gold arrow, and anything less shows the white
        // one.
        if (collapseThreshold == 0) {
            collapseThreshold = (int) (appBarLayout.getTotalScrollRange() * 0.67);
        }

        int offsetDistance = Math.abs(verticalOffset);
        if (offsetDistance < collapseThreshold) {
            toolbar.setNavigationIcon(R.drawable.action_bar_icon_arrow_white);
        } else if (offsetDistance >= collapseThreshold) {
            toolbar.setNavigationIcon(R.drawable.action_bar_icon_arrow_gold);
        }
    }

    /**
     * The only place the header's visibility changes, which keeps headerHidden in step with it.
     */
    private void setHeaderVisibility(int visibility) {
        header.setVisibility(visibility);
        headerHidden = visibility == View.GONE;
    }

    /**
     * Uses the gold close button in place of the default home icon.
     */
    @Override
    protected int getHomeIconResource() {
        return R.drawable.navbargoldclosebutton;
    }

    /**
     * Opens the booking request container as a new request. The ID is -1 when the API response had
     * none.
     */
    @Override
    protected final void openBookingRequest(int bookingRequestID) {
        Bundle data = new Bundle();
        data.putInt("bookingRequestContainerID", bookingRequestID);
        data.putBoolean("newRequest", true);

        startActivityWithHost(2, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // keyboardWatcher is null in EditBooking mode and before Lollipop, and in those cases
        // there is no listener to remove.
        if (keyboardWatcher != null) {
            KeyboardPaddingHelper watcher = keyboardWatcher;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                watcher.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher.keyboardListener);
            }
        }
    }
}
