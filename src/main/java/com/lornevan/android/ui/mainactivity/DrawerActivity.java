/*
 * Base activity that wraps any subclass layout in a navigation drawer. The drawer lists the user's
 * pending requests and upcoming reservations under a profile header. A subclass must call
 * setContentView(int) during onCreate. That call inflates the base drawer layout, places the
 * subclass layout in its content frame, and creates the adapter and DrawerToggle that
 * onPostCreate, onOptionsItemSelected and onConfigurationChanged use later. onCreate builds a
 * receiver that onResume registers for three local broadcast actions and onPause removes. Both the
 * receiver and onResume call onSyncRequired, which rebuilds the list and header once the adapter
 * exists.
 */
package com.lornevan.android.ui.mainactivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lornevan.android.R;
import com.lornevan.android.network.AuthManager;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.models.Reservation;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.account.loyalty.LoyaltyBadgeTracker;
import com.lornevan.android.ui.account.loyalty.LoyaltyTiers;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper;
import com.lornevan.android.ui.account.suspension.SuspendedAccountHelper.SuspensionReason;
import com.lornevan.android.ui.account.suspension.SuspendedActivity;
import com.lornevan.android.ui.account.suspension.SuspensionAnalytics;
import com.lornevan.android.ui.authentication.signup.TutorialViewPagerActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

@SuppressLint("Registered")
public class DrawerActivity extends ReserveActivity implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so DrawerToggle can refresh the rows when the drawer closes. It stays null
     * until setContentView runs, and onSyncRequired checks for that.
     */
    DrawerAdapter adapter;
    private DrawerLayout drawerLayout;
    private View navView;
    private ListView navList;
    /**
     * loyaltyBadge stays null until the first signed-in header update, which looks it up and wires
     * its click listener once.
     */
    private ActionBarDrawerToggle drawerToggle;    private TextView loyaltyBadge;

    private ImageView profileImage, backgroundImage;
    /**
     * Built on the first suspended-account header update and reused on later updates, so both
     * suspension banners share one listener.
     */
    private View.OnClickListener suspensionClickListener;
    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of the three actions registered in onResume leads to a full rebuild of the list and
        // header.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSyncRequired();
            }
        };
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base drawer layout is inflated without a parent. It is handed to
        // super.setContentView only after the subclass layout has been placed inside its
        // activity_layout frame.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_nav_drawer_base, null);
        FrameLayout frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.activity_layout);
        getLayoutInflater().inflate(layoutResID, frameLayout, true);
        super.setContentView(drawerLayout);
        setupToolbar();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A missing usingService extra counts as true and leaves the drawer unlocked; only an
        // explicit false locks it closed.
        if (!getIntent().getBooleanExtra("usingService", true)){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The venue filter drawer opens only where a venue list unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.drawer_nav_right));
        navView = findViewById(R.id.drawer_nav);
        navList = (ListView) findViewById(R.id.drawer_nav_list);
        navList.setOnItemClickListener(this);
        // buildItems also refreshes the booking repository, so the first list is built on a
        // refresh.
        adapter = new DrawerAdapter(buildItems());

        // create header
        View headerView = getLayoutInflater().inflate(R.layout.drawer_list_header, null);
        // The header view takes list position 0 and shifts every adapter row down by one, which
        // onItemClick relies on. It is added before setAdapter, as older Android versions require.
        navList.addHeaderView(headerView);
        navList.setAdapter(adapter);

        profileImage = (CircleImageView) findViewById(R.id.drawer_header_profile_image);
        backgroundImage = (ImageView) findViewById(R.id.drawer_header_background_img);
        // Needs profileImage and backgroundImage, which are assigned just above.
        updateHeader();

        ImageView iconView = (ImageView) headerView.findViewById(R.id.icon);
        iconView.setImageResource(R.drawable.drawer_icon_request_table);
        ((TextView) headerView.findViewById(R.id.title)).setText(getResources().getString(R.string.drawer_find_a_table));
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.drawer_header_toggle_img);
        View drawerProfileList = findViewById(R.id.drawer_nav_list2);

        // Prevent clicks in empty view from propagating to parent
        drawerProfileList.setOnClickListener(new EmptyClickListener(this));
        // The toggle also receives the profile list and its toggle button, so closing the drawer
        // can collapse that list.
        drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar, drawerProfileList, toggleButton);
        drawerLayout.setDrawerListener(drawerToggle);

        // Account Setting Toggle
        findViewById(R.id.drawer_header).setOnClickListener(new ProfileToggleListener(this, toggleButton, drawerProfileList));
        // With the indicator off, the toolbar navigation icon no longer opens the drawer. Its
        // clicks go to the listener set next, which performs back navigation.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(new BackButtonListener(this));

        // The last argument is an action code read by the switch in setupNavItem: 4, -1 and 6 each
        // launch a different screen.
        setupNavItem(R.id.manage_acct, R.drawable.drawer_icon_account, R.string.drawer_manage_account, 4);
        setupNavItem(R.id.sign_out, R.drawable.drawer_icon_sign_out, R.string.drawer_sign_out, -1);
        setupNavItem(R.id.help, R.drawable.drawer_icon_help, R.string.drawer_help_and_faq, 6);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the toggle icon with the drawer's restored open or closed state. drawerToggle is
        // null here unless the subclass called setContentView(int) in onCreate.
        drawerToggle.syncState();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the item; otherwise the default handling
        // applies.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered once per action. The single unregisterReceiver in
        // onPause removes all three registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("bookingrequest"));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("booking"));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("ConversationMessage"));

        // Refreshes right away, since broadcasts sent while the activity was paused were not
        // received.
        onSyncRequired();
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added in setContentView, the find-a-table row.
        if (position == 0) {
            // find a table
            AnalyticsUtils.trackEvent("drawer_menu_request_a_table_tapped", "Drawer_Navigation");
            onBookingCancelled();
        } else {
            // List positions include the header, so the header count is subtracted to index the
            // adapter: with one header, position 3 reads adapter item 2. Header and Empty rows are
            // disabled by the adapter, and neither branch below matches them.
            DrawerItem item = adapter.getItemAt(position - navList.getHeaderViewsCount());
            if (item.type == DrawerAdapter.ItemType.Request) {
                openBookingRequest(item.itemId);
            } else if (item.type == DrawerAdapter.ItemType.Reservation) {
                // Reservations carrying a bookingRef open through the widget path; all others open
                // by numeric id.
                if (!TextUtils.isEmpty(item.bookingRef)) {
                    openWidgetBooking(item.bookingRef);
                } else {
                    openBooking(item.itemId);
                }
            }
        }
    }

    /**
     * Fills one fixed drawer row with its icon and label. On click it runs the screen launch for
     * the action code, then finishes this activity.
     */
    private void setupNavItem(int id, int resId, int labelResId, final int action) {
        View navItem = navView.findViewById(id);
        ((ImageView) navItem.findViewById(R.id.icon)).setImageResource(resId);
        ((TextView) navItem.findViewById(R.id.title)).setText(getResources().getString(labelResId));
        navItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (action){
                    case 4:
                        MainActivity.launchRequests(DrawerActivity.this);
                        break;
                    case -1: // log out
                        MainActivity.launchSignOut(DrawerActivity.this);
                        break;
                    case 6:
                        AnalyticsUtils.trackEvent("drawer_menu_faq_tapped", "Drawer_Navigation");
                        MainActivity.launchHelp(DrawerActivity.this);
                        break;
                    default:
                        break;
                }
                // Runs after every action, including the default branch for unknown codes, so the
                // launched screen replaces this activity.
                finish();
            }
        });
    }

    // Adapter Info Methods
    private ArrayList<DrawerItem> buildItems() {
        // Requests come before reservations. Each section is a header row followed by one row per
        // entry, or by a single empty-text row. Example: no requests and two reservations give
        // five items: header, empty row, header, and two reservation rows.
        ArrayList<DrawerItem> items = new ArrayList<>();
        // Runs on every rebuild, from setContentView and from onSyncRequired.
        getBookingRepository().refresh();

        ArrayList<Reservation> reservations = getBookingRepository().getUpcomingReservations();
        ArrayList<Reservation> requests = getBookingRepository().getPendingReservations();
        addListItems(items, requests, R.string.drawer_requests, R.string.drawer_no_requests);
        addListItems(items, reservations, R.string.drawer_reservations, R.string.drawer_no_reservations);

        return items;
    }
    /**
     * The section header row is added even for an empty collection, which then gets one
     * non-selectable Empty row after it.
     */
    private void addListItems(ArrayList<DrawerItem> items, ArrayList<Reservation> collection, int headerResId, int emptyResId){
            items.add(new DrawerItem(getString(headerResId), true));
            for (Reservation item : collection) {
                items.add(new DrawerItem(item));
            }
            if (collection.size() == 0) {
                items.add(new DrawerItem(getString(emptyResId), false));
            }
    }
    /**
     * Sets up the drawer header for the signed-out or signed-in state. It does nothing while no
     * booking repository is available.
     */
    private void updateHeader(){
        if (getBookingRepository() == null){
            return;
        }

        // Name and toggle default to shown and the signup controls to hidden. The signed-out
        // branch swaps them, and the visibilities are applied at the end.
        int temp_visibility = View.VISIBLE;
        int signupVisibility = View.GONE;

        // suspend_layout may be absent from a subclass layout, so it is null-checked below;
        // suspend_layout_nav is used without a check.
        View suspendLayout = findViewById(R.id.suspend_layout);
        View suspendLayoutNav = findViewById(R.id.suspend_layout_nav);

        // A failed session restore means signed out: placeholder images, a signup button, and no
        // badge or suspension banners.
        if (!AuthManager.getInstance().restoreSession()) {
            temp_visibility = View.GONE;
            signupVisibility = View.VISIBLE;

            backgroundImage.setImageResource(R.drawable.drawer_menu_no_account_placeholder);
            profileImage.setImageResource(R.drawable.menu_no_account_placeholder_a);
            Button signupButton = (Button) findViewById(R.id.drawer_signup_button);
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.trackEvent("sign_up_login_button_tapped", "Drawer_Navigation");
                    TutorialViewPagerActivity.start(DrawerActivity.this);
                    finish();
                }
            });

            findViewById(R.id.loyalty_badge).setVisibility(View.GONE);
            suspendLayoutNav.setVisibility(View.GONE);
            if (suspendLayout != null) {
                suspendLayout.setVisibility(View.GONE);
            }

        } else {
            final Account account = getBookingRepository().getCurrentUser();
            // With no current user, the profile, badge and banner views keep their earlier state;
            // only the tier background image is still set.
            if (account != null) {

                int defIcon = R.drawable.drawer_profile_placeholder_icon;
                // The tier's placeholder replaces the default icon only when a tier exists.
                if (LoyaltyTiers.hasTier(getBookingRepository())) {
                    defIcon = LoyaltyTiers.getTier(getBookingRepository()).getStyle().getPlaceholderRes();
                }
                Image.loadIntoImageView(this, profileImage, account.profileImage, 43, defIcon);
                ((TextView) findViewById(R.id.drawer_header_name)).setText(account.firstName + " " + account.lastName);

                // Wired only on the first signed-in update; later updates only restyle the badge.
                if (loyaltyBadge == null) {
                    loyaltyBadge = (TextView) findViewById(R.id.loyalty_badge);
                    loyaltyBadge.setVisibility(View.VISIBLE);
                    loyaltyBadge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoyaltyBadgeTracker.trackBadgeTap(getBookingRepository());
                            MainActivity.launchRequests(DrawerActivity.this);
                        }
                    });
                }

                LoyaltyTiers.styleTierBadge(getBookingRepository(), loyaltyBadge, null);

                // The banners show only when the suspended flag is set and a reason is present.
                if (account.suspended && account.suspension != null) {
                    String string = "";

                                            // Payment and phone reasons set a banner text. Email
                                            // and fraud reasons leave it empty and pass the
                                            // account to SuspendedAccountHelper, and any other
                                            // reason also leaves it empty.
                                            switch (account.suspension) {
                            case InvalidPayment:
                                string = getString(R.string.suspend_banner_payment);
                                break;
                            case InvalidPhone:
                                string = getString(R.string.suspend_banner_phone);
                                break;
                            case InvalidEmail:
                            case Fraud:
                                SuspendedAccountHelper.handleFraudOrEmailSupport(this, account);
                                break;
                            default:
                                break;
                        }

                    ((TextView) findViewById(R.id.suspend_label_nav)).setText(string);
                    TextView requestsSL = (TextView) findViewById(R.id.suspend_label);
                    if (requestsSL != null) {
                        requestsSL.setText(string);
                    }
                    if (suspensionClickListener == null) {
                        suspensionClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The payment and phone banner events are sent only while the
                                // navigation drawer is open. Every reason then opens
                                // SuspendedActivity.
                                if (account.suspension == SuspensionReason.InvalidPayment) {
                                    if (drawerLayout.isDrawerOpen(navView)) {
                                        SuspensionAnalytics.trackEvent("suspended_account_payment_method_invalid_menu_warning_banner_tapped", "suspended_accounts");
                                    }
                                } else if (account.suspension == SuspensionReason.InvalidPhone) {
                                    if (drawerLayout.isDrawerOpen(navView)) {
                                        SuspensionAnalytics.trackEvent("suspended_account_phone_number_invalid_menu_warning_banner_tapped", "suspended_accounts");
                                    }
                                }
                                SuspendedActivity.start(DrawerActivity.this, account.suspension, false);
                            }
                        };
                    }
                    // The drawer banner is always set; the content-layout banner gets the same
                    // listener only if it exists.
                    suspendLayoutNav.setOnClickListener(suspensionClickListener);
                    suspendLayoutNav.setVisibility(View.VISIBLE);
                    if (suspendLayout != null) {
                        suspendLayout.setOnClickListener(suspensionClickListener);
                        suspendLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (suspendLayout != null) {
                        suspendLayout.setVisibility(View.GONE);
                    }
                    suspendLayoutNav.setVisibility(View.GONE);
                }
            }

            // Runs in every signed-in case, even when the current user is null.
            LoyaltyTiers.setTierImage(getBookingRepository(), backgroundImage);
        }
        
        // Applies the visibilities chosen above: signed in shows the name and toggle, signed out
        // shows the signup button and the no-account label.
        findViewById(R.id.drawer_header_name).setVisibility(temp_visibility);
        findViewById(R.id.drawer_header_toggle_img).setVisibility(temp_visibility);
        findViewById(R.id.drawer_signup_button).setVisibility(signupVisibility);
        findViewById(R.id.drawer_header_name_no_account).setVisibility(signupVisibility);
    }

    @Override
    protected final void onSyncRequired() {
        // adapter is null until setContentView builds it, so a call from onResume or a broadcast
        // before that point is ignored.
        if (adapter != null) {
            adapter.setItems(buildItems());
            updateHeader();
        }
    }

}
