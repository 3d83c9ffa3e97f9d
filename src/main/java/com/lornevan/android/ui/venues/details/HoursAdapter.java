/*
 * Builds the rows of a venue's weekly opening hours, where list position p stands for Calendar
 * day-of-week p + 1 and shows the string at that position. The row whose day equals the selected
 * day is drawn in bold, the last row loses its background, and no row is enabled. Two view types
 * keep the last row's view apart from the others when views are recycled.
 */
package com.lornevan.android.ui.venues.details;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornevan.android.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class HoursAdapter extends ArrayAdapter<String> {

    private final Context context;
    /**
     * Calendar day-of-week number, from 1 to 7, of the row to show in bold; any other value bolds
     * no row.
     */
    private final int selectedDay;

    public HoursAdapter(final Context context, final List<String> items, final int day) {

        super(context, R.layout.cell_venue_hours, items);

        this.context = context;
        this.selectedDay = day;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup group) {

        // reuse views
        ViewHolder holder;

        String dayHours = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = view;

        if (rowView == null) {

            rowView = inflater.inflate(R.layout.cell_venue_hours, null);

            // The background is cleared only when a view is first inflated. That is enough because
            // getItemViewType gives the last row its own type, so its view is never recycled into
            // another row.
            if (isLastDay(position)) {
                rowView.setBackgroundDrawable(null);
            }

            holder = new ViewHolder();
            holder.dayLabel = (TextView) rowView.findViewById(R.id.venue_open_day);
            holder.hoursLabel = (TextView) rowView.findViewById(R.id.venue_open_time);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        Calendar c = Calendar.getInstance();
        // Position 2 becomes day 3, whose long name in an English default locale is Tuesday.
        c.set(Calendar.DAY_OF_WEEK, position + 1);

        holder.dayLabel.setText(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        holder.hoursLabel.setText(dayHours);

        if (position + 1 == selectedDay) {
            holder.dayLabel.setTypeface(holder.dayLabel.getTypeface(), Typeface.BOLD);
            holder.hoursLabel.setTypeface(holder.hoursLabel.getTypeface(), Typeface.BOLD);
        } else {
            // A recycled view may have been the bold row, so the normal style is set explicitly
            // rather than left as it was.
            holder.dayLabel.setTypeface(Typeface.create(holder.dayLabel.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            holder.hoursLabel.setTypeface(Typeface.create(holder.hoursLabel.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }

        return rowView;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(final int position) {
        return isLastDay(position) ? 1 : 0;
    }

    private boolean isLastDay(final int position) {
        return position + 1 == getCount();
    }

    private final class ViewHolder {
        TextView dayLabel;
        TextView hoursLabel;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(final int position) {
        return false;
    }
}
