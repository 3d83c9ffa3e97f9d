/*
 * Backs a sticky-header list whose rows are the VenueGroupPager views first and the venues after
 * them, so a venue's index is its position minus the group count. Rows from headerPosition + group
 * count onward form a second header section. They get header id 1, a header that shows closed-time
 * text, and grayscale images. Earlier rows share header id 0, and their header text is hidden.
 * Venue cells are recycled through a VenueViewHolder tag, and their sort marker depends on
 * sortOrder. updateData swaps both lists and notifies the list to redraw.
 */
package com.lornevan.android.ui.venues.lists;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.PermissionUtils;
import com.lornevan.android.ui.venues.groups.VenueGroupPager;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.text.DecimalFormat;
import java.util.List;

public final class VenueListAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
    private final Context context;
    /**
     * Formats distances with exactly two decimals, for example 1.5 becomes "1.50".
     */
    private final DecimalFormat distanceFormat;
    private List<Venue> venues;
    /**
     * May be null, and every access treats null as zero groups; both lists can be replaced through
     * updateData.
     */
    private List<VenueGroupPager> groups;

    /**
     * Sort mode read on each getView call: 2 and 3 show a price marker, 4 and 5 the alphabetical
     * markers, and anything else the location pin with distance.
     */
    int sortOrder;

    /** Whether the header shows the generic closed-at-requested-time text. */
    private final boolean closedAtRequestedTime;

    /** The position of the header in the listview to show the times the N/A venues open or closed */
    public int headerPosition;

    public VenueListAdapter(Context context, List<Venue> objects, List<VenueGroupPager> groups,
                            int order, boolean closedAtRequestedTime, int headerPosition)
    {
        this.context = context;
        venues = objects;
        this.groups = groups;
        sortOrder = order;
        distanceFormat = new DecimalFormat("0.00");

        this.headerPosition = headerPosition;
        this.closedAtRequestedTime = closedAtRequestedTime;
    }

    @Override
    public int getCount()
    {
        // Example: 2 groups and 10 venues give 12 rows, with positions 0-1 as groups and 2-11 as
        // venues.
        return venues.size() + getGroupCount();
    }

    /**
     * Returns null for group rows; otherwise shifts the position past the groups, so with 2 groups
     * position 5 maps to venues index 3.
     */
    public Venue getVenue(int position)
    {
        int groupCount = getGroupCount();
        if (position < groupCount)
            return null;

        // venue items go after group items
        return venues.get(position - getGroupCount());
    }

    @Override
    public Object getItem(int arg0)
    {
        return getVenue(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // Ids are plain positions, so an id does not follow a venue when the data changes.
        return arg0;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the two values getItemViewType returns, so the list only hands back a
        // convertView of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Group rows are type 1 and return the pager views directly; every other row is a venue
        // cell of type 0.
        if (groups != null && position < groups.size())
            return 1;

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view;
        Venue venue;
        if (this.getItemViewType(position) == 0)
        {
            venue = getVenue(position);
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new cell is inflated and its children looked up once, then stored as the view's
            // tag; recycled cells reuse that holder.
            if (convertView == null)
            {
                // UI setup
                view = vi.inflate(R.layout.cell_venue_list, null);

                VenueViewHolder vvh = new VenueViewHolder();

                vvh.brag = (TextView) view.findViewById(R.id.venue_brag_text);
                vvh.name = (TextView) view.findViewById(R.id.venue_name);
                vvh.cuisine = (TextView) view.findViewById(R.id.venue_cuisine);
                vvh.image = (ImageView) view.findViewById(R.id.venue_image);

                vvh.sortLabel = (TextView) view.findViewById(R.id.sort_label);
                vvh.sortLabelImage = (ImageView) view.findViewById(R.id.sort_label_img);
                vvh.neighborhood = (TextView) view.findViewById(R.id.venue_neighborhood);
                vvh.sortLabelLayout = (LinearLayout) view.findViewById(R.id.sort_label_layout);

                vvh.favoritesHeart = (ImageView) view.findViewById(R.id.favorites_heart);

                view.setTag(vvh);
            }
            else
            {
                view = convertView;
            }

            VenueViewHolder vvh = (VenueViewHolder) view.getTag();
            int resId;
            if (venue != null)
            {
                vvh.name.setText(venue.name);
                vvh.cuisine.setText(venue.primaryCuisine());
                vvh.neighborhood.setText(venue.metro.name);

                // Venues in the second header section are loaded through the black-and-white
                // transform, the rest in color. Example: with 2 groups and headerPosition 5,
                // positions 7 and later are grayscale.
                if (position >= (headerPosition + getGroupCount()))
                {
                    Image.loadIntoImageViewTransformBlackWhite(parent.getContext(), vvh.image,
                                                               venue.primaryImage, 198,
                                                               R.drawable.venue_filler_normal);
                }
                else
                {
                    Image.loadIntoImageView(parent.getContext(), vvh.image, venue.primaryImage,
                                            R.drawable.venue_filler_normal);
                }

                // A null or empty tagline hides the brag line.
                vvh.brag.setVisibility(TextUtils.isEmpty(venue.tagline) ? View.GONE : View.VISIBLE);
                vvh.brag.setText(venue.tagline);

                // the distance label is only shown when sorting by location with permission
                int sortLabelVisibility = View.GONE;
                int sortLayoutVisibility = View.VISIBLE;

                switch (sortOrder)
                {
                    case 2:
                    case 3:
                        // Price levels 1-4 pick their matching marker, and any other level falls
                        // back to the level-1 marker; in these modes only the marker image shows,
                        // because the distance text stays GONE.
                        switch (venue.priceLevel)
                        {
                            case 1:
                                resId = R.drawable.sort_marker_price_1;
                                break;

                            case 2:
                                resId = R.drawable.sort_marker_price_2;
                                break;

                            case 3:
                                resId = R.drawable.sort_marker_price_3;
                                break;

                            case 4:
                                resId = R.drawable.sort_marker_price_4;
                                break;

                            default:
                                resId = R.drawable.sort_marker_price_1;
                                break;
                        }
                        break;

                    case 4:
                        resId = R.drawable.sort_marker_az;
                        break;

                    case 5:
                        resId = R.drawable.sort_marker_za;
                        break;

                    case 0:
                    case 1:
                    // Unknown sort orders land here as well, so they behave like location sorting.
                    default:
                        resId = R.drawable.sort_marker_loc_pin;

                        boolean hasPermission = PermissionUtils.hasPermission(context, 1);

                        // With the permission, the distance text appears next to the pin; without
                        // it the whole sort layout is hidden, pin included.
                        if (hasPermission)
                        {
                            sortLabelVisibility = View.VISIBLE;
                            vvh.sortLabel.setText(parent.getContext().getResources().getString(
                                    R.string.sort_miles,
                                    distanceFormat.format(
                                            venue.distance)));
                        }
                        else
                        {
                            sortLayoutVisibility = View.GONE;
                        }
                        break;
                }

                // Set on every bind because a recycled cell may still carry the visibility from
                // another sort mode.
                vvh.sortLabel.setVisibility(sortLabelVisibility);
                vvh.sortLabelImage.setImageResource(resId);
                vvh.sortLabelLayout.setVisibility(sortLayoutVisibility);

                // Shows the heart only for venues the VenueGroupCache singleton contains; hidden
                // otherwise so recycled cells do not keep a stale heart.
                if (VenueGroupCache.getInstance().containsVenue(venue.id))
                {
                    vvh.favoritesHeart.setVisibility(View.VISIBLE);
                }
                else
                {
                    vvh.favoritesHeart.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Group rows return the pager view itself and ignore convertView.
            view = groups.get(position);
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the list check isEnabled for each row, and that disables the group
        // rows because they have no venue.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return getVenue(position) != null;
    }

    /**
     * headerPosition is left unchanged here, so after new data the section split stays at the same
     * venue index.
     */
    public void updateData(List<Venue> venues, List<VenueGroupPager> groups)
    {
        this.venues = venues;
        this.groups = groups;
        notifyDataSetChanged();
    }

    private int getGroupCount()
    {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getHeaderId(int position)
    {
        // if position is >= when the list is open/closed header, return 1 (the next header id)
        return position >= (headerPosition + getGroupCount()) ? 1L : 0L;
    }

    /**
     * Every row gets a header view from this method. Only the second section's header shows text;
     * section 0's header keeps its text GONE.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        View view;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        {
            // UI setup
            view = vi.inflate(R.layout.cell_contact_header, null);

            HeaderViewHolder vvh = new HeaderViewHolder();

            vvh.text = (TextView) view.findViewById(R.id.text_view);

            view.setTag(vvh);
        }
        else
        {
            view = convertView;
        }

        HeaderViewHolder vvh = (HeaderViewHolder) view.getTag();
        // if position is >= when the list is open/closed header, show the open/closed header
        if (position >= (headerPosition + getGroupCount()))
        {
            // Visibility is restored because a recycled header may have been hidden for section 0.
            vvh.text.setVisibility(View.VISIBLE);
            if (closedAtRequestedTime)
            {
                // use the generic "closed" phrase, otherwise the closed-on time of the search
                vvh.text.setText(R.string.closed_at_requested_time);
            }
            else
            {
                vvh.text.setText(
                        VenueSearch.getInstance().startDate.getClosedOnString());
            }
        }
        else
        {
            vvh.text.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Child views of a venue cell, found once when the cell is inflated and reused through the
     * view tag.
     */
    private final class VenueViewHolder
    {
        TextView        brag;
        TextView        cuisine;
        ImageView       image;
        TextView        name;
        TextView        neighborhood;
        TextView        sortLabel;
        ImageView       sortLabelImage;
        LinearLayout    sortLabelLayout;
        ImageView       favoritesHeart;
    }

    private final class HeaderViewHolder
    {
        TextView        text;
    }
}
