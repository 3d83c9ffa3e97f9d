/*
 * Shows a closed booking as a receipt screen. onCreate loads the booking by the "bookingId" extra.
 * If the venue and a non-empty card amount are already known, buildItems fills the views at once;
 * otherwise the venue is fetched, then the invoice, the repository is reloaded and buildItems runs
 * after. The booking field is replaced after each reload, and buildItems reads it together with
 * splitCount. As the app bar scrolls, onOffsetChanged shows headerView only when the bar is fully
 * collapsed and picks a white or gold back arrow.
 */
package com.lornevan.android.ui.bookings.closed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;
import com.lornevan.android.shared.models.Image;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.DrawerActivity;
import com.lornevan.android.ui.venues.details.VenueDetailsActivity;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Activity for viewing details of a closed booking.
 */
public class ClosedBookingDetailsActivity extends DrawerActivity implements AppBarLayout.OnOffsetChangedListener {
	private ToolbarHeaderView headerView;
	private ToolbarHeaderView floatHeaderView;

	/**
	 * Last back-arrow resource applied, so setNavIcon can skip repeat calls while scrolling.
	 */
	private int navIconRes;
	/**
	 * Offset in pixels at which the back arrow turns gold; 0 means it has not been computed yet,
	 * and it is computed on the first offset change.
	 */
	private int collapseThreshold;
	/**
	 * False until setHeaderVisibility hides headerView; onOffsetChanged reads it to act only when
	 * the visibility must change.
	 */
	private boolean headerHidden;
	/**
	 * Accepted booking requests for this booking; above zero means the check was split.
	 */
	private int splitCount;
	Booking booking;

	/**
	 * Launches this screen; onCreate needs the "bookingId" extra set here.
	 */
	public static void start(Activity source, int bookingId) {
		final Intent intent = new Intent(source, ClosedBookingDetailsActivity.class);

		intent.putExtra("bookingId", bookingId);

		source.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		// Without the extra there is nothing to show, so the cancelled-booking path runs before
		// any layout is set.
		if (!intent.hasExtra("bookingId")) {
			onBookingCancelled();
		} else {
			final int bookingId = intent.getIntExtra("bookingId", -1);

			booking = getBookingRepository().getBooking(bookingId);

			if (booking == null) {
				onBookingCancelled();
			} else {
				// Used for the invoice request. On success, or on any error but UNAUTHORIZED, the
				// repository is reloaded and the booking read again, so buildItems sees the
				// fetched invoice; UNAUTHORIZED leaves through onBookingCancelled.
				final ApiCallback listener = new ApiCallback() {
					@Override
					public final void onSuccess(Intent intent) {
						getBookingRepository().refresh();

						booking = getBookingRepository().getBooking(booking.bookingId);

						buildItems();
					}

					@Override
					public final void onError(int code, String error) {
						if (code != ErrorCode.UNAUTHORIZED) {
							getBookingRepository().refresh();

							booking = getBookingRepository().getBooking(booking.bookingId);

							buildItems();
						} else {
							onBookingCancelled();
						}
					}
				};

				setContentView(R.layout.activity_closed_booking_details);

				// The progress wheel stays up until buildItems ends with hideProgress.
				showProgress((ProgressWheel) findViewById(R.id.progress_wheel));

				// Clears the toolbar title; the two header views carry the titles instead.
				setTitle("");

				headerView = (ToolbarHeaderView) findViewById(R.id.header_view);
				floatHeaderView = (ToolbarHeaderView) findViewById(R.id.float_header_view);

				CollapsingToolbarLayout layout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

				Typeface light = TypefaceUtils.load(getAssets(), "fonts/GothamBook.otf");

				layout.setCollapsedTitleTypeface(light);
				layout.setExpandedTitleTypeface(light);

				// Counted once here; the invoice reload path does not count it again.
				splitCount = getBookingRepository().countAcceptedBookingRequests(booking.bookingId);

				((AppBarLayout) findViewById(R.id.appbar)).addOnOffsetChangedListener(this);

				// A non-empty card amount means pricing is loaded. Otherwise fetchVenue runs first
				// and only its success starts getInvoice with listener, so the two requests happen
				// in that order.
				if (booking.venue != null && booking.pricing != null && !TextUtils.isEmpty(booking.pricing.cardAmount)) {
					buildItems();
				} else {
					VenueApi.getInstance().fetchVenue(booking.getVenueId(), getBookingRepository(), new ApiCallback() {
						@Override
						public final void onSuccess(Intent intent) {
							ReservationApi.getInstance().getInvoice(booking.bookingId, listener);
						}

						@Override
						public final void onError(int code, String error) {
							onBookingCancelled();
						}
					});
				}
			}
		}
	}

	/**
	 * Fills every view from booking. It needs booking.venue, booking.date and both header views,
	 * so it runs only after setContentView in onCreate.
	 */
	final void buildItems() {
		final ImageView venueImage = (ImageView) findViewById(R.id.venue_image);

		Image.loadIntoImageView(this, venueImage, booking.venue.getDisplayImage(), R.drawable.venue_filler_normal);

		((TextView) findViewById(R.id.venue_label)).setText(booking.venue.name);
		((TextView) findViewById(R.id.people_time_label)).setText(String.format(getString(R.string.venue_details_address_format_one_line), booking.venue.address, booking.venue.city, booking.venue.state, booking.venue.postalCode));

		findViewById(R.id.details_header).setOnClickListener(new DebouncedClickListener() {
			@Override
			public final void onDebouncedClick(View v) {
				Intent intent = new Intent(ClosedBookingDetailsActivity.this, VenueDetailsActivity.class);

				intent.putExtra("venueID", booking.venue.id);
				intent.putExtra("buttonMode", 2);

				startActivity(intent);
			}
		});

		// The same subtitle goes to both header views, so they match whichever one is showing.
		final String dateString = booking.date.getMealNameString() + " on " + booking.date.getMonthDayWithSuffix();

		headerView.setTitles(getString(R.string.receipt), dateString);
		this.floatHeaderView.setTitles(getString(R.string.receipt), dateString);

		TextView checkSplit = (TextView) findViewById(R.id.check_split);

		// The count shown adds one to the accepted requests: splitCount 2 formats the string with
		// 3.
		if (splitCount > 0) {
			checkSplit.setText(String.format(getString(R.string.the_check_was_split_with_n_guests), (splitCount + 1)));
		} else {
			checkSplit.setText(R.string.you_paid_the_entire_check);
		}

		// Binds the receipt fields shared with BookingReceiptDialogFragment, searching the whole
		// window's view tree.
		BookingDetailsBinder.bind(this, getWindow().getDecorView().getRootView(), booking, splitCount);

		bindRating(R.id.rating_food, "Food", booking.foodRating);
		bindRating(R.id.rating_service, "Service", booking.serviceRating);
		bindRating(R.id.rating_ambience, "Ambience", booking.ambienceRating);

		// A null or empty comment hides the comment header.
		if (!TextUtils.isEmpty(booking.comment)) {
			((TextView) findViewById(R.id.comment)).setText(booking.comment);
		} else {
			findViewById(R.id.comment_header).setVisibility(View.GONE);
		}

		hideProgress();
	}

	/**
	 * The view found by id holds star1 to star5 and rating_label. A count of 3 enters at case 3
	 * and falls through, graying stars 4 and 5. A count of 5, or any value outside 0 to 4, matches
	 * no case and leaves the stars as laid out.
	 */
	private void bindRating(int id, String ratingLabel, int count) {
		final View mealQuality = findViewById(id);

		final ImageView star1 = (ImageView) mealQuality.findViewById(R.id.star1),
				star2 = (ImageView) mealQuality.findViewById(R.id.star2),
				star3 = (ImageView) mealQuality.findViewById(R.id.star3),
				star4 = (ImageView) mealQuality.findViewById(R.id.star4),
				star5 = (ImageView) mealQuality.findViewById(R.id.star5);

		// Each case falls through, graying out every star above the rating.
		switch (count) {
			case 0:
				star1.setImageResource(R.drawable.small_star_gray);
			case 1:
				star2.setImageResource(R.drawable.small_star_gray);
			case 2:
				star3.setImageResource(R.drawable.small_star_gray);
			case 3:
				star4.setImageResource(R.drawable.small_star_gray);
			case 4:
				star5.setImageResource(R.drawable.small_star_gray);
		}

		((TextView) mealQuality.findViewById(R.id.rating_label)).setText(ratingLabel);
	}

	/**
	 * Sets the indicator only when the resource changes, not on every scroll step.
	 */
	private void setNavIcon(int resId) {
		if (navIconRes != resId) {
			navIconRes = resId;

			getSupportActionBar().setHomeAsUpIndicator(navIconRes);
		}
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// verticalOffset is 0 when the bar is expanded and grows negative as it collapses, so this
		// ratio runs from 0 to 1.
		float percentage = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();

		// The headerHidden checks keep setVisibility from running again on every offset.
		if (percentage == 1f && headerHidden) {
			setHeaderVisibility(View.VISIBLE);
		} else if (percentage < 1f && !headerHidden) {
			setHeaderVisibility(View.GONE);
		}

		if (collapseThreshold == 0) {
			// For example, a scroll range of 300 gives a threshold of 201.
			collapseThreshold = (int) (appBarLayout.getTotalScrollRange() * 0.67);
		}

		// Compare by the magnitude of the offset
		int offset = Math.abs(verticalOffset);

		// With a threshold of 201, offset 150 keeps the white arrow and offset 250 switches to the
		// gold one.
		if (offset < collapseThreshold) {
			setNavIcon(R.drawable.action_bar_icon_arrow_white);
		} else if (offset >= collapseThreshold) {
			setNavIcon(R.drawable.action_bar_icon_arrow_gold);
		}
	}

	/**
	 * Keeps headerHidden in step with the visibility just set, for onOffsetChanged.
	 */
	private void setHeaderVisibility(int visibility) {
		headerView.setVisibility(visibility);

		headerHidden = visibility == View.GONE;
	}
}
