/*
 * Adapter for the drawer's booking list, which mixes section headers, empty-section notes, request
 * rows and reservation rows. Each DrawerItem's ItemType decides the row layout, the view type used
 * for recycling, and whether the row can be clicked. setItems swaps the whole list and triggers a
 * redraw.
 */
package com.lornevan.android.ui.mainactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevan.android.R;

import java.util.ArrayList;

public final class DrawerAdapter extends BaseAdapter {
    private ArrayList<DrawerItem> items;

    /**
     * viewType values must stay distinct and within 0 to getViewTypeCount() minus one, which is 3.
     * selectable feeds isEnabled.
     */
    public enum ItemType {
        Header(0, false),
        Request(1, true),
        Reservation(2, true),
        Empty(3, false);

        final int viewType;
        final boolean selectable;
        ItemType(int viewType, boolean selectable){
            this.viewType = viewType;
            this.selectable = selectable;
        }
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public DrawerAdapter(ArrayList<DrawerItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public DrawerItem getItemAt(int p) {
        return this.items.get(p);
    }

    @Override
    public long getItemId(int p) {
        // The id is simply the position.
        return p;
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        // ListView passes back only a convertView of the same view type, so a recycled view
        // already has the right layout.
        int viewType = getItemViewType(p);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Header and Empty rows get their own layouts; Request and Reservation rows share
            // drawer_list_item.
            convertView = inflater.inflate(viewType == ItemType.Header.viewType ? R.layout.drawer_list_item_header : (viewType == ItemType.Empty.viewType ? R.layout.drawer_list_item_empty : R.layout.drawer_list_item), null);
        }

        DrawerItem item = getItemAt(p);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        if (viewType == ItemType.Request.viewType || viewType == ItemType.Reservation.viewType) {
            TextView subTitle = ((TextView) convertView.findViewById(R.id.sub_title));
            TextView dayOfWeek = ((TextView) convertView.findViewById(R.id.day_of_Week));
            TextView dayDate = ((TextView) convertView.findViewById(R.id.day_date));
            TextView requestBadge = ((TextView) convertView.findViewById(R.id.request_badge));
            TextView bookingBadge = ((TextView) convertView.findViewById(R.id.booking_badge));
            subTitle.setText(item.time);
            dayOfWeek.setText(item.dayName);
            dayDate.setText(item.dayNumber);

            // Both badges are reset every time, because a recycled row may still show the previous
            // item's badge. Example: a Request with unreadCount 3 shows the request badge reading
            // 3 and hides the booking badge.
            int requestVisibility = View.GONE;
            int bookingVisibility = View.GONE;

            if (viewType == ItemType.Request.viewType) {
                if (item.unreadCount > 0) {
                    requestVisibility = View.VISIBLE;
                    requestBadge.setText("" + item.unreadCount);
                }
            } else if (viewType == ItemType.Reservation.viewType) {
                if (item.isNewBooking) {
                    bookingVisibility = View.VISIBLE;
                }
            }

            bookingBadge.setVisibility(bookingVisibility);
            requestBadge.setVisibility(requestVisibility);
        }

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header and Empty rows are disabled, so the list must check each position.
        return false;
    }

    @Override
    public boolean isEnabled(int p) {
        return getItemAt(p).type.selectable;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four ItemType values.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type.viewType;
    }

    public void setItems(ArrayList<DrawerItem> items) {
        this.items = items;
        // The list reference is replaced rather than copied, and then the list redraws.
        super.notifyDataSetChanged();
    }
}
