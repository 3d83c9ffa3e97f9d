/*
 * Lets the user rate a closed booking's food, service and ambience and add a comment. onCreate
 * loads the booking by the "bookingId" extra and goes home if it is missing. Each rating bar gets
 * its own listener, and the rate button is enabled once all three have changed at least once. On
 * click the ratings are rounded, packed with the comment into an aspects JSON body and posted;
 * success goes home and errors show a dialog.
 */
package com.lornevan.android.ui.bookings.closed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.RateBookingHandler;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.whinc.widget.ratingbar.RatingBar;

/**
 * Shows the rate venue screen.
 */
public class RateVenueActivity extends ReserveActivity {
	/**
	 * Number of distinct rating bars touched; each listener adds at most one, so it reaches 3 only
	 * when all three bars have changed.
	 */
	private int ratingsSubmitted;
	/**
	 * A field so the rating listeners can enable it.
	 */
	private Button rateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		// A missing extra and an unknown booking both go home before any layout is set.
		if (!intent.hasExtra("bookingId")) {
			goToHome();
		} else {
			final int bookingId = intent.getIntExtra("bookingId", -1);
			final Booking booking = getBookingRepository().getBooking(bookingId);

			if (booking == null) {
				goToHome();
			} else {
				setContentView(R.layout.activity_rate_venue);

				AnalyticsUtils.trackScreen("Reservation Flow - Booking Rate");

				final TextView venueLabel = (TextView) findViewById(R.id.venue_label);
				final TextView peopleTimeLabel = (TextView) findViewById(R.id.people_time_label);

				final RatingBar foodRating = (RatingBar) findViewById(R.id.include_food).findViewById(R.id.rating_bar);
				final RatingBar serviceRating = (RatingBar) findViewById(R.id.include_service).findViewById(R.id.rating_bar);
				final RatingBar ambienceRating = (RatingBar) findViewById(R.id.include_ambience).findViewById(R.id.rating_bar);
				final TextInputLayout commentInput = (TextInputLayout) findViewById(R.id.comment_input);

				// Each bar needs its own listener because the changed flag lives in the listener;
				// a shared one would count only the first bar touched.
				foodRating.setOnRatingChangeListener(createRatingListener());
				serviceRating.setOnRatingChangeListener(createRatingListener());
				ambienceRating.setOnRatingChangeListener(createRatingListener());

				rateButton = (Button) findViewById(R.id.rate_button);

				// Expects booking.venue and booking.date to be set.
				venueLabel.setText(booking.venue.name);
				peopleTimeLabel.setText(booking.date.getMealNameString() + " " + getString(R.string.for_text) + " " + booking.partySize + " " + booking.date.getTodayTomorrowOrShortMonthDay(true) +
						" " + booking.date.getTimeStringToDate(true));

				rateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// isRapidClick stops a quick second tap from sending the rating again.
						if (!isRapidClick()) {
							showProgress((ProgressWheel) findViewById(R.id.progress_wheel));

							final ReservationApi reservationApi = ReservationApi.getInstance();
							final int ratedBookingId = booking.bookingId;
							// The counts are read at click time, so the latest bar positions are
							// sent.
							final float foodCount = foodRating.getCount();
							final float serviceCount = serviceRating.getCount();
							final float ambienceCount = ambienceRating.getCount();
							final String comment = commentInput.getValue();

							final ApiCallback callback = new ApiCallback() {
								@Override
								public void onSuccess(Intent intent) {
									goToHome();
								}

								@Override
								public void onError(int error, String errorMessage) {
									showErrorDialog(error, errorMessage);
								}
							};

							// Each rating is sent as an aspect; the free-text comment is its own aspect with a zero rating.
							JsonObject body = new JsonObject();
							JsonArray aspects = new JsonArray();
							JsonObject foodAspect = new JsonObject();
							JsonObject serviceAspect = new JsonObject();
							JsonObject ambienceAspect = new JsonObject();
							JsonObject commentAspect = new JsonObject();

							foodAspect.addProperty("type", "food");
							foodAspect.addProperty("comment", "");
							// Math.round turns the float count into an int: 3.5 becomes 4 and 3.4
							// becomes 3.
							foodAspect.addProperty("rating", Integer.valueOf(Math.round(foodCount)));

							serviceAspect.addProperty("type", "service");
							serviceAspect.addProperty("comment", "");
							serviceAspect.addProperty("rating", Integer.valueOf(Math.round(serviceCount)));

							ambienceAspect.addProperty("type", "ambience");
							ambienceAspect.addProperty("comment", "");
							ambienceAspect.addProperty("rating", Integer.valueOf(Math.round(ambienceCount)));

							commentAspect.addProperty("type", "comment");
							commentAspect.addProperty("comment", comment);
							commentAspect.addProperty("rating", Integer.valueOf(0));

							// The aspects go into the array in the order food, service, ambience,
							// comment.
							aspects.add(foodAspect);
							aspects.add(serviceAspect);
							aspects.add(ambienceAspect);
							aspects.add(commentAspect);

							body.add("aspects", aspects);

							// Posts the aspects JSON to this booking's rate path. The same
							// callback goes both to RateBookingHandler and to request.
							reservationApi.client.emit("post", "/mobile/consumer/booking/" + ratedBookingId + "/rate", body.toString(),
									new RateBookingHandler(reservationApi, callback), callback);
						}
					}
				});
			}
		}
	}

	/**
	 * Creates a new listener with its own changed flag, so only the first change of each bar
	 * counts; moving one bar many times cannot reach 3 alone.
	 */
	private RatingBar.OnRatingChangeListener createRatingListener() {
		return new RatingBar.OnRatingChangeListener() {
			private boolean changed;

			@Override
			public final void onChange(RatingBar view, int preCount, int curCount) {
				if (!changed) {
					changed = true;

					ratingsSubmitted++;

					// Example: after food and service change the count is 2 and the button is left
					// as it was; changing ambience makes it 3 and enables the button.
					if (ratingsSubmitted == 3) {
						rateButton.setEnabled(true);
					}
				}
			}
		};
	}
}
