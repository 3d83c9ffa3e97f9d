/*
 * Backs the About list with plain strings. Each string is shown in a single TextView cell, styled
 * by one of three view types. Entries added through addItem have their position recorded in
 * headerPositions and get type 1 with no extra styling. Entries added through addSectionHeader get
 * two leading newlines and type 2, which means small all-caps text with margins. Position 0, when
 * not recorded, gets type 0, which means a different text color. The style is applied only when a
 * cell is inflated. Because getViewTypeCount reports three types, the ListView recycles views only
 * within the same type, so the styling stays correct.
 */
package com.lornevan.android.ui.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.android.R;

import java.util.ArrayList;
import java.util.TreeSet;

final class AboutAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Package-visible, so callers may add to it directly. Such entries are not recorded, and the
     * caller must call notifyDataSetChanged itself.
     */
    final ArrayList<String> items = new ArrayList<>();

    private final TreeSet<Integer> headerPositions = new TreeSet<>();

    final class ViewHolder {
        public TextView titleView;
    }

    /**
     * constructor
     *
     * @param context The current Context.
     */
    public AboutAdapter(final Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void addSectionHeader(final String item) {
        // The two newlines push the header text down to set it apart from the previous section.
        items.add("\n\n" + item);
        notifyDataSetChanged();

    }

    public final void addItem(final String item) {
        items.add(item);
        // The new entry is last, so its position is size minus one. For example, the third entry
        // goes to index 2.
        int index = items.size() -1;
        headerPositions.add(index);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(final int position) {
        // Recorded positions are checked first, so a recorded position 0 would still get type 1.
        if (headerPositions.contains(position)) {
            return 1;
        } else if (position == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        final int type = getItemViewType(position);

        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the cell's root layout params come from the ListView
            // when it is added.
            v = inflater.inflate(R.layout.cell_text_view, null);
            holder.titleView = (TextView) v
                    .findViewById(R.id.text_view);

            // Styling happens only here, at inflation. A recycled view keeps the styling of its
            // type, which stays right because recycling is per type.
            switch (type) {
                case 1:
                    break;
                case 2:
                    holder.titleView.setTextSize(10);
                    holder.titleView.setAllCaps(true);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(20, 20, 40, 5);
                    holder.titleView.setLayoutParams(params);
                    break;
                default:
                    holder.titleView.setTextColor(v.getResources().getColor(R.color.white_67));
                    break;
            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Sets only the text on every call, recycled or new.
        holder.titleView.setText(items.get(position));
        return v;
    }

}
