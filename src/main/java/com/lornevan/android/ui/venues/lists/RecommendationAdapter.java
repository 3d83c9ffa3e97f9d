/*
 * Feeds a RecyclerView with one card per Recommendation, followed by a single trailing cell that
 * opens the full venue list, so the row count is always items.size() + 1. Each card's button
 * listeners are attached once per holder in onCreateViewHolder. They find the row they belong to
 * through view tags that onBindViewHolder rewrites on every bind. The add button stores the tapped
 * row's overlay in addedOverlay and reports the venue to the listener; OverlayAnimationListener
 * later sets addedOverlay back to null and calls onRetry. The add and details buttons share one
 * one-second debounce kept in lastClickTime.
 */
package com.lornevan.android.ui.venues.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.requests.model.Recommendation;
import com.lornevan.android.ui.requests.model.RequestGroup;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.Venue;

import java.util.ArrayList;

final class RecommendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * View type codes returned by getItemViewType; any type other than TYPE_VIEW_FULL goes to the
     * venue card branch of onCreateViewHolder.
     */
    private static final int TYPE_VENUE = 0;
    private static final int TYPE_VIEW_FULL = 1;

    final Context                      context;
    final RecommendationActivity.RecommendationListener listener;
    final ArrayList<Recommendation>    items;
    final RequestGroup                 requestContainer;

    /**
     * Overlay of the card whose add button was tapped last; set by the add listener and reset to
     * null by OverlayAnimationListener when its animation ends.
     */
    View         addedOverlay;
    /**
     * Elapsed-realtime millis of the last accepted click, shared by the add and details buttons,
     * so a tap on one also debounces the other.
     */
    private long lastClickTime;
    private final OnClickListener  addClickListener;
    private final OnClickListener  moreClickListener;
    private final OnClickListener  noOpClickListener;
    /**
     * Venue ids already in the request group, read once at construction; a card shows its added
     * overlay when its venue id is in this list.
     */
    private final ArrayList<Integer> addedVenueIds;

    public RecommendationAdapter(Context ctx,
                                 RequestGroup reqContainer,
                                 ArrayList<Recommendation> items,
                                 RecommendationActivity.RecommendationListener listener)
    {
        this.context = ctx;
        this.requestContainer = reqContainer;
        this.listener = listener;
        this.items = items;
        this.addedVenueIds = reqContainer.venueIds();

        // Giving the overlay a click listener makes it clickable, so it consumes taps instead of
        // letting them pass to views behind it.
        this.noOpClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                /* Empty */
            }
        };

        this.moreClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isRapidClick())
                    return;

                Intent i = new Intent(view.getContext(), VenueDetailsActivity.class);
                // The tag is the adapter position that onBindViewHolder stored, unboxed and used
                // to index items, so it must be refreshed on every bind as holders are reused.
                int venueId = items.get((int) view.getTag()).venue.id;
                i.putExtra("venueID", venueId);
                i.putExtra("buttonMode", 1);
                i.putExtra("bookingRequestContainerID", requestContainer.containerId);
                view.getContext().startActivity(i);
            }
        };

        this.addClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isRapidClick())
                    return;

                // The add button's tag is its own holder, which supplies both the overlay to
                // remember and the venue id from the holder's last bind.
                RecommendationHolder rh = (RecommendationHolder) view.getTag();
                addedOverlay = rh.addedOverlay;
                listener.onRecommendationSelected(rh.venueId);
            }
        };
    }

    /**
     * Returns true when less than 1000 ms have passed since the last accepted click; only accepted
     * clicks move lastClickTime. Example: a click accepted at 5000, then a tap at 5600 is rapid
     * (600 < 1000) and ignored, and a tap at 6100 passes because the window is still measured from
     * 5000.
     */
    private boolean isRapidClick()
    {
        long curTimeElapsed = SystemClock.elapsedRealtime();
        boolean rapid = curTimeElapsed - lastClickTime < 1000;
        if (!rapid)
            lastClickTime = SystemClock.elapsedRealtime();

        return rapid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int type)
    {
        switch (type)
        {
            case TYPE_VIEW_FULL:
            {
                View v = inflateView(parent, R.layout.cell_recomendation_view_full_list);
                View listButton = v.findViewById(R.id.view_full_list_button);
                listButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Opens the full list for the same request container, finishes the hosting
                        // activity, logs the tap and then finishes this.context; the casts throw
                        // ClassCastException unless those contexts are an Activity and a
                        // ReserveActivity.
                        Intent i = new Intent(parent.getContext(), VenueListActivity.class);
                        i.putExtra("bookingRequestContainerID",
                                   requestContainer.containerId);
                        parent.getContext().startActivity(i);
                        ((Activity) parent.getContext()).finish();
                        AnalyticsUtils.trackEvent("Request Recos - Load Full List Tapped",
                                                  "Request_details");

                        finishActivity();
                    }
                });
                return new FullListHolder(v);
            }

            default:
            {
                // Listeners are attached here once per holder, not on each bind; the shared
                // listeners locate the row through the tags set in onBindViewHolder.
                RecommendationHolder rh = new RecommendationHolder(inflateView(parent,
                                                                               R.layout.cell_reccomendation));
                rh.addButton.setOnClickListener(addClickListener);
                rh.moreButton.setOnClickListener(moreClickListener);
                rh.addedOverlay.setOnClickListener(noOpClickListener);
                return rh;
            }
        }
    }

    /**
     * Requires the adapter's context to be a ReserveActivity, otherwise the cast throws.
     */
    private void finishActivity() {
        ((ReserveActivity) this.context).finish();
    }

    /**
     * Caches a card's child views, looked up once by id, plus the venue id of the row the holder
     * is currently bound to.
     */
    public static final class RecommendationHolder extends RecyclerView.ViewHolder
    {
        final Button addButton;
        final Button moreButton;
        final TextView description;
        final TextView descriptionHeader;
        final TextView cuisine;
        final TextView name;
        final TextView neighborhood;
        final ImageView image;

        final View addedOverlay;
        final ImageView favoritesHeart;

        // not a view, used for click holder
        int venueId;

        public RecommendationHolder(View v)
        {
            super(v);

            addButton = (Button) v.findViewById(R.id.add_button);
            moreButton = (Button) v.findViewById(R.id.more_button);
            descriptionHeader = (TextView) v.findViewById(R.id.description_header);
            description = (TextView) v.findViewById(R.id.description);
            cuisine = (TextView) v.findViewById(R.id.venue_cuisine);
            name = (TextView) v.findViewById(R.id.venue_name);
            neighborhood = (TextView) v.findViewById(R.id.venue_neighborhood);
            image = (ImageView) v.findViewById(R.id.venue_image);
            addedOverlay = v.findViewById(R.id.added_overlay);
            favoritesHeart = (ImageView) v.findViewById(R.id.favorites_heart);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        switch (getItemViewType(position))
        {
            case TYPE_VENUE:
            {
                // Only positions below items.size() reach this branch, because getItemViewType
                // maps the last position to TYPE_VIEW_FULL.
                Recommendation recomendation = items.get(position);

                Venue venue = recomendation.venue;

                RecommendationHolder rh = (RecommendationHolder) viewHolder;
                rh.description.setText(recomendation.description);
                rh.descriptionHeader.setText(context.getResources().getString(
                                                     R.string.recommendation_why_restaurant,
                                                     venue.name));
                rh.cuisine.setText(venue.primaryCuisine());
                Image.loadIntoImageView(context, rh.image, venue.primaryImage,
                                        R.drawable.venue_filler_normal);
                rh.name.setText(venue.name);
                rh.neighborhood.setText(venue.metro.name);
                // Tags are rewritten on every bind because recycled holders move between
                // positions: the add button carries the holder and the details button the
                // position.
                rh.addButton.setTag(rh);
                rh.moreButton.setTag(position);

                // Visibility is set both ways because a recycled holder may still show the state
                // of the row it was bound to before.
                rh.addedOverlay.setVisibility(addedVenueIds.contains(venue.id) ? View.VISIBLE
                                                                               : View.GONE);
                rh.venueId = venue.id;

                // The heart shows only when the VenueGroupCache singleton reports that it contains
                // this venue, and it is hidden otherwise for the same recycling reason.
                if (VenueGroupCache.getInstance().containsVenue(venue.id))
                {
                    rh.favoritesHeart.setVisibility(View.VISIBLE);
                }
                else
                {
                    rh.favoritesHeart.setVisibility(View.GONE);
                }

                break;
            }
            case TYPE_VIEW_FULL:
                // the full view list is fully deterministic, no need to do anything
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra row for the full-list cell: three recommendations give four rows, with
        // position 3 as the full-list cell, and an empty list still shows that cell.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The position just past the last recommendation is the full-list cell; every earlier
        // position is a venue card.
        if (position == items.size())
            return TYPE_VIEW_FULL;

        return TYPE_VENUE;
    }

    private static View inflateView(ViewGroup parent, int layout)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates against the parent so the layout params apply, without attaching, because
        // RecyclerView attaches item views itself.
        return inflater.inflate(layout, parent, false);
    }

    public static final class FullListHolder extends RecyclerView.ViewHolder
    {
        public FullListHolder(View v)
        {
            super(v);
        }
    }
}
