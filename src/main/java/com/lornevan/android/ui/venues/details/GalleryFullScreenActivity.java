/*
 * Full screen, swipeable gallery of one venue's images. The venue is looked up in the booking
 * repository by the "venueID" extra. The image whose ID equals the "galleryPosition" extra is
 * moved to the front of the venue's image list, and ImagePagerAdapter then pages through that list
 * from index 0. Each scroll callback rewrites the title with the page number and sends a swipe
 * event.
 */
package com.lornevan.android.ui.venues.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lornevan.android.R;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.BookingRequestActivity;
import com.lornevan.android.ui.venues.model.Venue;
import com.segment.analytics.Analytics;

import java.util.List;

/**
 * Full screen Gallery view.
 */
public class GalleryFullScreenActivity extends BookingRequestActivity {

    private static final int HOME_ICON_GOLD = R.drawable.navbargoldclosebutton;

    @Override
    protected final int getHomeIconResource() {
        return HOME_ICON_GOLD;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent data = getIntent();

        if (!data.hasExtra("venueID")) {
            goToHome();
            return;
        }

        setContentView(R.layout.activity_fullscreen_view);

        Analytics.with(this).screen("", "Venue Gallery Image");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        int venueID = data.getIntExtra("venueID", -1);
        // A missing "galleryPosition" falls back to -1, and unless some image has that ID, the
        // order is left unchanged.
        int galleryPosition = data.getIntExtra("galleryPosition", -1);

        Venue venue = getBookingRepository().getVenue(venueID);

        // A venue the repository does not know is handled the same way as a missing extra.
        if (venue == null) {
            goToHome();
            return;
        }

        List<Image> images = venue.images;
        final int imageCount = venue.images.size();

        // Move the image the user tapped to the front so the pager starts on it
        for (int i = 0; i < imageCount; i++) {

            if (images.get(i).getImageID() == galleryPosition) {

                Image selectedImage = images.get(i);
                // The move is made in place on venue.images, not on a copy. Remove followed by add
                // keeps the size equal to imageCount, and break stops after the first match, so
                // only one image moves.
                images.remove(i);
                images.add(0, selectedImage);
                break;
            }
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int i, float v, int i2) {

                // i is the zero-based page index, so with imageCount 5 the first page puts 1 and 5
                // into the header format string.
                setTitle(String.format(getString(R.string.gallery_header_text),  i+1, imageCount));

                AnalyticsUtils.trackEvent(
                        "Venue_Gallery_Image_Swipe",
                        "Venue_Details_Gallery");
            }

            @Override
            public final void onPageSelected(int i) {
                // Not used
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
                // Not used
            }
        });
    }
}
