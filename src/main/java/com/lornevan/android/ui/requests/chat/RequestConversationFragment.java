/*
 * Shows the chat thread for one booking request group and keeps it in step with the server.
 * onCreate resolves the group from the fragment arguments, clears its notification and sends read
 * receipts for unread messages from others. onCreateView then builds the views, the adapter and
 * the network callbacks, and either shows stored messages or loads them through
 * ConversationLoader. Each message passes through handleMessage before it reaches the adapter, so
 * offer cards, venue fetches and the booked state are set up first. A repeating CountDownTimer
 * started in onActivityCreated takes one second off every offer each second until onDetach cancels
 * it.
 */
package com.lornevan.android.ui.requests.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornevan.android.R;
import com.lornevan.android.model.Message;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.BookingRequestApi;
import com.lornevan.android.network.booking.ConversationLoader;
import com.lornevan.android.network.booking.NotifyDoneHandler;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.session.RealmStore;
import com.lornevan.android.shared.models.Date;
import com.lornevan.android.shared.popupdialogs.MessageDialogFragment;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.bookings.open.CancelBookingDialogFragment;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.requests.model.ConversationMessage;
import com.lornevan.android.ui.requests.model.Recommendation;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.requests.model.RequestItem;
import com.lornevan.android.ui.requests.reccomendations.RecommendationBooker;
import com.lornevan.android.ui.venues.model.Venue;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class RequestConversationFragment extends BaseFragment {
    RequestConversationAdapter adapter;
    RequestGroup bookingGroup;
    /**
     * Id of the stored conversation, looked up from the repository by the group's containerId; it
     * scopes the unread query, the message list and the read receipt path.
     */
    String conversationId;

    /**
     * Kept as a field because handleMessage passes it to VenueApi; it is assigned in onCreateView
     * before any message is handled.
     */
    ApiCallback recommendationListener;

    /**
     * Set when the arguments contain the key newRequest, whatever its value; it makes showMessages
     * reveal messages one at a time instead of all at once.
     */
    boolean newRequest;

    RelativeLayout errorLayout;
    ImageView errorImage;
    /**
     * Filled by showMessages for a new request and drained one step at a time by queueRunnable.
     */
    Queue<ConversationMessage> messageQueue;
    /**
     * Built once and reused, so the same instance is posted to the RecyclerView for every queued
     * step.
     */
    private Runnable queueRunnable;
    private RecyclerView recyclerView;
    /**
     * Id of the fragment that the cancel dialog reports back to, read from the arguments.
     */
    private int hostActivity;
    private Button cancelButton;
    private Button bookingButton;
    private TextView errorTitle;
    private TextView errorSubtitle;
    private SwipeRefreshLayout swipeRefresh;
    private Button errorButton;
    private CountDownTimer countDownTimer;
    /**
     * Set to true in onCreate; sendReadReceipt sends nothing while it is false.
     */
    boolean loading;
    /**
     * True between onResume and onPause, while the chat is on screen.
     */
    boolean inForeground;

    /**
     * Asks the server, through the shared ConversationLoader socket client, to set read to true on
     * one message, at a path built from the conversation id and the message's conversationId
     * field, which holds the stored message id. Nothing is sent when sender is set and its id
     * equals the recipient's, when loading is false, or while MainActivity's navigation drawer is
     * open; a message with no sender still gets a receipt. Success and failure are both ignored,
     * so no local state changes here.
     */
    private void sendReadReceipt(final ConversationMessage message) {
        // we don't need to send a receipt for our own messages
        if (!(message.sender != null && message.recipient.id == message.sender.id)) {
            if (loading) {
                if (!(getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).drawerLayout != null && ((MainActivity) getActivity()).drawerNav != null && ((MainActivity) getActivity()).drawerLayout.isDrawerOpen(((MainActivity) getActivity()).drawerNav))) { // check if the drawer is open
                    ConversationLoader loader = ConversationLoader.getInstance();
                    ApiCallback callback = new ApiCallback() {
                        @Override
                        public void onSuccess(Intent intent) {

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    };
                    // mark the message as read on the server
                    JsonObject body = new JsonObject();
                    body.addProperty("read", Boolean.valueOf(true));
                    loader.client.emit("put", "/mobile/consumer/conversations/" + conversationId + "/messages/" + message.conversationId,
                            body.toString(), new NotifyDoneHandler(loader, callback, callback), callback);
                }
            }
        }
    }

    /**
     * Resolves the request group from the bookingRequestContainerID argument. When the repository
     * returns none the user is signed out, and onCreateView and onActivityCreated return early
     * because bookingGroup stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookingGroup = getBookingRepository().buildRequestContainer(getArguments().getInt("bookingRequestContainerID"));

        if (bookingGroup == null) {
            signOut();
        } else {
            conversationId = getBookingRepository().getConversationId(bookingGroup.containerId);
            hostActivity = getArguments().getInt("hostActivity");
            newRequest = getArguments().containsKey("newRequest");
            loading = true;

            // Stores the first request's offerId on the shared BookingRequestApi instance.
            BookingRequestApi.getInstance().bookingCount = bookingGroup.first().offerId;

            // clear all notifications from this offer
            NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id cancelled is the first request's offerId, so notifications
            // posted under any other id stay.
            nManager.cancel(bookingGroup.first().offerId);

            // unread messages in this conversation not written by the current user
            RealmStore store = getBookingRepository();
            int userId = AccountManager.getInstance().accountId;
            // A null author counts as not the user's, so the group matches either an author id
            // other than the user's or no author at all.
            RealmResults<Message> unreadResults = store.realm.where(Message.class).equalTo("conversation", conversationId).equalTo("read", Boolean.valueOf(false))
                    .beginGroup().notEqualTo("author.id", Integer.valueOf(userId)).or().isNull("author").endGroup().findAll();
            // Sending a receipt does not change the stored read flag; markAsRead is the separate
            // local step for that.
            ArrayList<ConversationMessage> unreadMsgs = new ArrayList<>();
            for (Message m : unreadResults) {
                unreadMsgs.add(new ConversationMessage(m));
            }
            for (ConversationMessage newCMsg : unreadMsgs) {
                sendReadReceipt(newCMsg);
            }
        }
    }

    /**
     * Returns null without building views when onCreate found no group. Otherwise the order
     * matters: the listeners and the adapter must exist before showMessages or loadMessages runs,
     * since both add items to the adapter and handleMessage hands recommendationListener to
     * VenueApi.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (bookingGroup == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_request_conversation, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.conversation_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        bookingButton = (Button) rootView.findViewById(R.id.booking_button);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout);
        errorImage = (ImageView) rootView.findViewById(R.id.error_image);
        errorTitle = (TextView) rootView.findViewById(R.id.error_title);
        errorSubtitle = (TextView) rootView.findViewById(R.id.error_subtitle);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        errorButton = (Button) rootView.findViewById(R.id.error_button);

        // Pull to refresh stays off until showLoadError turns it on as a retry gesture.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setColorSchemeResources(R.color.reserve_gold);

        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AnalyticsUtils.trackEvent("conversation_view_details_tab_cancel_button_tapped", "Conversation_View_Screens");

                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                final CancelBookingDialogFragment cancelDialogFragment = new CancelBookingDialogFragment();
                // The dialog reports to the fragment found under hostActivity and receives the
                // first request's offerId as the request to cancel.
                cancelDialogFragment.setTargetFragment(fragmentManager.findFragmentById(hostActivity), -1);

                Bundle data = new Bundle();
                data.putInt("hostActivity", 5);
                data.putInt("bookingRequestID", bookingGroup.first().offerId);
                cancelDialogFragment.setArguments(data);

                cancelDialogFragment.show(fragmentManager, "fragment_cancel_dialog");
            }
        });

        // After an offer is accepted, the refreshed offer from the repository replaces its card,
        // the booking named in the result intent is shown, and the list scrolls to the end.
        ApiCallback acceptListener = new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                final int bookingOfferId = intent.getIntExtra("bookingOfferId", -1);
                RequestItem lodgingReview = getBookingRepository().getResponse(bookingOfferId);

                adapter.addOffer(lodgingReview);

                final int bookingId = intent.getIntExtra("bookingId", -1);
                showBooking(bookingId);
                scrollToBottom();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showErrorDialog(errorCode, errorMessage);
            }
        };

        // After a rejection only the card is refreshed; no booking is shown.
        ApiCallback rejectListener = new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                final int bookingOfferId = intent.getIntExtra("bookingOfferId", -1);
                RequestItem offer = getBookingRepository().getResponse(bookingOfferId);

                // re add it to the list, but it should be updated so it'll show up as rejected
                if (offer != null) {
                    adapter.addOffer(offer);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showErrorDialog(errorCode, errorMessage);
            }
        };

        // Adds each fetched venue to the adapter's venue map by id and redraws. A missing venue or
        // an adapter not yet set leaves the list as it is, and errors are ignored.
        recommendationListener = new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                final int venueId = intent.getIntExtra("venueID", -1);
                Venue venue = getBookingRepository().getVenue(venueId);
                if (venue != null) {
                    if (adapter != null) {
                        adapter.venues.put(venue.id, venue);
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        };

        // Called by RecommendationBooker; a valid venueID, anything but -1, is added to the
        // adapter's recommended venue ids so that card redraws.
        ApiCallback bookerListener = new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                final int venueId = intent.getIntExtra("venueID", -1);
                if (venueId != -1) {
                    adapter.recommendedVenueIds.add(venueId);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showErrorDialog(errorCode, errorMessage);
            }
        };

        // init the adapter
        RecommendationBooker booker = new RecommendationBooker(((ReserveActivity) getActivity()), bookerListener, bookingGroup.first(), null, getBookingRepository().getPrimaryAccount() != null);
        adapter = new RequestConversationAdapter(getActivity(), bookingGroup, getBookingRepository().getCurrentUser(), acceptListener, rejectListener, booker);
        recyclerView.setAdapter(adapter);

        // Refreshes the repository before reading, so the message list reflects its latest state.
        getBookingRepository().refresh();

        // get our messages
        ArrayList<ConversationMessage> messages = getBookingRepository().getMessages(conversationId);
        // Stored messages are shown at once; an empty store triggers a network load behind the
        // loading overlay.
        if (messages.size() > 0) {
            showMessages(messages);
        } else {
            loadMessages();
        }

        return rootView;
    }

    /**
     * Covers the list with an animated loading overlay and asks ConversationLoader for the
     * container's data. On success the repository is refreshed and the new message list is shown;
     * on failure showLoadError takes over. Both retry paths in showLoadError call back into here,
     * which resets the animated background each time.
     */
    private void loadMessages() {
        AnalyticsUtils.trackEvent("conversation_view_message_loading_screen_event", "Message_Loading_Errors");
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setBackgroundResource(R.drawable.chat_loading);
        // The chat_loading background must be an AnimationDrawable, because showLoadError casts
        // this same background to stop it.
        final AnimationDrawable errorAnim = (AnimationDrawable) errorImage.getBackground();
        errorAnim.start();
        swipeRefresh.setEnabled(false);
        errorButton.setVisibility(View.INVISIBLE);
        errorTitle.setText(R.string.loading);
        errorSubtitle.setText(R.string.hold_tight_msg);

        ConversationLoader.getInstance().loadBookingRequest(bookingGroup.containerId, false, new ApiCallback() {
            @Override
            public void onSuccess(Intent intent) {
                getBookingRepository().refresh();

                ArrayList<ConversationMessage> messages = getBookingRepository().getMessages(conversationId);

                showMessages(messages);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showLoadError();
            }
        });
    }

    /**
     * Turns the loading overlay into an error screen with two retry paths, pull to refresh and the
     * error button, both calling loadMessages. It must run only after loadMessages has set the
     * animated background, because it casts the current background before swapping in the static
     * icon.
     */
    final void showLoadError() {
        AnalyticsUtils.trackEvent("conversation_view_message_loading_error_tap_to_reload_screen_event", "Message_Loading_Errors");
        final AnimationDrawable errorAnim = (AnimationDrawable) errorImage.getBackground();
        errorAnim.stop();
        errorImage.setBackgroundResource(R.drawable.chat_load_error_icon_01);
        errorTitle.setText(R.string.were_sorry);
        errorSubtitle.setText(R.string.error_loading_messages);

        // Stops any spinner left from a previous swipe before the gesture is enabled again.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsUtils.trackEvent("conversation_view_message_loading_error_tap_to_reload_button_tapped", "Message_Loading_Errors");
                loadMessages();
            }
        });

        errorButton.setVisibility(View.VISIBLE);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("conversation_view_message_loading_error_tap_to_reload_button_tapped", "Message_Loading_Errors");
                loadMessages();
            }
        });
    }

    /**
     * Hides the overlay and turns off pull to refresh, then runs every message through
     * handleMessage with one shared time snapshot, so all offer countdowns are measured from the
     * same moment. An empty list leaves the chat empty.
     */
    private void showMessages(ArrayList<ConversationMessage> messages) {
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);

        // prepare the offers, recommendations and bookings the messages refer to
        Date now = new Date(Calendar.getInstance(), false);
        for (ConversationMessage msg : messages) {
            handleMessage(msg, now);
        }

        // go through and post each message if this is coming from a new request
        if (newRequest) {
            // The queue is its own copy of the list, so polling it leaves messages unchanged.
            messageQueue = new LinkedList<>(messages);
            postQueuedMessages();
        } else {
            adapter.addItems(messages);
            scrollToBottom();
        }
    }

    /**
     * Schedules queueRunnable 1111 ms later; each run posts one message and reschedules itself
     * while the queue has more. A REQUEST_ACCEPTED message directly after the posted one shares
     * its step. Example: text, offer, accepted, text takes three steps, the first appearing after
     * 1111 ms and the last after about 3333 ms.
     */
    private void postQueuedMessages() {
        new StringBuilder().append("Current queue size : ").append(messageQueue.size());
        if (queueRunnable == null) {
            queueRunnable = new Runnable() {
                @Override
                public void run() {
                    final ConversationMessage m = messageQueue.poll();
                    if (m != null) {
                        new StringBuilder().append("Posting message id : ").append(m.conversationId);
                        adapter.addItem(m);
                        ConversationMessage next = messageQueue.peek();

                        // a following booking confirmation is posted right away
                        if (next != null && next.getType() == ConversationMessage.MessageType.REQUEST_ACCEPTED) {
                            // remove it from queue
                            messageQueue.remove();
                            adapter.addItem(next);
                        }

                        scrollToBottom();
                        new StringBuilder().append("Is queue empty? : ").append(messageQueue.isEmpty());
                        // Rescheduling only while items remain ends the chain once the queue is
                        // drained.
                        if (!messageQueue.isEmpty()) {
                            postQueuedMessages();
                        }
                    }
                }
            };
        }

        // add a slight delay between messages
        recyclerView.postDelayed(queueRunnable, 1111);
    }

    /**
     * Prepares what a message refers to without adding the message itself. Offers get a card with
     * a remaining time, recommendations start a venue fetch whose result arrives in
     * recommendationListener, and accepted requests switch the screen to its booking state; STRING
     * and UNKNOWN messages need nothing here.
     */
    final void handleMessage(ConversationMessage msg, Date current) {
        RequestItem offer;
        Recommendation rec;
        switch (msg.getType()) {
            case OFFER:
                // load our offer as a card
                offer = getBookingRepository().getResponse(msg.offerId);
                // An offer the repository does not hold gets no card.
                if (offer != null) {
                    if (offer.expiryDate != null) {
                        // need to calculate our remaining time for the timer
                        int difference = offer.expiryDate.getDifferenceInSeconds(current);
                        // Negative differences are clamped, so an offer whose expiry has passed
                        // starts at 0, for example -45 becomes 0; offers without an expiry date
                        // also start at 0.
                        difference = difference >= 0 ? difference : 0;
                        offer.remainingSeconds = difference;
                    } else {
                        offer.remainingSeconds = 0;
                    }
                    adapter.addOffer(offer);
                }
                break;
            case RECOMMENDATION:
                rec = msg.recommendation;

                // fetch the recommended venue
                int id = rec.venueId;
                // Asynchronous: the card updates only when recommendationListener receives the
                // venue.
                VenueApi.getInstance().fetchVenue(id, getBookingRepository(), recommendationListener);
                break;
            case REQUEST_ACCEPTED:
                showBooking(msg.bookingId);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bookingGroup == null) {
            return;
        }
        // An earlier timer is cancelled first, so a second call does not leave two timers
        // decrementing the same offers.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // setup a timer that counts down the offers
        countDownTimer = new CountDownTimer(1800000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick takes one second off every offer card and re-adds it so the adapter
                // redraws it. The count can fall below zero, which RequestItem.computeStatus
                // treats as expired unless the offer is accepted.
                for (int i = 0; i < adapter.offers.size(); i++) {
                    RequestItem offer = adapter.offers.valueAt(i);
                    offer.remainingSeconds--;

                    adapter.addOffer(offer);
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.start();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    public void onPause() {
        inForeground = false;
        super.onPause();
    }

    /**
     * Marks the stored message as read at the given time, so it no longer counts as unseen.
     */
    final void markAsRead(ConversationMessage message, Date date) {
        RealmStore store = getBookingRepository();
        // Matches the stored Message whose id equals the conversationId field, which holds the
        // message id; when none matches, nothing is written.
        Message stored = store.realm.where(Message.class).equalTo("id", message.conversationId).findFirst();
        if (stored != null) {
            // Realm requires the setters to run inside a write transaction on the same Realm.
            store.realm.beginTransaction();
            stored.setRead(true);
            stored.setReadAt(date.getCalendar().getTimeInMillis());
            store.realm.commitTransaction();
        }
    }

    /**
     * Adds a live message to the end of the list and scrolls to it; a message whose id is the
     * string -1 is shown but gets no read receipt.
     */
    final void addMessage(final ConversationMessage msg) {
        adapter.addItem(msg);
        scrollToBottom();

        // send a read receipt
        if (!msg.conversationId.equals("-1")) {
            sendReadReceipt(msg);
        }
    }

    /**
     * Guarded so an empty list does not scroll to position -1; with 5 items it scrolls to position
     * 4.
     */
    final void scrollToBottom() {
        if (adapter.items.size() > 0) {
            recyclerView.scrollToPosition(adapter.items.size() - 1);
        }
    }

    /**
     * Closes the message dialog if one is showing and cancels the countdown, so no tick touches
     * the adapter after the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // close any dialogs we may have opened
        Fragment frag = getFragmentManager().findFragmentByTag("fragment_message_dialog");
        if (frag != null) {
            ((MessageDialogFragment) frag).onCancel(null);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Switches the screen to its booked state. The adapter gets the booking from the repository,
     * the booking button replaces the cancel button and opens that booking through MainActivity,
     * the list gets the booking background, and any open message or cancel dialog is dismissed.
     */
    final void showBooking(int bookingId) {
        Booking b = getBookingRepository().getBooking(bookingId);
        adapter.booking = b;

        bookingButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.launchBooking(getActivity(), bookingId);
            }
        });

        recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.convo_booking_bg_gradient));

        // dismiss any open dialogs
        Fragment frag = getFragmentManager().findFragmentByTag("fragment_message_dialog");
        if (frag != null) {
            ((MessageDialogFragment) frag).onCancel(null);
        }

        frag = getFragmentManager().findFragmentByTag("fragment_cancel_dialog");
        if (frag != null) {
            ((CancelBookingDialogFragment) frag).onCancel(null);
        }
    }
}
