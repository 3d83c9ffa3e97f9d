/*
 * Shows a no-title, cancelable dialog with the receipt for one booking. onCreate looks up the
 * booking and its accepted-request count in the host activity's repository, and onCreateView
 * passes both to BookingDetailsBinder to fill the inflated receipt layout. The host must be a
 * ReserveActivity, and the arguments must carry a "bookingId" int.
 */
package com.lornevan.android.ui.bookings.closed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.bookings.model.Booking;

/**
 * Simple dialog fragment that shows a booking receipt.
 */
public class BookingReceiptDialogFragment extends DialogFragment {
	private Booking booking;
	private int splitCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//noinspection ResourceType
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BidDialog);

		setCancelable(true);

		// A missing "bookingId" argument gives -1, which goes to the repository unchanged.
		final int bookingId = getArguments().getInt("bookingId", -1);

		booking = ((ReserveActivity) getActivity()).getBookingRepository().getBooking(bookingId);
		splitCount = ((ReserveActivity) getActivity()).getBookingRepository().countAcceptedBookingRequests(bookingId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_receipt_summary, container, false);

		BookingDetailsBinder.bind(getContext(), root, booking, splitCount);

		return root;
	}
}
