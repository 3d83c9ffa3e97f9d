/*
 * Pager adapter over a list of images that uses each page's inflated view as its key object.
 * instantiateItem inflates a full screen image cell, loads the image at that position into it and
 * adds the cell to the pager. destroyItem removes that same view. The list is held by reference,
 * so getCount reflects its current size.
 */
package com.lornevan.android.ui.venues.details;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.CustomImageView;
import com.lornevan.android.shared.models.Image;

import java.util.List;

/**
 * Pager adapter used to show all images for a given venue, with the 0th position image being the one
 * the user initiated the full screen mode with.
 */
final class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Image> images;

    public ImagePagerAdapter(final Context context, final List<Image> images) {

        this.context = context;
        this.images = images;
    }

    @Override
    public final int getCount() {
        return images.size();
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // This identity check works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without attaching, because the adapter adds it to the container
        // itself just below.
        View coachMarkView = inflater.inflate(R.layout.cell_fullscreen_image, container, false);

        CustomImageView displayImage = (CustomImageView) coachMarkView.findViewById(R.id.display_image);

        Image.loadIntoImageViewFullScreen(context, displayImage, images.get(position));

        container.addView(coachMarkView);
        return (View) coachMarkView;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The cast requires the root of cell_fullscreen_image to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
