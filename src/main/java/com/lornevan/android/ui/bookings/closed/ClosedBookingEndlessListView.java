/*
 * List view for closed bookings that keeps a typed reference to its ClosedBookingsAdapter, so
 * callers can swap the adapter's bookings and notify it.
 */
package com.lornevan.android.ui.bookings.closed;

import android.content.Context;
import android.util.AttributeSet;

import com.lornevan.android.shared.customviews.EndlessListView;

public class ClosedBookingEndlessListView extends EndlessListView {
	ClosedBookingsAdapter adapter3;

	public ClosedBookingEndlessListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ClosedBookingEndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClosedBookingEndlessListView(Context context) {
		super(context);
	}

	/**
	 * After storing the adapter it hides loadingView, but only if setLoadingView already ran.
	 */
	public void setAdapter(ClosedBookingsAdapter adapter) {
		super.setAdapter(adapter);

		adapter3 = adapter;

		if (loadingView != null) {
			loadingView.setVisibility(GONE);
		}
	}
}
