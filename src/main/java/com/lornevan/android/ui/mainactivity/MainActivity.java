/*
 * Hosts the app's main screen: a navigation drawer that lists pending requests and upcoming
 * reservations next to fixed account, sign-out and help items, and one content fragment kept under
 * the tag "fragmentTag". The static launch helpers start a task-clearing intent carrying a
 * "hostActivity" page code and ids. onCreate and onNewIntent pass those extras to logIntentExtras,
 * which routes them into openBooking, openBookingRequest, openWidgetBooking or showPage. showPage
 * builds a fragment from the page code and records it in hostType. It then either commits the
 * fragment at once or parks it on the drawer view's tag, and onDrawerClosed commits it. Local
 * broadcasts registered in onResume and removed in onPause call onSyncRequired, which rebuilds the
 * drawer list and header from the booking repository.
 */
package com.lornevan.android.ui.mainactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.models.Reservation;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.shared.utils.BaseToolbarFragment;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.about.AboutFragment;
import com.lornevan.android.ui.account.details.AccountDetailsFragment;
import com.lornevan.android.ui.account.loyalty.LoyaltyBadgeTracker;
import com.lornevan.android.ui.account.loyalty.LoyaltyTiers;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper;
import com.lornevan.android.ui.account.suspension.SuspendedActivity;
import com.lornevan.android.ui.account.suspension.SuspensionAnalytics;
import com.lornevan.android.ui.authentication.signup.TutorialViewPagerActivity;
import com.lornevan.android.ui.bookings.closed.ThankYouActivity;
import com.lornevan.android.ui.bookings.open.YoureConfirmedFragment;
import com.lornevan.android.ui.requests.chat.RequestViewFragment;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.startup.SplashActivity;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.groups.VenueGroupSubListActivity;
import com.lornevan.android.ui.venues.lists.VenueListMapFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the permission-result callback so results can be passed on to child fragments, and
 * the item-click listener that handles taps in the drawer's booking list.
 */
public class MainActivity extends ReserveActivity implements ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemClickListener {

    /**
     * Position 0 of this list is the "find a table" header row; DrawerAdapter items follow it, so
     * list positions and adapter indexes differ by getHeaderViewsCount().
     */
    private ListView drawerNavList;
    /**
     * Listens for the "bookingrequest", "booking" and "ConversationMessage" local broadcasts and
     * resyncs the drawer for each of them.
     */
    private BroadcastReceiver bookingReceiver2;
    /**
     * Listens for "serviceReady"; it resyncs only when the broadcast carries no true "error"
     * extra.
     */
    private BroadcastReceiver serviceReceiver;
    public DrawerLayout drawerLayout;
    public View drawerNav;
    private View contentView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set by buildDrawerItems; chooses the badged menu icon and is passed as the badge argument to
     * page-3 fragments.
     */
    private boolean hasUnreadRequests;
    /**
     * Page code of the fragment last chosen by showPage. showPage compares it to avoid recreating
     * the account or help page, commitFragment uses it for padding and window fitting, and the
     * suspension banner uses it to pick analytics events.
     */
    private int hostType;
    DrawerAdapter drawerAdapter;
    private ToolbarHeaderView headerView;

    private ImageView profileImage;
    private ImageView headerBackground;
    private TextView loyaltyBadge;

    /**
     * Either drawerNavList, when a list row or the home row is chosen, or one of the fixed nav
     * item views. Its tag holds the chosen id or page code, and onBackPressed reads that tag to
     * decide whether back leaves the activity.
     */
    private View selectedNavView;

    private com.lornevan.android.session.AppPreferences appStorage;
    /**
     * Created once and reused on every header refresh; it reads suspendedAccount when clicked, so
     * it always reports the account set by the latest refresh.
     */
    private OnClickListener suspendClickListener;
    private Account suspendedAccount;

    /**
     * Clears the task so MainActivity becomes the only activity. No extras are added, so
     * logIntentExtras falls through to its default venue-list handling.
     */
    public static void launch(Activity from) {
        Intent i = new Intent(from, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(i);
    }

    /**
     * Page code 2 with the container id makes logIntentExtras open RequestViewFragment for that
     * container.
     */
    public static void launchRequest(Activity from, int bookingRequestId) {
        Intent i = new Intent(from, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("bookingRequestContainerID", bookingRequestId);
        i.putExtra("hostActivity", 2);
        from.startActivity(i);
    }

    /**
     * Shares page code 3 with launchBooking; logIntentExtras tests for "widgetBookingId" first, so
     * this intent is routed to openWidgetBooking rather than to a booking id of -1.
     */
    public static void launchWidgetBooking(Activity from, String widgetBookingId) {
        Intent i = new Intent(from, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("widgetBookingId", widgetBookingId);
        i.putExtra("hostActivity", 3);
        from.startActivity(i);
    }

    public static void launchBooking(Activity from, int bookingId) {
        Intent i = new Intent(from, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("bookingId", bookingId);
        i.putExtra("hostActivity", 3);
        from.startActivity(i);
    }

    /**
     * Account sub-page codes are read in logIntentExtras: 1 selects the payment arguments, 3 the
     * edit arguments, and any other value, including 2, opens the account page with no arguments.
     */
    public static void launchBookings(Activity from) {
        launchAccountPage(from, 3);
    }

    public static void launchAccount(Activity from) {
        launchAccountPage(from, 1);
    }

    public static void launchRequests(Activity from) {
        launchAccountPage(from, 2);
    }

    private static void launchAccountPage(Activity from, int pageCode) {
        Intent i = new Intent(from, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("hostActivity", 4);
        i.putExtra("accountPage", pageCode);
        from.startActivity(i);
    }

    /**
     * logIntentExtras checks the "signOut" flag before any other extra, so this intent always
     * signs out, whatever else it carries.
     */
    public static void launchSignOut(Activity from) {
        Intent i = new Intent(from, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("signOut", true);
        from.startActivity(i);
    }

    /**
     * Page code 6 opens AboutFragment through showPage.
     */
    public static void launchHelp(Activity from) {
        Intent i = new Intent(from, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("hostActivity", 6);
        from.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // -1111 matches none of the real page codes, so the first showPage call always creates a
        // fragment, even for the account or help page.
        hostType = -1111;

        appStorage = com.lornevan.android.session.AppPreferences.getInstance();
        // checkPlayServices may show a resolution dialog. A push token is registered only when
        // Play services are available, no token has been saved yet (the stored value is empty),
        // and a session can be restored.
        boolean hasPlayServices = checkPlayServices();
        if (hasPlayServices && appStorage.prefs.getString("savedFirebaseToken", "").isEmpty() && AuthManager.getInstance().restoreSession()) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AuthManager.getInstance().registerPushToken(refreshedToken);
        }

        headerView = (ToolbarHeaderView) findViewById(R.id.header_view);
        contentView = findViewById(R.id.drawer_content);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerNav = findViewById(R.id.drawer_nav);

        drawerNavList = (ListView) findViewById(R.id.drawer_nav_list);
        drawerNavList.setOnItemClickListener(this);

        // The adapter is filled from the repository before the list is shown. The header view is
        // added before setAdapter, as older ListView versions require.
        drawerAdapter = new DrawerAdapter(buildDrawerItems());
        View listHeader = getLayoutInflater().inflate(R.layout.drawer_list_header, null);
        drawerNavList.addHeaderView(listHeader);
        drawerNavList.setAdapter(drawerAdapter);

        profileImage = (CircleImageView) findViewById(R.id.drawer_header_profile_image);
        headerBackground = (ImageView) findViewById(R.id.drawer_header_background_img);
        // refreshDrawerHeader writes into profileImage and headerBackground, so both must be
        // assigned before this call.
        refreshDrawerHeader();

        // The header row reuses the nav item layout's icon and title ids, so it looks like the
        // other drawer entries.
        final ImageView requestTableImage = (ImageView) listHeader.findViewById(R.id.icon);
        requestTableImage.setImageResource(R.drawable.drawer_icon_request_table);
        final TextView requestTableText = (TextView) listHeader.findViewById(R.id.title);
        requestTableText.setText(getResources().getString(R.string.drawer_find_a_table));

        final ToggleButton headerToggleImage = (ToggleButton) findViewById(R.id.drawer_header_toggle_img);
        // A secondary list that tapping the drawer header shows or hides. Its empty click listener
        // consumes taps so they do not reach the views beneath it.
        final View drawerNavList2 = findViewById(R.id.drawer_nav_list2);
        drawerNavList2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click.
            }
        });

        // Ties the toolbar's hamburger button to the drawer. Its close and open callbacks also
        // finish deferred page changes and handle analytics.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // showPage parks a fragment in the drawer's tag while the drawer is open; it is
                // committed here, after the close animation. The tag is cleared first so a later
                // close does not commit the same fragment again.
                Object tag = drawerView.getTag();
                if (tag != null) {
                    drawerView.setTag(null);
                    commitFragment((Fragment) tag);
                }

                invalidateOptionsMenu();
                drawerAdapter.notifyDataSetChanged();

                // Collapses the secondary list so the drawer always reopens in its collapsed
                // state.
                if (drawerNavList2.getVisibility() == View.VISIBLE) {
                    headerToggleImage.setChecked(false);
                    drawerNavList2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AnalyticsUtils.trackEvent("drawer_menu_hamburger_button_tapped", "Drawer_Navigation");
                // Hides any soft keyboard left open by the page underneath when the drawer slides
                // in.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);

            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // Guests are sent to signup, which finishes this activity. Signed-in users toggle the
        // secondary list, and the toggle state and the list's visibility are kept in step.
        findViewById(R.id.drawer_header).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AuthManager.getInstance().restoreSession()) {
                    goToSignup();
                } else {
                    boolean showList = !headerToggleImage.isChecked();
                    headerToggleImage.setChecked(showList);
                    drawerNavList2.setVisibility(showList ? View.VISIBLE : View.GONE);
                    AnalyticsUtils.trackEvent("drawer_menu_profile_tapped", "Drawer_Navigation");
                }
            }
        });

        // Page codes 4 and 6 are passed to showPage when tapped; -1 is handled as sign-out inside
        // setupNavItem.
        setupNavItem(R.id.manage_acct, R.drawable.drawer_icon_account, R.string.drawer_manage_account, 4);
        setupNavItem(R.id.sign_out, R.drawable.drawer_icon_sign_out, R.string.drawer_sign_out, -1);
        setupNavItem(R.id.help, R.drawable.drawer_icon_help, R.string.drawer_help_and_faq, 6);

        // Runs after the drawer, adapter and header exist, because its branches select list rows
        // and show pages.
        logIntentExtras(getIntent());

        // Both receivers are only created here; they are registered in onResume and unregistered
        // in onPause.
        bookingReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSyncRequired();
            }
        };

        serviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isError = intent.getBooleanExtra("error", false);
                // After a successful service start, a venue list already showing (hostType 1) is
                // rebuilt through onBookingCancelled, which creates a new VenueListMapFragment.
                if (!isError) {
                    onSyncRequired();
                    if (hostType == 1) {
                        onBookingCancelled();
                    }
                }
            }
        };
    }

    /**
     * Finishes this activity after starting the tutorial, so back from signup does not return to
     * the guest drawer.
     */
    private void goToSignup() {
        AnalyticsUtils.trackEvent("sign_up_login_button_tapped", "Drawer_Navigation");
        TutorialViewPagerActivity.start(this);
        finish();
    }

    /**
     * Routes an incoming intent by checking its extras in a fixed order. The order is: sign-out,
     * push notification ("gcmID"), pending venue rating, page codes 2, 3, 6 and 4, then venue
     * selection, deep link or message. Only the first matching branch runs.
     */
    private void logIntentExtras(Intent intent) {
        int pageCode = -1;
        // The default of -1 matches none of the page-code branches, so intents without
        // "hostActivity" reach the final else.
        pageCode = intent.getIntExtra("hostActivity", pageCode);

        boolean signingOut = intent.getBooleanExtra("signOut", false);

        if (signingOut) {
            AuthManager.getInstance().logout(true);
            com.lornevan.android.session.AppPreferences.getInstance().setGotoVenueList();
            signOut();
        } else if (intent.hasExtra("gcmID")) {
            // If the booking socket is not connected, the notification is replayed through
            // SplashActivity with all of its extras copied, and this activity finishes.
            if (!BookingSocketManager.getInstance().isConnected()) {
                Intent splashIntent = new Intent(this, SplashActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splashIntent.putExtras(intent);
                startActivity(splashIntent);
                finish();
            } else {
                String section = intent.getStringExtra("gcmSection");
                // For request notifications, the id is looked up as a booking request. A missing
                // request, or one with container id 0, falls back to the stored booking linked to
                // that request id.
                if (section.equals("requests") || section.equals("requestDetail")) {
                    int id = intent.getIntExtra("gcmID", -1);

                    BookingRequest br = getBookingRepository().getRequest(id);
                    // For example, if notification id 57 finds a request whose containerId is 0,
                    // and Realm holds a booking whose bookingRequest.id is 57, that booking's
                    // bookingId is opened. If no such booking exists, the venue list is shown.
                    if (br == null || br.containerId == 0) {
                        // Look up the stored booking that belongs to this request
                        com.lornevan.android.model.Booking record = getBookingRepository().realm
                                .where(com.lornevan.android.model.Booking.class).equalTo("bookingRequest.id", Integer.valueOf(id)).findFirst();
                        com.lornevan.android.ui.bookings.model.Booking b;
                        if (record == null) {
                            b = null;
                        } else {
                            b = new com.lornevan.android.ui.bookings.model.Booking(record);
                        }
                        if (b != null) {
                            openBooking(b.bookingId);
                        } else {
                            onBookingCancelled();
                        }
                    } else {
                        openBookingRequest(br.containerId);
                    }
                } else if (section.equals("reservations")) {
                    int id = intent.getIntExtra("gcmID", -1);
                    openBooking(id);
                }
            }
        } else if (getBookingRepository().hasVenueRating()) {
            onBookingCancelled();
            Intent thankYouIntent = new Intent(this, ThankYouActivity.class);
            thankYouIntent.putExtra("bookingId", getBookingRepository().getLastVenueRating());
            startActivity(thankYouIntent);
        } else if (pageCode == 2) {
            openBookingRequest(intent.getIntExtra("bookingRequestContainerID", -1));
        } else if (pageCode == 3 && intent.hasExtra("widgetBookingId")) {
            openWidgetBooking(intent.getStringExtra("widgetBookingId"));
        } else if (pageCode == 3) {
            openBooking(intent.getIntExtra("bookingId", -1));
        } else if (pageCode == 6) {
            showPage(null, 6);
        } else if (pageCode == 4) {
            // A missing "accountPage" extra defaults to 2, which takes the default case and opens
            // the account page without arguments.
            int accountPageCode = intent.getIntExtra("accountPage", 2);
            switch (accountPageCode) {
                case 1:
                    showPage(AccountDetailsFragment.createPaymentArguments(), 4);
                    break;
                case 3:
                    showPage(AccountDetailsFragment.createEditArguments(), 4);
                    break;
                default:
                    showPage(null, 4);
                    break;
            }
        } else {
            // When a venue group is selected, the venue list is shown first. The selected group or
            // venue is then opened on top, unless the account condition below blocks it.
            if (VenueGroupCache.getInstance().hasSelection()) {
                onBookingCancelled();

                Account myAccount = getBookingRepository().getCurrentUser();

                // Accounts suspended for fraud or an invalid email stay on the venue list. All
                // other accounts, and guests, continue to the selected group or venue.
                if (myAccount == null || !myAccount.suspended || (myAccount.suspension != SuspendedAccountHelper.SuspensionReason.Fraud && myAccount.suspension != SuspendedAccountHelper.SuspensionReason.InvalidEmail)) {
                    int venueGroupId = VenueGroupCache.getInstance().selectedGroupId;

                    // A selected id of 0 opens the group sub-list with venueGroupID -99 and the
                    // default metro. Any other id is passed as venueID to VenueDetailsActivity,
                    // together with the original intent's extras.
                    if (venueGroupId == 0) {
                        Intent groupIntent = new Intent(this, VenueGroupSubListActivity.class);
                        groupIntent.putExtra("venueGroupID", -99);
                        groupIntent.putExtra("metroID", com.lornevan.android.session.AppPreferences.getInstance().getDefaultMetroId());
                        startActivity(groupIntent);
                    } else {
                        Intent venueIntent = new Intent(this, VenueDetailsActivity.class);
                        venueIntent.putExtras(intent);
                        venueIntent.putExtra("venueID", venueGroupId);
                        startActivity(venueIntent);
                    }

                }
            } else if (intent.hasExtra("deepLink")) {
                // "venuelist" maps to code 1 and shows the venue list. "venue" maps to code 0 and
                // also opens VenueDetailsActivity with the intent's extras. Any other string
                // leaves the code at -1, and nothing happens.
                String message = intent.getStringExtra("deepLink");
                int deepLinkCode = -1;

                switch (message) {
                    case "venuelist":
                        deepLinkCode = 1;
                        break;
                    case "venue":
                        deepLinkCode = 0;
                        break;
                }
                switch (deepLinkCode) {
                    case 1:
                        onBookingCancelled();
                        break;
                    case 0:
                        onBookingCancelled();
                        Intent venueIntent = new Intent(this, VenueDetailsActivity.class);
                        venueIntent.putExtras(intent);
                        startActivity(venueIntent);
                        break;
                }
            } else {
                // A missing or empty message just shows the venue list. Otherwise the message is
                // handed to page 1 as a fragment argument through startActivityWithHost.
                String message = intent.getStringExtra("message");
                if (TextUtils.isEmpty(message)) {
                    onBookingCancelled();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", message);
                    startActivityWithHost(1, bundle);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Does nothing until both appStorage and the repository exist. Each branch sets the name and
     * signup visibility flags, which are applied together at the end.
     */
    public void refreshDrawerHeader() {
        if (appStorage != null && getBookingRepository() != null) {
            final View suspendLayout = findViewById(R.id.suspend_layout);
            final View suspendLayoutNav = findViewById(R.id.suspend_layout_nav);

            // 8 is the value of View.GONE; both branches overwrite these flags before they are
            // used.
            int nameVisibility = 8;
            int signupVisibility = View.VISIBLE;

            if (!AuthManager.getInstance().restoreSession()) {
                headerBackground.setImageResource(R.drawable.drawer_menu_no_account_placeholder);
                profileImage.setImageResource(R.drawable.menu_no_account_placeholder_a);
                @SuppressWarnings("ConstantConditions")
                Button yourButton = (Button) findViewById(R.id.drawer_signup_button);
                yourButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSignup();
                    }
                });

                // suspendLayout is null-checked because the current layout may not contain it,
                // while suspendLayoutNav is used directly.
                findViewById(R.id.loyalty_badge).setVisibility(View.GONE);
                suspendLayoutNav.setVisibility(View.GONE);
                if (suspendLayout != null) {
                    suspendLayout.setVisibility(View.GONE);
                }

                nameVisibility = View.GONE;
                signupVisibility = View.VISIBLE;
            } else {
                final Account account = getBookingRepository().getCurrentUser();

                // With no stored user, the profile, badge and banner updates are skipped, but the
                // tier header image and the visibility flags are still applied.
                if (account != null) {
                    int placeholderImageResourceId = R.drawable.drawer_profile_placeholder_icon;
                    // The placeholder shown while the profile image loads comes from the loyalty
                    // tier's style when a tier exists; otherwise the default drawer icon is used.
                    if (LoyaltyTiers.hasTier(getBookingRepository())) {
                        placeholderImageResourceId = LoyaltyTiers.getTier(getBookingRepository()).getStyle().getPlaceholderRes();
                    }
                    Image.loadIntoImageView(this, profileImage, account.profileImage, 43, placeholderImageResourceId);

                    TextView nameLabel = (TextView) findViewById(R.id.drawer_header_name);
                    nameLabel.setText(account.firstName + ' ' + account.lastName);

                    // The badge view is looked up and its click listener attached only on the
                    // first signed-in refresh; its tier styling is reapplied on every refresh.
                    if (loyaltyBadge == null) {
                        loyaltyBadge = (TextView) findViewById(R.id.loyalty_badge);
                        loyaltyBadge.setVisibility(View.VISIBLE);
                        loyaltyBadge.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoyaltyBadgeTracker.trackBadgeTap(getBookingRepository());
                                showPage(AccountDetailsFragment.createModalArguments(), 4);
                            }
                        });
                    }
                    LoyaltyTiers.styleTierBadge(getBookingRepository(), loyaltyBadge, null);

                    // Only InvalidPayment and InvalidPhone produce banner text. Fraud and
                    // InvalidEmail are handed to SuspendedAccountHelper and leave the text empty,
                    // but the banners are still shown with the shared listener.
                    if (account.suspended && account.suspension != null) {
                        String text = "";

                        switch (account.suspension) {
                            case Fraud:
                            case InvalidEmail:
                                SuspendedAccountHelper.handleFraudOrEmailSupport(this, account);
                                break;
                            case InvalidPayment:
                                text = getString(R.string.suspend_banner_payment);
                                break;
                            case InvalidPhone:
                                text = getString(R.string.suspend_banner_phone);
                                break;
                        }

                        TextView tv = (TextView) findViewById(R.id.suspend_label_nav);
                        tv.setText(text);
                        tv = (TextView) findViewById(R.id.suspend_label);
                        if (tv != null) {
                            tv.setText(text);
                        }

                        // Kept in a field because the shared listener reads the account only when
                        // tapped.
                        suspendedAccount = account;
                        if (suspendClickListener == null) {
                            suspendClickListener = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The analytics event depends on where the banner was tapped:
                                    // the open drawer gives the menu event, the account page
                                    // (hostType 4) the profile event, and anything else the venue
                                    // list event.
                                    if (suspendedAccount.suspension == SuspendedAccountHelper.SuspensionReason.InvalidPayment) {
                                        if (drawerLayout.isDrawerOpen(drawerNav)) {
                                            SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_menu_warning_banner_tapped", "suspended_accounts");
                                        } else if (hostType == 4) {
                                            SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_profile_warning_banner_tapped", "suspended_accounts");
                                        } else {
                                            SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_venue_list_warning_banner_tapped", "suspended_accounts");
                                        }
                                    } else if (suspendedAccount.suspension == SuspendedAccountHelper.SuspensionReason.InvalidPhone) {
                                        if (drawerLayout.isDrawerOpen(drawerNav)) {
                                            SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_menu_warning_banner_tapped", "suspended_accounts");
                                        } else if (hostType == 4) {
                                            SuspensionAnalytics.trackEvent("suspended_account_phone_number_method_invalid_profile_warning_banner_tapped", "suspended_accounts");
                                        } else {
                                            SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_venue_list_warning_banner_tapped", "suspended_accounts");
                                        }
                                    }

                                    // Every tap opens SuspendedActivity for the current reason;
                                    // reasons other than payment and phone skip the tracking
                                    // above.
                                    SuspendedActivity.start(MainActivity.this, suspendedAccount.suspension, false);
                                }
                            };
                        }
                        suspendLayoutNav.setOnClickListener(suspendClickListener);
                        suspendLayoutNav.setVisibility(View.VISIBLE);
                        if (suspendLayout != null) {
                            suspendLayout.setOnClickListener(suspendClickListener);
                            suspendLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (suspendLayout != null) {
                            suspendLayout.setVisibility(View.GONE);
                        }
                        suspendLayoutNav.setVisibility(View.GONE);
                    }
                }

                LoyaltyTiers.setTierImage(getBookingRepository(), headerBackground);

                nameVisibility = View.VISIBLE;
                signupVisibility = View.GONE;
            }

            // Signed-in users see the name and list toggle and not the signup button; guests see
            // the reverse.
            findViewById(R.id.drawer_header_name).setVisibility(nameVisibility);
            findViewById(R.id.drawer_header_toggle_img).setVisibility(nameVisibility);

            findViewById(R.id.drawer_signup_button).setVisibility(signupVisibility);
            findViewById(R.id.drawer_header_name_no_account).setVisibility(signupVisibility);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();

        //noinspection ConstantConditions
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home taps to open or close the drawer; other items fall through to
        // the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }


    @Override
    protected final int getHomeIconResource() {
        return R.drawable.menu_icon;
    }

    @Override
    protected final void onSyncRequired() {
        if (drawerAdapter != null) {
            drawerAdapter.setItems(buildDrawerItems());
            refreshDrawerHeader();
        }
    }

    /**
     * Binds a fixed drawer entry inside drawerNav to an icon, a title and a page code. A navTag of
     * -1 signs out instead of showing a page.
     */
    private void setupNavItem(int navID, int navImage, int navTitle, final int navTag) {
        View navItem = drawerNav.findViewById(navID);

        final ImageView navImageView = (ImageView) navItem.findViewById(R.id.icon);
        navImageView.setImageResource(navImage);

        TextView navText = (TextView) navItem.findViewById(R.id.title);
        navText.setText(getResources().getString(navTitle));

        navItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navTag == -1) {
                    // Sign-out closes the repository's Realm, logs out, flags the venue list as
                    // the next screen, and restarts at SplashActivity in a cleared task.
                    getBookingRepository().realm.close();
                    AuthManager.getInstance().logout(true);
                    com.lornevan.android.session.AppPreferences.getInstance().setGotoVenueList();

                    Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Clears the previous selection before marking the new one: checked rows when
                    // the list was selected, or the selected state of a fixed item view.
                    if (selectedNavView != null) {
                        if (selectedNavView instanceof ListView) {
                            drawerNavList.clearChoices();
                            drawerAdapter.notifyDataSetChanged();
                        } else {
                            selectedNavView.setSelected(false);
                        }
                    }
                    selectedNavView = view;

                    // The page code stored in the tag is non-zero, so a later back press returns
                    // to the venue list instead of leaving the activity.
                    selectedNavView.setTag(navTag);
                    if (!(selectedNavView instanceof ListView)) {
                        selectedNavView.setSelected(true);
                    }

                    if (navTag == 6) {
                        AnalyticsUtils.trackEvent("drawer_menu_faq_tapped", "Drawer_Navigation");
                    }
                    showPage(null, navTag);
                }
            }
        });
    }

    /**
     * Refreshes the repository, sets hasUnreadRequests, and returns a requests section followed by
     * a reservations section. As a side effect it also updates the toolbar icon.
     */
    private ArrayList<DrawerItem> buildDrawerItems() {
        ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        getBookingRepository().refresh();

        ArrayList<Reservation> reservations = getBookingRepository().getUpcomingReservations();
        ArrayList<com.lornevan.android.shared.models.Reservation> requests = getBookingRepository().getPendingReservations();

        // The flag is true if any pending request has unread messages; only when none does are
        // upcoming reservations checked for one marked as new.
        hasUnreadRequests = false;
        for (Reservation b : requests) {
            if (b.getUnreadRequestMessages() > 0) {
                hasUnreadRequests = true;
                break;
            }
        }

        if (!hasUnreadRequests) {
            for (Reservation b : reservations) {
                if (b.isNewBooking()) {
                    hasUnreadRequests = true;
                    break;
                }
            }
        }

        addSection(drawerItems, requests, R.string.drawer_requests, R.string.drawer_no_requests);
        addSection(drawerItems, reservations, R.string.drawer_reservations, R.string.drawer_no_reservations);

        updateNavIcon();

        return drawerItems;
    }

    /**
     * Page-3 fragments are BaseToolbarFragment instances that hide the activity toolbar, so the
     * badge state is also pushed to that fragment directly.
     */
    private void updateNavIcon() {
        toolbar.setNavigationIcon(getResources().getDrawable(hasUnreadRequests ? R.drawable.menu_icon_badged : R.drawable.menu_icon));
        if (hostType == 3) {
            Fragment activeFragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");
            if (activeFragment != null && activeFragment instanceof BaseToolbarFragment) {
                ((BaseToolbarFragment) activeFragment).setBadged(hasUnreadRequests);
            }
        }
    }

    /**
     * Adds a title row, then one row per reservation, or a placeholder row when the list is empty.
     * For example, no requests and two reservations give five rows: title, placeholder, title,
     * reservation, reservation.
     */
    private void addSection(ArrayList<DrawerItem> drawerItems, ArrayList<Reservation> list, int sectionTitle, int emptyItem) {
        boolean isReservationSection = R.string.drawer_reservations == sectionTitle;
        drawerItems.add(new DrawerItem(getString(sectionTitle), true));

        for (Reservation booking : list) {
            drawerItems.add(new DrawerItem(booking));
        }

        if (list.size() == 0) {
            drawerItems.add(new DrawerItem(getString(emptyItem), false));

            // An empty reservations list also removes "savedSeenBookingIds" from the preferences.
            if (isReservationSection) {
                SharedPreferences.Editor editor = appStorage.prefs.edit();
                editor.remove("savedSeenBookingIds");
                editor.apply();
            }
        }
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * A result of 0 is ConnectionResult.SUCCESS. Any other result returns false, and errors the
     * user can resolve also show the Play services dialog with request code 9000.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance();
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's indicator in step after rotation or other configuration
        // changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        if (index == 0) {
            AnalyticsUtils.trackEvent("drawer_menu_request_a_table_tapped", "Drawer_Navigation");
            onBookingCancelled();
        } else {
            DrawerItem item = drawerAdapter.getItemAt(index - drawerNavList.getHeaderViewsCount());

            if (item.type == DrawerAdapter.ItemType.Request) {
                openBookingRequest(item.itemId);
            } else if (item.type == DrawerAdapter.ItemType.Reservation) {
                // Reservations carrying a booking reference open as widget bookings; the others
                // open by numeric id.
                if (!TextUtils.isEmpty(item.bookingRef)) {
                    openWidgetBooking(item.bookingRef);
                } else {
                    openBooking(item.itemId);
                }
            }
        }
    }

    @Override
    protected final void onBookingCancelled() {
        if (drawerNavList != null) {
            drawerNavList.smoothScrollToPosition(0);
            selectNavItem(0, "");
        }
        showPage(null, 1);
    }

    @Override
    protected final void openBookingRequest(int bookingRequestId) {
        selectNavItem(bookingRequestId, "");

        Bundle b = new Bundle();
        b.putInt("bookingRequestContainerID", bookingRequestId);
        showPage(b, 2);
    }

    @Override
    protected final void openBooking(int bookingId) {
        selectNavItem(bookingId, "");

        Bundle b = new Bundle();
        b.putInt("bookingId", bookingId);
        showPage(b, 3);
    }

    @Override
    protected final void openWidgetBooking(String widgetBookingId) {
        selectNavItem(-1, widgetBookingId);

        Bundle b = new Bundle();
        b.putString("widgetBookingId", widgetBookingId);
        showPage(b, 3);
    }

    @Override
    protected final void goToHome() {
        showPage(null, 1);
    }

    @Override
    protected final void startActivityWithHost(int pageCode, Bundle args) {
        showPage(args, pageCode);
    }

    /**
     * Checks the first adapter row that matches by booking reference (when not empty) or by itemId
     * (when above 0), offset by the header count. With no reference and id 0, the header row is
     * checked instead.
     */
    private void selectNavItem(int itemID, String bookingRef) {
        int count = drawerAdapter.getCount();

        if (!TextUtils.isEmpty(bookingRef) || itemID != 0) {
            for (int i = 0; i < count; i++) {
                DrawerItem item = drawerAdapter.getItemAt(i);

                if ((TextUtils.isEmpty(bookingRef) || !bookingRef.equals(item.bookingRef)) && (itemID <= 0 || item.itemId != itemID)) {
                    continue;
                }

                drawerNavList.setItemChecked(i + drawerNavList.getHeaderViewsCount(), true);
                break;
            }
        } else {
            drawerNavList.setItemChecked(0, true);
        }

        // If no row matched, nothing new is checked, but selection still moves to the list and the
        // tag is still set. For example, openWidgetBooking("X") stores -1, so back then returns to
        // the venue list.
        if (selectedNavView != null && !(selectedNavView instanceof ListView)) {
            selectedNavView.setSelected(false);
        }

        selectedNavView = drawerNavList;
        selectedNavView.setTag(itemID);
    }

    @TargetApi(21)
    private void setStatusBarPadding(boolean pad) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pad) {
                int statusHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = statusHeightId > 0 ? getResources().getDimensionPixelSize(statusHeightId) : 0;
                contentView.setPadding(0, statusBarHeight, 0, 0);
            } else {
                contentView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Maps a page code to a new fragment. Codes 4 and 6 create nothing when that page is already
     * showing, and unknown codes create nothing, so those taps just close the drawer.
     */
    private void showPage(Bundle bundle, int pageCode) {
        Fragment fragment = null;
        switch (pageCode) {
            case 1:
                fragment = new VenueListMapFragment();
                break;
            case 2:
                fragment = new RequestViewFragment();
                break;
            case 3:
                fragment = new YoureConfirmedFragment();
                // The badge argument carries hasUnreadRequests to the confirmed-booking page,
                // because its own toolbar replaces the activity's.
                bundle = BaseToolbarFragment.withBadgeArgument(bundle, hasUnreadRequests);
                break;
            case 4:
                if (hostType != 4) {
                    fragment = AccountDetailsFragment.newInstance();
                }
                break;
            case 6:
                if (hostType != 6) {
                    fragment = new AboutFragment();
                }
                break;
        }

        if (fragment != null) {
            // hostType is updated before commitFragment runs, because that method reads the new
            // code.
            hostType = pageCode;
            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            FragmentManager fm = getSupportFragmentManager();
            // The current tagged fragment is removed in its own transaction before the new one is
            // committed.
            Fragment current = fm.findFragmentByTag("fragmentTag");
            if (current != null) {
                FragmentTransaction ft = fm.beginTransaction();
                if (drawerLayout.isDrawerOpen(drawerNav)) {
                    ft.disallowAddToBackStack();
                }
                ft.remove(current).commit();
            }

            View drawerReservationOpen = findViewById(R.id.drawer_nav_right);
            // The right-hand drawer is locked closed whenever a new page is shown.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerReservationOpen);

            // While the drawer is open, the commit waits for onDrawerClosed by parking the
            // fragment in the drawer's tag; otherwise it happens at once.
            if (drawerLayout.isDrawerOpen(drawerNav)) {
                drawerNav.setTag(fragment);
                drawerLayout.closeDrawer(drawerNav);
            } else {
                commitFragment(fragment);
            }
        } else {
            drawerLayout.closeDrawer(drawerNav);
        }
    }

    /**
     * BaseToolbarFragment pages hide the activity toolbar; other pages reinstall it as the action
     * bar and refresh its icon. Only the request page (hostType 2) fits system windows.
     */
    private void commitFragment(Fragment fragment) {
        if (fragment != null) {
            if (fragment instanceof BaseToolbarFragment) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                setSupportActionBar(toolbar);
                updateNavIcon();
            }

            if (hostType == 2) {
                contentView.setFitsSystemWindows(true);
            } else {
                contentView.setFitsSystemWindows(false);
            }

            getSupportFragmentManager().beginTransaction().disallowAddToBackStack().replace(R.id.main_fragment_container, fragment, "fragmentTag").commit();

            // Codes 1, 2, 4 and 6 get status-bar top padding, code 3 gets none, and any other code
            // leaves the padding as it was.
            switch (hostType) {
                case 2:
                case 1:
                case 4:
                case 6:
                    setStatusBarPadding(true);
                    break;
                case 3:
                    setStatusBarPadding(false);
                    break;
            }
        }
    }

    public void setHeaderText(String title, String subtitle) {
        headerView.setTitles(title, subtitle);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerNav)) {
            drawerLayout.closeDrawer(drawerNav);
        } else {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragmentTag");
            if (fragment == null || !fragment.hasPendingRequests()) {
                if (selectedNavView != null && (selectedNavView.getTag() == null || (Integer) selectedNavView.getTag() == 0)) {
                    BookingSocketManager.getInstance().disconnect();
                    super.onBackPressed();
                } else {
                    onBookingCancelled();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 11 is forwarded, and it goes to the fragment currently held under
        // "fragmentTag".
        if (requestCode == 11) {
            getSupportFragmentManager().findFragmentByTag("fragmentTag").onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("hostActivity")) {
            Bundle bundle = intent.getExtras();
            int code = intent.getIntExtra("hostActivity", 1);
            showPage(bundle, code);
            if (!VenueGroupCache.getInstance().hasSelection()) {
                return;
            }
        }
        logIntentExtras(intent);
    }

    @Override
    protected void onResume() {
        // Registered on each resume, so the drawer follows broadcasts only while in the
        // foreground; onSyncRequired then rebuilds once to cover changes missed while paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(bookingReceiver2, new IntentFilter("bookingrequest"));
        LocalBroadcastManager.getInstance(this).registerReceiver(bookingReceiver2, new IntentFilter("booking"));
        LocalBroadcastManager.getInstance(this).registerReceiver(bookingReceiver2, new IntentFilter("ConversationMessage"));
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, new IntentFilter("serviceReady"));

        super.onResume();

        onSyncRequired();
    }

    @Override
    protected void onPause() {
        // unregisterReceiver removes every filter registered for that receiver, so one call per
        // receiver undoes all four registrations.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bookingReceiver2);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        super.onPause();
    }
}
