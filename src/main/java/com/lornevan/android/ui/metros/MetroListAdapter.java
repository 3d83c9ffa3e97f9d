/*
 * Backs the metro dropdown list with two parallel structures: items holds each row's text, and
 * itemTypes maps each row position to a type code. addItem, addHighlightedItem and addDivider
 * append to both at once, which keeps positions aligned. Divider rows use their own layout and are
 * disabled. All other rows share a text layout whose colour follows the type code.
 */
package com.lornevan.android.ui.metros;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevan.android.R;

import java.util.ArrayList;

final class MetroListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Package-visible so MetroSwitcherClickListener can clear the rows and append coming-soon rows
     * itself. Anyone doing so must update itemTypes in step.
     */
    final ArrayList<String> items = new ArrayList<>();

    /**
     * SparseIntArray.get returns 0 for a missing key, so any unmapped position reads as
     * TYPE_NORMAL.
     */
    final SparseIntArray itemTypes;

    private final class ViewHolder {
        public TextView textView;
    }

    public MetroListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemTypes = new SparseIntArray();
    }

    @Override
    public final Object getItem(int position) {
        return getItemText(position);
    }

    public final void addItem(String metroName) {
        items.add(metroName);
        itemTypes.put(items.size() - 1, TYPE_NORMAL);
    }

    public final void addHighlightedItem(String metroName) {
        items.add(metroName);
        itemTypes.put(items.size() - 1, TYPE_HIGHLIGHTED);
    }

    public final int getItemType(int position) {
        return itemTypes.get(position);
    }

    // The divider takes a row of its own so no metro row is replaced by it
    public final void addDivider() {
        // The empty text is never shown, because getView inflates the divider layout for this
        // type.
        items.add("");
        itemTypes.put(items.size() - 1, TYPE_DIVIDER);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    public final String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // There are two view types, 0 for every text row (types 0, 1 and 2) and 1 for dividers.
        // This matches getItemViewType, so a recycled convertView always has the right layout.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        if (itemTypes.get(position) == TYPE_DIVIDER) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Coming-soon rows (type 1) and dividers (type 3) return false, so only normal and
        // highlighted rows can be tapped.
        return itemTypes.get(position) == TYPE_NORMAL || itemTypes.get(position) == TYPE_HIGHLIGHTED;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (itemTypes.get(position) == TYPE_DIVIDER) {
            // Reusing convertView is only valid because getItemViewType keeps divider and text
            // views in separate recycling pools.
            if (view == null) {
                view = inflater.inflate(R.layout.divider_gray, null);
            }
        } else {
            if (view == null) {
                holder = new ViewHolder();

                view = inflater.inflate(R.layout.cell_metro_select_text_view, null);

                holder.textView = (TextView) view.findViewById(R.id.text_view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            int itemType = getItemType(position);

            int color;

            switch (itemType) {
            // Type 1 has no named constant. It is the code the click listener writes for
            // coming-soon rows, shown in gray. Case 2 is TYPE_HIGHLIGHTED, and default covers
            // TYPE_NORMAL.
            case 1:
                color = R.color.reserve_gray;
                break;

            case 2:
                color = R.color.reserve_gold;
                break;

            default:
                color = R.color.reserve_black;
                break;
            }

            holder.textView.setTextColor(view.getResources().getColor(color));
            holder.textView.setText(items.get(position));
        }

        return view;
    }

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HIGHLIGHTED = 2;
    private static final int TYPE_DIVIDER = 3;
}
