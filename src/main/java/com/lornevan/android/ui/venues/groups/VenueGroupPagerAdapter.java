/*
 * Supplies the pages of a venue-group pager: page 0 is a group header and page n shows venue n-1
 * of the list it was given. Each page's overlay view is tagged with its position and routed to
 * onClick, which opens either the group's sub-list or the tapped venue's details. Venue tiles
 * beyond the group's pinnedCount are drawn greyscale, so the list passed in is expected to be
 * ordered by VenueGroup.getVenuesForMetro, with open venues first.
 */
package com.lornevan.android.ui.venues.groups;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.VenueGroupCache;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;
import com.lornevan.android.ui.venues.model.Venue;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.text.DecimalFormat;
import java.util.List;

final class VenueGroupPagerAdapter extends PagerAdapter implements View.OnClickListener {
  private final Context context;
  private final VenueGroup group;
  private final List<Venue> venues;
  private final int metroId;
  private final DecimalFormat priceFormat = new DecimalFormat("0.00");
  private int greyscaleFromPosition;

  public VenueGroupPagerAdapter(Context context, VenueGroup venueGroup, List<Venue> venues, int metroId) {
    this.venues = venues;
    group = venueGroup;
    this.context = context;
    this.metroId = metroId;
    this.greyscaleFromPosition = 999;
  }

  // one header page followed by one page per venue
  @Override public final int getCount() {
    return venues.size() + 1;
  }

  @Override public final boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  /**
   * Both layouts must contain a venue_overlay view, since it is looked up after the branch without
   * a null check.
   */
  @Override public final Object instantiateItem(ViewGroup container, int position) {
    View view;
    if (position == 0) {
      view = LayoutInflater.from(context).inflate(R.layout.cell_venue_group_header, null, false);
      ImageView iconImage = (ImageView) view.findViewById(R.id.venue_group_icon);
      ImageView venueGroupImage = (ImageView) view.findViewById(R.id.venue_group_image);
      TextView name = (TextView) view.findViewById(R.id.venue_group_text);
      TextView count = (TextView) view.findViewById(R.id.venue_group_options);
      name.setText(group.displayName);
      // -99 is the favorites group built from a plain id list. It has no icon or image URLs, so
      // bundled drawables and a saved-count string are used instead of loaded images.
      if (group.id == -99) {
        count.setText(String.format(context.getResources().getString(R.string.n_saved), venues.size()));
        venueGroupImage.setImageResource(R.drawable.favs_venue_group_bg);
        iconImage.setImageResource(R.drawable.favs_venue_group_icon);
      } else {
        count.setText(context.getResources().getQuantityString(R.plurals.venue_group_options_count, venues.size(), venues.size()));
        Image.loadIntoImageView(context, iconImage, group.displayIcon, R.drawable.venue_filler_normal, ImageView.ScaleType.FIT_CENTER);
        Image.loadIntoImageView(context, venueGroupImage, group.displayImage, R.drawable.venue_filler_normal);
      }
    } else {
      view = LayoutInflater.from(context).inflate(R.layout.cell_venue_list, null, false);
      Venue venue = venues.get(position - 1);
      TextView bragText = (TextView) view.findViewById(R.id.venue_brag_text);
      TextView name = (TextView) view.findViewById(R.id.venue_name);
      TextView category = (TextView) view.findViewById(R.id.venue_cuisine);
      ImageView imageUrl = (ImageView) view.findViewById(R.id.venue_image);
      TextView sortLabel = (TextView) view.findViewById(R.id.sort_label);
      ImageView sortLabelImg = (ImageView) view.findViewById(R.id.sort_label_img);
      TextView neighborhood = (TextView) view.findViewById(R.id.venue_neighborhood);
      ImageView favoritesHeart = (ImageView) view.findViewById(R.id.favorites_heart);

      name.setText(venue.name);
      category.setText(venue.primaryCuisine());
      neighborhood.setText(venue.metro.name);
      // Positions are shifted by the header page. With pinnedCount 2, positions 1 and 2 (the two
      // open venues) load in colour and position 3 onward in black and white.
      if (position > group.pinnedCount) {
        Image.loadIntoImageViewTransformBlackWhite(context, imageUrl, venue.primaryImage, 198,
            R.drawable.venue_filler_normal);
      } else {
        Image.loadIntoImageView(context, imageUrl, venue.primaryImage, R.drawable.venue_filler_normal);
      }
      String tagline = venue.tagline;
      bragText.setVisibility(TextUtils.isEmpty(tagline) ? View.GONE : View.VISIBLE);
      bragText.setText(tagline);

      // Location is applied here so the distance printed below is current for this venue; it is
      // formatted with two decimals, e.g. 1.5 becomes "1.50".
      VenueSearch.applyLocation(venue);
      sortLabel.setText(context.getResources().getString(R.string.sort_miles, priceFormat.format(venue.distance)));
      sortLabelImg.setImageResource(R.drawable.sort_marker_loc_pin);

      // The heart is shown only when the venue group cache reports this venue id.
      if (VenueGroupCache.getInstance().containsVenue(venue.id)) {
        favoritesHeart.setVisibility(View.VISIBLE);
      } else {
        favoritesHeart.setVisibility(View.GONE);
      }
    }
    View overlayView = view.findViewById(R.id.venue_overlay);
    // The tag carries the page position to onClick, which unboxes it as an int.
    overlayView.setTag(position);
    overlayView.setOnClickListener(this);

    container.addView(view);
    return view;
  }

  @Override
  public void onClick(View view) {
    int position = (int) view.getTag();
    if (position == 0) {
      VenueGroupAnalytics.trackHeaderTapped(group.internalName);
      Intent i = new Intent(context, VenueGroupSubListActivity.class);
      // VenueGroupSubListActivity reads these extras and finishes immediately when venueGroupID is
      // absent.
      i.putExtra("venueGroupID", group.id);
      i.putExtra("metroID", metroId);
      context.startActivity(i);
    } else {
      // position - 1 undoes the header offset used in instantiateItem.
      Venue venue = venues.get(position - 1);
      VenueGroupAnalytics.trackVenueTileTapped(venue.id, venue.name, position);
      Intent i = new Intent(context, VenueDetailsActivity.class);
      i.putExtra("previousScreen", "venue_list");
      i.putExtra("venueID", venue.id);
      context.startActivity(i);
    }
  }

  @Override public final void destroyItem(ViewGroup container, int position, Object object) {
    // The cast assumes both inflated layouts have a RelativeLayout root; any other root type would
    // throw here.
    container.removeView((RelativeLayout) object);
  }
}
