/*
 * Shows one booking-request group in a one-page view pager that holds a
 * RequestConversationFragment, and keeps that chat in step with local broadcasts. onCreate reads
 * the group id and builds the group from the repository. onActivityCreated sets the header, or
 * signs out when the group, its first request or that request's start date is missing. Four
 * receivers are registered in onResume and unregistered in onPause; they react to booking,
 * booking-request, offer and chat-message broadcasts, mostly through the chat fragment that the
 * pager adapter creates and stores in conversationFragment. onDataChanged rebuilds the group and
 * feeds unread messages into the chat, or signs out once the group is no longer pending.
 */
package com.lornevan.android.ui.requests.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.model.Message;
import com.lornevan.android.shared.customviews.CustomViewPager;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.bookings.open.CancelBookingDialogFragment;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.model.ConversationMessage;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.requests.model.RequestItem;
import com.lornevan.android.ui.venues.lists.RecommendationActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Manages tabs for request details
 */
public class RequestViewFragment extends BaseFragment {
    /**
     * Id of the group shown. It is -1 when the arguments lack the key, and it stays 0 when there
     * are no arguments at all.
     */
    private int containerId;

    /**
     * Built once in onCreate and not rebuilt. When it is null, onCreateView skips the pager and
     * onActivityCreated signs out.
     */
    private RequestGroup requestContainer;

    /**
     * Set when the arguments contain the "newRequest" key, whatever its value. The pager adapter
     * clears it, so only the first chat fragment it builds receives the flag.
     */
    private boolean isNewRequest;

    /**
     * Assigned only when requestContainer is non-null; bookingReceiver reads its current page.
     */
    private CustomViewPager viewPager;

    public ProgressWheel progressWheell;

    /**
     * Chat page created by RequestPagerAdapter.getItem. It is null until the pager asks for that
     * page, so onDataChanged and the receivers check it before use.
     */
    private RequestConversationFragment conversationFragment;

    /**
     * Public so the cancel dialog, which is not a subclass, can show this screen's wheel.
     */
    @Override
    public void showProgress(ProgressWheel wheel) {
        super.showProgress(wheel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.trackScreen("Request Details - Overview");

        Bundle args = getArguments();
        if (args != null) {
            containerId = args.getInt("bookingRequestContainerID", -1);
            isNewRequest = args.containsKey("newRequest");
        }

        requestContainer = getBookingRepository().buildRequestContainer(containerId);
        // Without this call, onCreateOptionsMenu would not run and the recommendations action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.request_view_actionbar, menu);
    }

    /**
     * Recommendations open for this group; MainActivity hands their result (request code 11) back
     * to onActivityResult, which reloads the group with the venues added there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_recommendations) {
            Intent intent = new Intent(getActivity(), RecommendationActivity.class);
            intent.putExtra("bookingRequestContainerID", containerId);
            // Starting it through the activity, not the fragment, keeps the request code at
            // exactly 11, the value onActivityResult below compares against.
            getActivity().startActivityForResult(intent, 11);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_view, container, false);
        progressWheell = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        if (requestContainer != null) {
            viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
            // The chat page is added through the activity's fragment manager, which is why
            // onDetach removes it explicitly.
            viewPager.setAdapter(new RequestPagerAdapter(getActivity().getSupportFragmentManager()));
            // With getCount fixed at 1 there is no second page, and swiping is disabled as well.
            viewPager.setPagingEnabled(false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header needs the group, its first request and that request's start date; if any of
        // them is missing, the user is signed out.
        if (requestContainer == null) {
            signOut();
        } else {
            BookingRequest bookingRequest = requestContainer.first();
            if (bookingRequest != null) {
                Date date = bookingRequest.startDate;
                if (date != null) {
                    // The header reads "<meal name> on <month day with suffix>". The hosting
                    // activity must be a MainActivity, or the cast below throws.
                    String header = date.getMealNameString() + " on " + date.getMonthDayWithSuffix();

                    ((MainActivity) getActivity()).setHeaderText("Waitlist", header);

                    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
                } else {
                    signOut();
                }
            } else {
                signOut();
            }
        }
    }

    /**
     * Resets the action bar by clearing its subtitle and replacing the plain white background set
     * in onActivityCreated with ab_solid_white.
     */
    @Override
    public void onDestroyView() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_white));
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recommendations request code triggers a reload. resultCode is not checked, so a
        // canceled result reloads too.
        if (requestCode == 11) {
            onDataChanged();
        }
    }

    /**
     * Refreshes the repository and rebuilds the group. If its maxStatus() is still PENDING, unread
     * messages are appended to the chat; any other status, or a null group, signs out.
     */
    @Override
    protected final void onDataChanged() {
        super.onDataChanged();

        getBookingRepository().refresh();
        RequestGroup container = getBookingRepository().buildRequestContainer(containerId);

        if (container != null
                && container.maxStatus() == BookingRequest.BookingRequestStatus.PENDING) {
            // Skipped while the chat shows its error layout, which conversationReceiver turns on
            // when it clears the chat's list.
            if (conversationFragment != null
                    && conversationFragment.errorLayout.getVisibility() != View.VISIBLE) {

                //Add the messages that are not shown yet
                conversationFragment.getBookingRepository().refresh();
                // The unread messages are taken to be the last unseenCount entries of the
                // conversation. For example, with 10 messages and 3 unread, indices 7, 8 and 9 are
                // marked read and added.
                int unseenCount = conversationFragment.getBookingRepository()
                        .countUnreadMessages(conversationFragment.bookingGroup.containerId);
                if (unseenCount > 0) {
                    ArrayList<ConversationMessage> messages = conversationFragment.getBookingRepository()
                            .getMessages(conversationFragment.conversationId);
                    // A single current-time value is shared, so every message marked read in this
                    // pass gets the same read date.
                    Date date = new Date(Calendar.getInstance(), false);
                    for (int i = messages.size() - unseenCount; i < messages.size(); i++) {
                        ConversationMessage message = messages.get(i);
                        conversationFragment.markAsRead(message, date);
                        conversationFragment.addMessage(message);
                    }
                    messages.clear();
                }

            }
        } else {
            signOut();
        }

    }

    /**
     * For a "booking" broadcast, loads the booking named by the bookingId extra. When that booking
     * is no longer OPEN, it is passed to the activity together with whether the pager is on its
     * first page.
     */
    private BroadcastReceiver bookingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int bookingId = intent.getIntExtra("bookingId", -1);
            final Booking booking = getBookingRepository().getBooking(bookingId);

            if (booking.getStatus() != Booking.Status.OPEN) {
                boolean onFirstItem = viewPager.getCurrentItem() == 0;
                ReserveActivity reserveActivity = (ReserveActivity) getActivity();
                // getActivity() returns null once the fragment is detached, in which case the
                // status is not handed on.
                if (reserveActivity != null) {
                    reserveActivity.handleRequestStatus(bookingId, requestContainer, onFirstItem);
                }
            }
        }
    };

    /**
     * Public so CancelCallback can register it after a failed cancel. A request counts as related
     * when it shares this group's id or the first request's offer id.
     */
    public BroadcastReceiver bookingRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestId = intent.getIntExtra("bookingRequestID", -1);
            final ReserveActivity reserveActivity = (ReserveActivity) getActivity();
            if (reserveActivity != null) {
                BookingRequest request = reserveActivity.getBookingRepository().getRequest(requestId);
                if (request != null) {
                    if (requestContainer != null
                            && requestContainer.first() != null) {
                        //Check if the request belongs to this container
                        boolean isRelatedRequest = requestContainer.containerId == request.containerId
                                || requestContainer.first().offerId == request.offerId;

                        if (isRelatedRequest) {
                            // Only PENDING and CANCELED requests go further, and PENDING is also
                            // tracked as a remote cancel; any other status returns before the
                            // refresh.
                            switch (request.computeStatus()) {
                                case BookingRequest.BookingRequestStatus.PENDING:
                                    Analytics.with(reserveActivity).track("Cancel_Request_Remote", new Properties().putCategory("Reservation_Flow"));
                                    break;
                                case BookingRequest.BookingRequestStatus.CANCELED:
                                    break;
                                default:
                                    return;
                            }
                            reserveActivity.getBookingRepository().refresh();
                            RealmStore store = reserveActivity.getBookingRepository();
                            int groupId = requestContainer.containerId;
                            // Queries stored request records by their container field, because
                            // requestContainer was built in onCreate and may hold stale statuses.
                            Iterator iterator = store.realm.where(com.lornevan.android.model.BookingRequest.class)
                                    .equalTo("container", Integer.valueOf(groupId)).findAll().iterator();

                            //The container is still active while any of its requests is pending or accepted
                            boolean hasActive = false;
                            while (iterator.hasNext()) {
                                com.lornevan.android.model.BookingRequest record = (com.lornevan.android.model.BookingRequest) iterator.next();
                                // Statuses are compared as exact strings. For example, with
                                // records "canceled" then "pending", hasActive becomes true at the
                                // second record and the loop stops.
                                if (record.getStatus().equals("pending") || record.getStatus().equals("accepted")) {
                                    hasActive = true;
                                    break;
                                }
                            }

                            // A group with no stored records also counts as inactive and navigates
                            // home.
                            if (!hasActive) {
                                navigateHome();
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * Looks up the response for the bookingOfferId extra; if it exists and the chat page exists,
     * adds it as an offer and scrolls to the end. Unlike conversationReceiver, it does not refresh
     * the repository first.
     */
    private BroadcastReceiver offersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int bookingOfferId = intent.getIntExtra("bookingOfferId", -1);
            //Add Offer in conversation screen
            RequestItem item = getBookingRepository().getResponse(bookingOfferId);
            if (item != null && conversationFragment != null) {
                conversationFragment.adapter.addOffer(item);
                conversationFragment.scrollToBottom();
            }
        }
    };

    /**
     * Refreshes the chat's repository first, so the message named by the broadcast can be found by
     * its id.
     */
    private BroadcastReceiver conversationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (conversationFragment != null) {

                new StringBuilder("Broadcast Receiver triggered, Chat in foreground status: ")
                        .append(conversationFragment.inForeground);
                conversationFragment.getBookingRepository().refresh();

                String sentMessageId = intent.getStringExtra("messageId");
                String conversationId = intent.getStringExtra("conversationId");
                // The extra defaults to true, so a broadcast without it counts as a new message.
                boolean isNewMessage = intent.getBooleanExtra("newMessage", true);

                if (conversationId.equals(conversationFragment.conversationId)
                        && isNewMessage) {

                    Message message = (Message) conversationFragment.getBookingRepository().realm
                            .where(Message.class).equalTo("id", sentMessageId).findFirst();
                    // A message not yet in the store gives null and takes the reload branch below.
                    ConversationMessage sentMessage = message != null ? new ConversationMessage(message) : null;

                    if (sentMessage != null) {
                        switch (sentMessage.getType()) {
                            case UNKNOWN:
                            case STRING:
                                // A message whose recipient is also its sender clears the
                                // adapter's pending items; a null sender skips this.
                                if (sentMessage.sender != null
                                        && sentMessage.recipient.id == sentMessage.sender.id) {
                                    conversationFragment.adapter.removePendingItems();
                                }

                                break;

                            case OFFER:
                                //Add Offer in conversation screen
                                int offerId = sentMessage.offerId;
                                // The offer id is resolved to a stored response. If none matches,
                                // no offer is added, but the message itself is still added below.
                                RequestItem item = conversationFragment.getBookingRepository().getResponse(offerId);
                                if (item != null) {
                                    conversationFragment.adapter.addOffer(item);
                                }
                                break;

                            case REQUEST_ACCEPTED:
                                int bookingId = sentMessage.bookingId;
                                // An accepted request switches the chat to the booking it
                                // produced.
                                conversationFragment.showBooking(bookingId);
                                break;

                            case RECOMMENDATION:
                                // The venue is fetched, and the result arrives through the chat's
                                // recommendationListener.
                                VenueApi.getInstance().fetchVenue(sentMessage.recommendation.venueId, conversationFragment.getBookingRepository(),
                                        conversationFragment.recommendationListener);
                                break;

                            default:
                                break;
                        }

                        new StringBuilder().append("Message ").append(sentMessage.getType().toString()).append(" added");

                        // While earlier messages are waiting in the queue, the new one joins its
                        // end so it stays behind them; otherwise it is shown at once.
                        if (conversationFragment.messageQueue != null &&
                                !conversationFragment.messageQueue.isEmpty()) {
                            conversationFragment.messageQueue.add(sentMessage);
                        } else {
                            {
                                conversationFragment.addMessage(sentMessage);
                            }
                        }
                    } else {
                        // The message is not stored yet, so the chat is reloaded
                        conversationFragment.newRequest = false;
                        conversationFragment.errorLayout.setVisibility(View.VISIBLE);
                        conversationFragment.errorImage.setBackgroundResource(R.drawable.chat_loading);

                        // Items and date-separator positions are cleared together so the adapter's
                        // two lists stay in step before showLoadError.
                        conversationFragment.adapter.items.clear();
                        conversationFragment.adapter.dateSeparatorPositions.clear();

                        conversationFragment.showLoadError();
                    }
                }
            }
        }
    };

    /**
     * Each resume registers all four receivers, matching the unregistration in onPause. Data
     * reloads only once the venue group cache reports that it is loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookingReceiver, new IntentFilter("booking"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookingRequestReceiver, new IntentFilter("bookingrequest"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(offersReceiver, new IntentFilter("bookingOffers"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(conversationReceiver, new IntentFilter("ConversationMessage"));

        VenueGroupCache venueGroupCache = VenueGroupCache.getInstance();
        if (venueGroupCache.loaded) {
            onDataChanged();
        }
    }

    @Override
    public void onPause() {
        // Resets the counter on the BookingRequestApi singleton on every pause, before the
        // receivers are removed.
        BookingRequestApi.getInstance().bookingCount = 0;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookingRequestReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(offersReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(conversationReceiver);
        super.onPause();
    }

    /**
     * Adapter whose only page, at position 0, is the chat. Each getItem call builds a new
     * RequestConversationFragment and stores it in conversationFragment.
     */
    public final class RequestPagerAdapter extends FragmentPagerAdapter {

        public RequestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Positions other than 0 get a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = "Chat";
                    break;
            }
            return title;
        }

        @Override
        public final Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Gives the chat this fragment's id under "hostActivity", along with the group id.
            bundle.putInt("hostActivity", RequestViewFragment.this.getId());
            bundle.putInt("bookingRequestContainerID", containerId);
            // The flag is cleared here, so a later getItem call, for example after the page is
            // rebuilt, sends no "newRequest" flag.
            if (isNewRequest) {
                isNewRequest = false;
                bundle.putBoolean("newRequest", true);
            }

            Fragment fragment = null;
            switch (position) {
                case 0:
                    AnalyticsUtils.trackEvent("Chat Tab Tapped", "Request_details");
                    conversationFragment = new RequestConversationFragment();
                    conversationFragment.setArguments(bundle);
                    fragment = conversationFragment;
                    break;
                // getCount returns 1, so the pager asks only for position 0.
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            return 1;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A cancel dialog still open under this tag is dismissed along with this screen.
        Fragment dialog = getFragmentManager().findFragmentByTag("fragment_cancel_dialog");
        if (dialog != null) {
            ((CancelBookingDialogFragment) dialog).dismiss();
        }

        try {
            //Remove the chat fragment only while the activity can still commit transactions
            if (conversationFragment != null && (Build.VERSION.SDK_INT <= 16 || !getActivity().isDestroyed()) && !getActivity().isFinishing()) {
                getFragmentManager().beginTransaction().remove(conversationFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any exception thrown while removing the chat is reported to Crashlytics, and then
            // the user is signed out.
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            signOut();
        }
    }

}
