/*
 * Lists closed bookings under sticky month headers. The StickyListHeaders list asks getHeaderId
 * for each position and starts a new section wherever the key changes between adjacent rows, then
 * calls getHeaderView with that position to draw the header. Rows and headers recycle their views
 * through small holder objects stored as view tags. The bookings list is held by reference, and
 * rows of one month must be adjacent to form a single section.
 */
package com.lornevan.android.ui.bookings.closed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.bookings.model.Booking;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Row adapter for closed bookings grouped into month sections; getHeaderId(int) supplies the section key and
 * getHeaderView(int, View, ViewGroup) the header view.
 */
final class ClosedBookingsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    /**
     * This field is package-visible and not final, so other classes can swap the list. A caller
     * doing so must call notifyDataSetChanged for the list to redraw.
     */
    List<Booking> bookings;

    public ClosedBookingsAdapter(Context context, List<Booking> list) {
        this.context = context;
        this.bookings = list;
    }

    @Override
    public final int getCount() {
        return this.bookings.size();
    }

    private Booking getBooking(int i) {
        return this.bookings.get(i);
    }

    @Override
    public final Object getItem(int i) {
        return getBooking(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are plain positions, so they do not stay attached to a booking when the list
        // changes.
        return i;
    }

    // Section key: year * 100 + month of the booking, 0 past the end of the list
    @Override
    public final long getHeaderId(int i) {
        if (i >= this.bookings.size()) {
            return 0;
        }
        Booking booking = this.bookings.get(i);
        return (booking.date.getMonth()) + (booking.date.getYear() * 100);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * A null entry gives a disabled row, and getView leaves that row's recycled content as it was.
     */
    @Override
    public final boolean isEnabled(int i) {
        return getBooking(i) != null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BookingRowHolder holder;
        Booking booking = getBooking(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is nothing to recycle, so a row is inflated and its child
        // lookups cached in a new holder. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_closed_booking_list_item, null);
            holder = new BookingRowHolder();
            holder.venueLabel = (TextView) convertView.findViewById(R.id.venue_label);
            holder.infoLabel = (TextView) convertView.findViewById(R.id.info_label);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (BookingRowHolder) convertView.getTag();
        }

        if (booking != null) {
            holder.venueLabel.setText(booking.venue.name);
            // The info line joins the meal name, the "for" text, the party size and the short date
            // with single spaces.
            holder.infoLabel.setText(booking.date.getMealNameString() + " " + context.getString(R.string.for_text) +
                    " " + booking.partySize + " " + booking.date.getTodayTomorrowOrShortMonthDay(true));
            // The divider is hidden on the last row of each section. For the last row overall,
            // getHeaderId(position + 1) is 0, which differs from any real key.
            if (getHeaderId(position) != getHeaderId(position + 1)) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public final View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_closed_booking_header, null);
            holder = new HeaderHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // The header text comes from the booking at the section's position. Unlike getHeaderId,
        // there is no range check here, so position must be within the list.
        holder.textView.setText(this.bookings.get(position).date.getMonthYear());

        return convertView;
    }

    /**
     * Holders keep the child views found once per inflated view, so rebinding a recycled row needs
     * no further lookups.
     */
    private final class BookingRowHolder {
        TextView venueLabel;
        TextView infoLabel;
        View divider;

    }

    private final class HeaderHolder {
        TextView textView;
    }
}
