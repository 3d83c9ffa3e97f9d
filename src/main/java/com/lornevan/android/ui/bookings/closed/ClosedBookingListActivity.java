/*
 * Lists closed bookings from the repository and loads more when the end of the list is reached.
 * Each request asks the server for closed bookings starting at the current count. On success,
 * updated venues are synced, the repository is reloaded and the adapter gets the new list. A
 * loyalty load sets the list's maximum, and tapping a row opens ClosedBookingDetailsActivity for
 * that booking.
 */
package com.lornevan.android.ui.bookings.closed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lornevan.android.R;
import com.lornevan.android.network.booking.LoyaltyLoader;
import com.lornevan.android.network.booking.ReservationApi;
import com.lornevan.android.network.booking.VenueApi;
import com.lornevan.android.network.callbacks.ApiCallback;
import com.lornevan.android.shared.customviews.EndlessListView;
import com.lornevan.android.ui.bookings.model.Booking;
import com.lornevan.android.ui.mainactivity.DrawerActivity;

import java.util.ArrayList;

/**
 * This class displays a list of closed bookings.
 */
public class ClosedBookingListActivity extends DrawerActivity {
	/**
	 * Replaced by the repository's list after each reload; the click listener reads this field, so
	 * row positions follow the latest list.
	 */
	private ArrayList<Booking> bookings = new ArrayList<>();
	private ClosedBookingEndlessListView listView;
	private ApiCallback refreshCallback;

	public static void start(Activity source) {
		source.startActivity(new Intent(source, ClosedBookingListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_closed_booking_list);

		listView = (ClosedBookingEndlessListView) findViewById(R.id.bookings_list);

		final View loadingView = findViewById(R.id.loading_view);

		listView.setListener(new EndlessListView.OnEndListener() {
			@Override
			public void onEndReached() {
				// The current size is the starting offset: with 10 bookings shown, the request
				// starts at 10.
				ReservationApi.getInstance().getClosedBookings(bookings.size(), refreshCallback);
			}
		});
		// Set before setAdapter, because setAdapter hides the loading view only if one is already
		// set.
		listView.setLoadingView(loadingView);
		listView.setSelector(R.drawable.transparent_click_selector);

		bookings = getBookingRepository().getClosedBookings();

		final ClosedBookingsAdapter adapter = new ClosedBookingsAdapter(this, bookings);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Booking booking = bookings.get(position);

				ClosedBookingDetailsActivity.start(ClosedBookingListActivity.this, booking.bookingId);
			}
		});

		refreshCallback = new ApiCallback() {
			@Override
			public final void onSuccess(Intent intent) {
				VenueApi.getInstance().syncUpdatedVenues(new ApiCallback() {
					@Override
					public final void onSuccess(Intent intent) {
						getBookingRepository().refresh();

						bookings = getBookingRepository().getClosedBookings();

						// The adapter's list is swapped directly, which relies on adapter3 having
						// been set by setAdapter above.
						listView.adapter3.bookings = bookings;
						listView.adapter3.notifyDataSetChanged();
						listView.adapter3.notifyDataSetChanged();
						listView.hideLoadingView();
					}

					@Override
					public final void onError(int code, String error) {
					}
				});
			}

			@Override
			public final void onError(int code, String error) {
			}
		};

		LoyaltyLoader.getInstance().load(new ApiCallback() {
			@Override
			public final void onSuccess(Intent intent) {
				// Without the extra, the maximum falls back to 10.
				final int closedBookingsInt = intent.getIntExtra("closedBookingsInt", 10);

				listView.setMax(closedBookingsInt);
			}

			@Override
			public final void onError(int code, String error) {
			}
		});
	}
}
