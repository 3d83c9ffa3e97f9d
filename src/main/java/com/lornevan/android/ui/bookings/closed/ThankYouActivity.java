/*
 * Thank-you screen for a closed booking. onCreate loads the booking by the "bookingId" extra and
 * starts an account fetch. It calls populate at once when the venue and card amount are known;
 * otherwise it shows progress, fetches the venue and then the invoice, reloads the repository and
 * populates. populate shows the check subtotal with a receipt dialog link when pricing exists and
 * wires the rate button to RateVenueActivity.
 */
package com.lornevan.android.ui.bookings.closed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.network.booking.AccountManager;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.bookings.model.BookingPricing;
import com.segment.analytics.Analytics;

/**
 * Displayed to thank the user once a booking is closed.
 */
public class ThankYouActivity extends ReserveActivity {
	/**
	 * Replaced by the repository copy once the invoice request returns, so populate reads the
	 * refreshed booking.
	 */
	Booking booking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		if (!intent.hasExtra("bookingId")) {
			onBookingCancelled();
		} else {
			final int bookingId = intent.getIntExtra("bookingId", -1);

			booking = getBookingRepository().getBooking(bookingId);

			if (booking == null) {
				onBookingCancelled();
			} else {
				// Any result but UNAUTHORIZED reloads the repository, reads the booking again and
				// populates; UNAUTHORIZED goes through onBookingCancelled.
				final ApiCallback listener = new ApiCallback() {
					@Override
					public final void onSuccess(Intent intent) {
						getBookingRepository().refresh();

						booking = getBookingRepository().getBooking(booking.bookingId);

						populate();
					}

					@Override
					public final void onError(int code, String error) {
						if (code != ErrorCode.UNAUTHORIZED) {
							getBookingRepository().refresh();

							booking = getBookingRepository().getBooking(booking.bookingId);

							populate();
						} else {
							onBookingCancelled();
						}
					}
				};

				setContentView(R.layout.activity_thank_you);

				Analytics.with(this).screen("", "Reservation Flow - Booking Closed");
				// Both callbacks are empty, so the result of the account fetch does not change
				// this screen.
				AccountManager.getInstance().fetchAccount(false, new ApiCallback() {
					@Override
					public final void onSuccess(Intent intent) {}

					@Override
					public final void onError(int code, String error) {}
				});

				// Progress shows only on the fetch path; populate calls hideProgress either way.
				if (booking.venue != null && booking.pricing != null && !TextUtils.isEmpty(booking.pricing.cardAmount)) {
					populate();
				} else {
					showProgress((ProgressWheel) findViewById(R.id.progress_wheel));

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
	 * Needs booking.venue and booking.date to be set.
	 */
	final void populate() {
		hideProgress();

		final TextView venueLabel = (TextView) findViewById(R.id.venue_label);
		final TextView peopleTimeLabel = (TextView) findViewById(R.id.people_time_label);
		final TextView invoiceLabel = (TextView) findViewById(R.id.thank_you_invoice_label);
		final View viewSummaryReceipt = findViewById(R.id.thank_you_view_summary_receipt);
		final Button rateButton = (Button) findViewById(R.id.thank_you_rate_button);

		venueLabel.setText(booking.venue.name);
		peopleTimeLabel.setText(booking.date.getMealNameString() + " " + getString(R.string.for_text) + " " + booking.partySize + " " + booking.date.getTodayTomorrowOrShortMonthDay(true) +
				" " + booking.date.getTimeStringToDate(true));

		final BookingPricing pricing = booking.pricing;

		if (pricing != null) {
			// The subtotal is joined to the text as it is, with no formatting.
			invoiceLabel.setText("The check total is " + pricing.subtotal);

			viewSummaryReceipt.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					// Only the id is passed; the dialog reads the booking and split count from the
					// repository through this activity.
					BookingReceiptDialogFragment newFragment = new BookingReceiptDialogFragment();
					Bundle args = new Bundle();

					args.putInt("bookingId", booking.bookingId);

					newFragment.setArguments(args);
					newFragment.show(fragmentManager, "fragment_receipt_dialog");
				}
			});
		} else {
			// Without pricing, the total and the receipt link are both hidden.
			invoiceLabel.setVisibility(View.GONE);
			viewSummaryReceipt.setVisibility(View.GONE);
		}

		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(ThankYouActivity.this, RateVenueActivity.class);

				intent.putExtra("bookingId", booking.bookingId);

				startActivity(intent);
			}
		});
	}

	/**
	 * The empty body means the back key does not finish this activity.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}
}
