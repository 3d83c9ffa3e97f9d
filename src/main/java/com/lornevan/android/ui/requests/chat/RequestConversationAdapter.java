/*
 * Shows one booking request conversation as a RecyclerView list of chat messages, offers,
 * recommendations and an accepted-booking card. Messages sit in items in timestamp order, while
 * offers and venues are looked up by id in two SparseArrays when a row is bound; a missing entry
 * gives an expired or loading look. The click listeners in this package read the adapter's
 * context, callbacks, requestId and recommendation controller, and they share lastClickTime as a
 * one-second tap guard. Every change to items must be followed by rebuildDateSeparators before
 * rows bind, because binding reads dateSeparatorPositions by position.
 */
package com.lornevan.android.ui.requests.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.ui.account.models.Account;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.requests.model.BookingRequest;
import com.lornevan.android.ui.requests.model.ConversationMessage;
import com.lornevan.android.ui.requests.model.Recommendation;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.requests.model.RequestItem;
import com.lornevan.android.ui.requests.reccomendations.RecommendationBooker;
import com.lornevan.android.ui.venues.model.Venue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RequestConversationAdapter extends RecyclerView.Adapter<RequestConversationAdapter.BaseViewHolder> {
    /**
     * These are the view type codes returned by getItemViewType. Server and unknown messages share
     * one layout in onCreateViewHolder but keep separate codes.
     */
    private static final int ACCEPTED_VIEW_TYPE = 6;
    private static final int OFFER_VIEW_TYPE = 3;
    private static final int RECOMMENDATION_VIEW_TYPE = 4;
    private static final int SERVER_MESSAGE = 1;
    private static final int UNKNOWN_MESSAGE = 5;
    private static final int USER_MESSAGE = 2;
    /**
     * This is the activity context: OfferInfoClickListener casts it to ReserveActivity, and the
     * venue listeners start activities from it.
     */
    final Context context;
    private final SimpleDateFormat dateFormat;
    /**
     * Holds the positions in items whose rows show a timestamp header, rebuilt in full after each
     * change to items.
     */
    final List<Integer> dateSeparatorPositions;
    private final LayoutInflater inflater;
    /**
     * The group's first request, used for the accepted card when no booking has been set.
     */
    private final BookingRequest summary;
    /**
     * The offer listeners pass these on to the accept and reject network calls.
     */
    final ApiCallback acceptCallback;
    final ApiCallback rejectCallback;
    final int requestId;
    /**
     * RecommendationAddClickListener gives the chosen venue to this controller and then calls
     * submitBookingRequest.
     */
    final RecommendationBooker recommendationController;
    /**
     * Messages are kept oldest first: addItem keeps that order, while addItems relies on the
     * caller's order.
     */
    final ArrayList<ConversationMessage> items = new ArrayList();
    /**
     * Offers are keyed by offer id, and an offer message whose id is missing here is drawn as
     * expired.
     */
    final SparseArray<RequestItem> offers = new SparseArray();
    /**
     * Venues are keyed by venue id, and a recommendation whose venue is missing is drawn disabled
     * with a spinner.
     */
    final SparseArray<Venue> venues = new SparseArray();
    /**
     * These are venue ids already in the request group; their recommendations are drawn under an
     * overlay with disabled buttons.
     */
    final ArrayList<Integer> recommendedVenueIds = new ArrayList();
    /**
     * Both this and avatar stay null when no profile was given.
     */
    private String initials;
    private Image avatar;
    /**
     * The last accepted tap time in elapsedRealtime milliseconds, shared by every click listener
     * in this package as a one-second guard; it starts at 0, so the first tap passes.
     */
    long lastClickTime;
    /**
     * While this is null, the accepted card falls back to summary.
     */
    Booking booking;

    /**
     * Inserts one message by timestamp, then works out the date headers again.
     */
    public final void addItem(ConversationMessage conversationMessage) {
        // A stored message can also arrive as a push broadcast after the list was read from the
        // store; it is listed once. Pending items ("-1") are not checked.
        if (!conversationMessage.conversationId.equals("-1")) {
            // This is a linear scan, so the duplicate check costs O(n) for each insert.
            for (ConversationMessage item : this.items) {
                if (conversationMessage.conversationId.equals(item.conversationId)) {
                    return;
                }
            }
        }

        if (this.items.size() != 0) {
            // insert after the last message that is not newer than this one
            for (int i = this.items.size() - 1; i >= -1; --i) {
                // The scan runs from the newest message back, so equal timestamps go after
                // existing ones, and reaching i = -1 inserts at the front. Example: with
                // timestamps 10, 20, 30 and a new 25, i = 2 fails and i = 1 passes, so the message
                // lands at index 2.
                if (i < 0 || conversationMessage.timestamp >= this.items.get(i).timestamp) {
                    // notifyItemInserted gets the same index, so only that one row is animated in.
                    this.items.add(i + 1, conversationMessage);
                    notifyItemInserted(i + 1);
                    break;
                }
            }

        } else {
            this.items.add(conversationMessage);
            notifyItemInserted(0);
        }
        // This runs after every insert because one new message can change which later rows open a
        // header.
        rebuildDateSeparators();
    }

    /**
     * Appends a batch that should already be oldest first.
     */
    public final void addItems(ArrayList<ConversationMessage> conversationMessages) {
        // Unlike addItem, this does no duplicate check and no sort.
        this.items.addAll(conversationMessages);
        // Separators are rebuilt before notifyDataSetChanged so that the rebind reads positions
        // for the new list.
        rebuildDateSeparators();
        notifyDataSetChanged();
    }

    /**
     * put replaces any entry with the same offerId, and the full refresh lets offer rows already
     * drawn as expired pick the offer up.
     */
    public final void addOffer(RequestItem item) {
        this.offers.put(item.offerId, item);
        notifyDataSetChanged();
    }

    /**
     * profile may be null, but group must not be, because its containerId, venue ids and first
     * request are read here.
     */
    public RequestConversationAdapter(Context contextIn, RequestGroup group, Account profile, ApiCallback accept, ApiCallback reject, RecommendationBooker rec) {
        this.dateFormat = new SimpleDateFormat("MMMM dd, h:mma", Locale.US);
        // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = ((LayoutInflater) contextIn.getSystemService("layout_inflater"));
        if (profile != null) {
            this.avatar = profile.profileImage;
            // Both names must be non-empty, because substring(0, 1) throws on an empty string.
            this.initials = (profile.firstName.substring(0, 1) + profile.lastName.substring(0, 1));
        }
        this.context = contextIn;
        this.acceptCallback = accept;
        this.rejectCallback = reject;
        this.requestId = group.containerId;
        this.recommendationController = rec;
        this.recommendedVenueIds.addAll(group.venueIds());

        this.dateSeparatorPositions = new ArrayList();
        this.summary = group.first();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Maps the message kind to a view type. Any other kind is a user message only when a sender
     * exists with the same id as the recipient, and otherwise a server message. The recipient must
     * therefore be non-null whenever a sender is set.
     */
    @Override
    public final int getItemViewType(int position) {
        int type;
        ConversationMessage item = this.items.get(position);

        switch (item.getType()) {
            case OFFER:
                type = OFFER_VIEW_TYPE;
                break;
            case RECOMMENDATION:
                type = RECOMMENDATION_VIEW_TYPE;
                break;
            case UNKNOWN:
                type = UNKNOWN_MESSAGE;
                break;
            case REQUEST_ACCEPTED:
                type = ACCEPTED_VIEW_TYPE;
                break;
            default:
                type = item.sender != null && item.sender.id == item.recipient.id ? USER_MESSAGE : SERVER_MESSAGE;
                break;
        }

        return type;
    }

    /**
     * Inflates the layout for a view type and does the setup that does not depend on the item,
     * such as fixed button texts, status icons and the user's avatar or initials. A type it does
     * not match returns null.
     */
    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        BaseViewHolder result = null;
        View sv;
        MessageViewHolder messageViewHolder;
        OfferViewHolder offerViewHolder;

        switch (type) {
            case SERVER_MESSAGE:
            case UNKNOWN_MESSAGE:
                sv = this.inflater.inflate(R.layout.cell_request_conversation_server_message, parent, false);
                messageViewHolder = new MessageViewHolder(sv);
                result = messageViewHolder;
                break;
            case USER_MESSAGE:
                sv = this.inflater.inflate(R.layout.cell_request_conversation_user_message, parent, false);

                // The avatar or initials are set once per holder, not per bind, because they are
                // the same for every user message. The image is used when the avatar has a
                // filename or when there are no initials, as when no profile was given; otherwise
                // the initials circle is shown.
                if ((this.avatar != null && !TextUtils.isEmpty(this.avatar.getFilename())) || TextUtils.isEmpty(this.initials)) {
                    ImageView profileImageView = (ImageView) sv.findViewById(R.id.profile_image_view);
                    profileImageView.setVisibility(View.VISIBLE);
                    Image.loadIntoImageView(this.context, profileImageView, this.avatar, 24, R.drawable.chat_user_placeholder_avatar);
                } else {
                    TextView textView = (TextView) sv.findViewById(R.id.profile_text_circle);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(this.initials);
                }

                messageViewHolder = new MessageViewHolder(sv);
                result = messageViewHolder;
                break;
            case OFFER_VIEW_TYPE:
                sv = this.inflater.inflate(R.layout.cell_request_conversation_offer, parent, false);
                // The info button's listener needs no item, so it is set here and stays in place
                // across rebinds.
                sv.findViewById(R.id.info_button).setOnClickListener(new OfferInfoClickListener(this));
                ((ImageView) sv.findViewById(R.id.status_image)).setImageResource(R.drawable.req_stat_optonhold);

                offerViewHolder = new OfferViewHolder(sv);
                result = offerViewHolder;

                offerViewHolder.acceptButton.setText(R.string.chat_reserve_now);
                offerViewHolder.declineButton.setText(R.string.chat_no_thanks);
                break;
            case RECOMMENDATION_VIEW_TYPE:
                sv = this.inflater.inflate(R.layout.cell_request_conversation_reccomendation, parent, false);
                ((ImageView) sv.findViewById(R.id.status_image)).setImageResource(R.drawable.req_stat_reco);
                RecommendationViewHolder recommendationViewHolder = new RecommendationViewHolder(sv);

                result = recommendationViewHolder;
                recommendationViewHolder.addButton.setText(R.string.chat_add);
                recommendationViewHolder.learnMoreButton.setText(R.string.chat_more_info);
                break;
            case ACCEPTED_VIEW_TYPE:
                // The small accepted layout is chosen when AppConfig.rating is 2.0 or less.
                sv = AppConfig.rating <= 2.0 ? this.inflater.inflate(R.layout.cell_request_conversation_accepted_small, parent, false) : this.inflater.inflate(R.layout.cell_request_conversation_accepted, parent, false);

                AcceptedViewHolder acceptedViewHolder = new AcceptedViewHolder(sv);
                result = acceptedViewHolder;
                break;
        }

        return result;
    }

    /**
     * Fills a recycled holder from the item at position, branching on the same view type that
     * created it. Branches set shown and hidden states explicitly, because a holder can still
     * carry values from an earlier item.
     */
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        Venue venue;
        String msgDate;
        Date date;
        switch (this.getItemViewType(position)) {
            case SERVER_MESSAGE:
            case UNKNOWN_MESSAGE:
            case USER_MESSAGE:
                ConversationMessage msg = this.items.get(position);
                MessageViewHolder messageHolder = (MessageViewHolder) holder;
                messageHolder.messageLabel.setText(msg.text);

                // A header row shows the message time in a form such as "March 05, 7:30pm": the
                // US-locale pattern produces "PM", which is then lowercased.
                if (this.dateSeparatorPositions.contains(position)) {
                    date = new Date(msg.timestamp);
                    msgDate = this.dateFormat.format(date);
                    messageHolder.timestamp.setText(msgDate.replace("AM", "am").replace("PM", "pm"));
                    messageHolder.timestamp.setVisibility(View.VISIBLE);
                } else {
                    messageHolder.timestamp.setVisibility(View.GONE);
                }
                break;
            case OFFER_VIEW_TYPE:
                ConversationMessage offerMessage = this.items.get(position);
                OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
                RequestItem offer = this.offers.get(offerMessage.offerId);

                // A missing offer gets an overlay background of -1, which is the ARGB int for
                // opaque white; other offers get the recommendation_added_background colour.
                if (offer == null) {
                    offerViewHolder.overlayLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.option_expired_icon, 0, 0, 0);
                    offerViewHolder.overlayLayout.setBackgroundColor(-1);
                    offerViewHolder.overlayLayout.setVisibility(View.VISIBLE);
                    offerViewHolder.overlayLabel.setText("This option has expired");
                } else {
                    offerViewHolder.overlayLayout.setBackgroundColor(this.context.getResources().getColor(R.color.recommendation_added_background));

                    venue = offer.venue;
                    int remainingSeconds = offer.remainingSeconds;

                    // offer.rating is used as the bar's maximum and remainingSeconds as its fill.
                    int totalSeconds = offer.rating;
                    Image.loadIntoImageView(this.context, offerViewHolder.venueImage, venue.primaryImage, R.drawable.venue_filler_normal);
                    offerViewHolder.venueName.setText(venue.name);
                    offerViewHolder.altSeatingLabel.setText(offer.venueKey);
                    offerViewHolder.altTimeLabel.setText(offer.date.getTimeRangeStringToDate(offer.date, true));

                    // Listeners are set only in this pending branch, and the other states disable
                    // the buttons instead.
                    if (offer.computeStatus() == RequestItem.RequestStatus.PENDING) {
                        offerViewHolder.acceptButton.setEnabled(true);
                        offerViewHolder.declineButton.setEnabled(true);
                        offerViewHolder.venueImage.setClickable(true);
                        offerViewHolder.acceptButton.setOnClickListener(new AcceptOfferClickListener(this, offer));
                        offerViewHolder.declineButton.setOnClickListener(new RejectOfferClickListener(this, offer));
                        offerViewHolder.venueImage.setOnClickListener(new OfferVenueClickListener(this, venue));
                        // The maximum is set first because ProgressBar clamps setProgress to the
                        // current maximum.
                        offerViewHolder.progressBar.setMax(totalSeconds);
                        offerViewHolder.progressBar.setProgress(remainingSeconds);
                        offerViewHolder.overlayLayout.setVisibility(View.GONE);
                        // The label depends on time left. Over 300 s shows whole minutes on green,
                        // so 754 gives "12m". From 60 to 300 shows minutes and seconds on red, so
                        // 125 gives "2m 5s". Below 60 shows seconds only, so 45 gives "45s".
                        if (remainingSeconds > 300) {
                            offerViewHolder.progressLabel.setText("Offer Expires in: " + remainingSeconds / 60 + "m");
                            offerViewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.progress_bar_green));
                        } else if (remainingSeconds >= 60) {
                            offerViewHolder.progressLabel.setText("Offer Expires in: " + remainingSeconds / 60 + "m " + remainingSeconds % 60 + "s");
                            offerViewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.progress_bar_red));
                        } else {
                            offerViewHolder.progressLabel.setText("Offer Expires in: " + remainingSeconds % 60 + "s");
                            offerViewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.progress_bar_red));
                        }

                        offerViewHolder.overlayLayout.setVisibility(View.GONE);
                    } else if (offer.computeStatus() == RequestItem.RequestStatus.EXPIRED) {
                        offerViewHolder.acceptButton.setEnabled(false);
                        offerViewHolder.declineButton.setEnabled(false);
                        offerViewHolder.venueImage.setClickable(false);
                        // Zeroing the bar clears any fill left over from a pending offer that was
                        // bound to this holder before.
                        offerViewHolder.progressBar.setProgress(0);
                        offerViewHolder.progressLabel.setText("Offer Expired");
                        offerViewHolder.overlayLayout.setVisibility(View.VISIBLE);
                        offerViewHolder.overlayLabel.setText("This option has expired");
                        offerViewHolder.overlayLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.option_expired_icon, 0, 0, 0);
                    } else if (offer.computeStatus() == RequestItem.RequestStatus.REJECTED) {
                        offerViewHolder.acceptButton.setEnabled(false);
                        offerViewHolder.declineButton.setEnabled(false);
                        offerViewHolder.venueImage.setClickable(false);
                        offerViewHolder.progressBar.setProgress(0);
                        offerViewHolder.progressLabel.setText("Offer Declined");
                        offerViewHolder.overlayLayout.setVisibility(View.VISIBLE);
                        offerViewHolder.overlayLabel.setText("Option declined");
                        offerViewHolder.overlayLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.option_declined_icon, 0, 0, 0);
                    } else {
                        offerViewHolder.acceptButton.setEnabled(false);
                        offerViewHolder.declineButton.setEnabled(false);
                        offerViewHolder.venueImage.setClickable(false);
                        offerViewHolder.progressBar.setProgress(0);
                        offerViewHolder.progressLabel.setText("Offer Accepted");
                        offerViewHolder.overlayLayout.setVisibility(View.VISIBLE);
                        offerViewHolder.overlayLabel.setText("Option accepted");
                        offerViewHolder.overlayLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.option_added_icon, 0, 0, 0);
                    }
                }
                break;
            case RECOMMENDATION_VIEW_TYPE:
                ConversationMessage message = this.items.get(position);
                Recommendation recommendation = message.recommendation;
                RecommendationViewHolder recommendationViewHolder = (RecommendationViewHolder) holder;
                Venue venueRec = this.venues.get(recommendation.venueId);
                // While no venue is loaded, the overlay and spinner show and both buttons are off,
                // and no text or image is set.
                if (venueRec == null) {
                    recommendationViewHolder.overlayLayout.setVisibility(View.VISIBLE);
                    recommendationViewHolder.progressWheel.setVisibility(View.VISIBLE);
                    recommendationViewHolder.addButton.setEnabled(false);
                    recommendationViewHolder.learnMoreButton.setEnabled(false);
                } else if (this.recommendedVenueIds.contains(recommendation.venueId)) {
                    recommendationViewHolder.overlayLayout.setVisibility(View.VISIBLE);
                    recommendationViewHolder.progressWheel.setVisibility(View.GONE);
                    Image.loadIntoImageView(this.context, recommendationViewHolder.venueImage, venueRec.primaryImage, R.drawable.venue_filler_normal);
                    recommendationViewHolder.venueName.setText(venueRec.name);
                    recommendationViewHolder.neighborhoodLabel.setText(venueRec.metro.name);
                    recommendationViewHolder.cuisineLabel.setText(venueRec.primaryCuisine());
                    recommendationViewHolder.addButton.setEnabled(false);
                    recommendationViewHolder.learnMoreButton.setEnabled(false);
                } else {
                    recommendationViewHolder.overlayLayout.setVisibility(View.GONE);
                    recommendationViewHolder.progressWheel.setVisibility(View.GONE);
                    Image.loadIntoImageView(this.context, recommendationViewHolder.venueImage, venueRec.primaryImage, R.drawable.venue_filler_normal);
                    recommendationViewHolder.venueName.setText(venueRec.name);
                    recommendationViewHolder.neighborhoodLabel.setText(venueRec.metro.name);
                    recommendationViewHolder.cuisineLabel.setText(venueRec.primaryCuisine());
                    recommendationViewHolder.addButton.setEnabled(true);
                    recommendationViewHolder.learnMoreButton.setEnabled(true);
                    recommendationViewHolder.addButton.setOnClickListener(new RecommendationAddClickListener(this, recommendationViewHolder, venueRec));
                    recommendationViewHolder.learnMoreButton.setOnClickListener(new RecommendationLearnMoreClickListener(this, venueRec));
                    recommendationViewHolder.venueImage.setOnClickListener(new RecommendationVenueClickListener(this, venueRec));
                }
                break;
            case ACCEPTED_VIEW_TYPE:
                AcceptedViewHolder acceptedViewHolder = (AcceptedViewHolder) holder;
                // Adding "" turns the party size into a String, so setText does not treat the int
                // as a resource id.
                if (this.booking != null) {
                    acceptedViewHolder.guestsLabel.setText(this.booking.partySize + "");

                    acceptedViewHolder.dateLabel.setText(this.booking.date.getTodayTomorrowOrShortDayOfWeekDate());
                    acceptedViewHolder.timeLabel.setText(this.booking.date.getTimeToAMPMFormat());
                } else {
                    acceptedViewHolder.guestsLabel.setText(this.summary.partySize + "");

                    acceptedViewHolder.dateLabel.setText(this.summary.startDate.getTodayTomorrowOrShortDayOfWeekDate());
                    acceptedViewHolder.timeLabel.setText(this.summary.startDate.getTimeToAMPMFormat());
                }

                break;
        }
    }

    /**
     * Drops every pending message (conversationId "-1"), walking from the end so that removals do
     * not shift indices still to be visited. Each removal triggers a full refresh, and separators
     * are rebuilt once at the end.
     */
    public final void removePendingItems() {
        for (int x = this.items.size() - 1; x >= 0; --x) {
            if (this.items.get(x).conversationId.equals("-1")) {
                this.items.remove(x);
                notifyDataSetChanged();
            }
        }
        rebuildDateSeparators();
    }

    /**
     * A message opens a date header when it is more than 899000 ms after the message that opened
     * the last header, not after the newest message; the first message always opens one. Example
     * with messages at 0, 10 and 20 minutes past the first one: the first and third get headers.
     */
    private void rebuildDateSeparators() {
        this.dateSeparatorPositions.clear();
        long previousDate = 0L;
        for (int i = 0; i < this.items.size(); ++i) {
            long timestamp = this.items.get(i).timestamp;
            // Items are assumed to be oldest first, so a message older than the last header's
            // message gets no header.
            if (timestamp - previousDate > 899000L) {
                previousDate = timestamp;
                this.dateSeparatorPositions.add(Integer.valueOf(i));
            }
        }
    }

    /**
     * A common parent type lets one adapter hold every row kind, and onBindViewHolder casts the
     * holder back by view type.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Used for server, unknown and user messages; the timestamp view is the date header that
     * onBindViewHolder shows or hides.
     */
    public final class MessageViewHolder extends RequestConversationAdapter.BaseViewHolder {
        public final TextView messageLabel;
        public final TextView timestamp;

        public MessageViewHolder(View sv) {
            super(sv);
            this.messageLabel = (TextView) sv.findViewById(R.id.message_label);
            this.timestamp = (TextView) sv.findViewById(R.id.timestamp);
        }
    }

    /**
     * Holds one offer row's views. Decline is button1 and accept is button2, and the overlay label
     * is a Button that shows an icon beside its text.
     */
    public final class OfferViewHolder extends RequestConversationAdapter.BaseViewHolder {
        final Button acceptButton;
        final TextView altSeatingLabel;
        final TextView altTimeLabel;
        final Button declineButton;
        final Button overlayLabel;
        final RelativeLayout overlayLayout;
        final ProgressBar progressBar;
        final TextView progressLabel;
        final TextView venueName;
        final ImageView venueImage;

        public OfferViewHolder(View sv) {
            super(sv);
            this.declineButton = (Button) sv.findViewById(R.id.button1);
            this.venueImage = (ImageView) sv.findViewById(R.id.venue_image);
            this.venueName = (TextView) sv.findViewById(R.id.venue_name);
            this.acceptButton = (Button) sv.findViewById(R.id.button2);
            this.progressBar = (ProgressBar) sv.findViewById(R.id.progress_bar);
            this.progressLabel = (TextView) sv.findViewById(R.id.progress_label);
            this.altSeatingLabel = (TextView) sv.findViewById(R.id.alt_seating_label);
            this.altTimeLabel = (TextView) sv.findViewById(R.id.alt_time_label);
            this.overlayLayout = (RelativeLayout) sv.findViewById(R.id.overlay_layout);
            this.overlayLabel = (Button) sv.findViewById(R.id.overlay_label);
        }
    }

    /**
     * In this layout learn more is button1 and add is button2. The progress wheel shows while the
     * venue loads and after add is tapped.
     */
    public final class RecommendationViewHolder extends RequestConversationAdapter.BaseViewHolder {
        final Button addButton;
        final TextView cuisineLabel;
        final Button learnMoreButton;
        final TextView neighborhoodLabel;
        final RelativeLayout overlayLayout;
        final ProgressWheel progressWheel;
        final TextView venueName;
        final ImageView venueImage;

        public RecommendationViewHolder(View sv) {
            super(sv);
            this.learnMoreButton = (Button) sv.findViewById(R.id.button1);
            this.venueImage = (ImageView) sv.findViewById(R.id.venue_image);
            this.venueName = (TextView) sv.findViewById(R.id.venue_name);
            this.addButton = (Button) sv.findViewById(R.id.button2);
            this.neighborhoodLabel = (TextView) sv.findViewById(R.id.neighborhood_label);
            this.cuisineLabel = (TextView) sv.findViewById(R.id.cuisine_label);
            this.overlayLayout = (RelativeLayout) sv.findViewById(R.id.overlay_layout);
            this.progressWheel = (ProgressWheel) sv.findViewById(R.id.progress_wheel);
        }
    }

    /**
     * Holds the accepted card's guests, date and time labels, which are filled from booking or, if
     * that is null, from summary.
     */
    public final class AcceptedViewHolder extends RequestConversationAdapter.BaseViewHolder {
        final TextView dateLabel;
        final TextView guestsLabel;
        final TextView timeLabel;

        public AcceptedViewHolder(View sv) {
            super(sv);
            this.guestsLabel = (TextView) sv.findViewById(R.id.booking_guests_label);
            this.dateLabel = (TextView) sv.findViewById(R.id.booking_date_label);
            this.timeLabel = (TextView) sv.findViewById(R.id.booking_time_label);
        }
    }
}
