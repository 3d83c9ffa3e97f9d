/*
 * Supplies rows of facet options to a list, keeping the selection as a sorted set of row positions
 * rather than as flags on the options. Rows are appended one at a time, either checked outright or
 * checked when their key matches a previously chosen label. Position 0 is treated specially:
 * toggleAll switches it, getSelectedLabels skips it, and adding a preselected match unchecks it.
 * getItemViewType turns set membership into view type 1, which drives both row styling in getView
 * and label collection.
 */
package com.lornevan.android.ui.venues.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.venues.model.FacetCount;

import java.util.ArrayList;
import java.util.TreeSet;

final class VenueFilterAdapter extends BaseAdapter {
    private final ArrayList<String> previouslyChecked;
    private final LayoutInflater inflater;
    private final ArrayList<FacetCount> options;
    /**
     * Sorted indices into options of the checked rows.
     */
    final TreeSet<Integer> selectedPositions;

    private final class ViewHolder {
        public TextView label;

        private ViewHolder() {
        }
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return this.options.get(position);
    }

    public VenueFilterAdapter(Context context, ArrayList<String> previouslyChecked) {
        this.options = new ArrayList<>();
        this.selectedPositions = new TreeSet<>();
        this.previouslyChecked = previouslyChecked;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    public final void addChecked(FacetCount option) {
        this.options.add(option);
        // The new row's index is size minus 1 after the add; for example, the third option added
        // is checked at position 2.
        this.selectedPositions.add(this.options.size() - 1);
        notifyDataSetChanged();
    }

    public final void addPreselected(FacetCount option) {
        this.options.add(option);
        for(int i = 0; i < this.previouslyChecked.size(); i ++) {
            String choice = this.previouslyChecked.get(i);
            if(option.key.equals(choice)) {
                this.selectedPositions.add(this.options.size() - 1);
                // A match unchecks position 0, so that row stops showing as checked once a
                // restored choice is checked. Returning after the first match means duplicate
                // entries in previouslyChecked have no further effect.
                this.selectedPositions.remove(0);
                notifyDataSetChanged();
                return;
            }
        }
        notifyDataSetChanged();
    }

    final void toggleAll() {
        // When nothing is checked, position 0 becomes checked. Otherwise only position 0 is
        // removed, so other checked rows stay checked and the call does not clear them.
        if (this.selectedPositions.size() == 0) {
            this.selectedPositions.add(0);
        } else if (this.selectedPositions.size() > 0) {
            this.selectedPositions.remove(0);
        }
        notifyDataSetChanged();
    }

    public final ArrayList<String> getSelectedLabels() {
        ArrayList<String> selectedLabels = new ArrayList<>();
        // Starting at 1 means position 0 never contributes a label, even when it is checked.
        for (int i = 1; i < this.options.size(); i++) {
            if (getItemViewType(i) == 1) {
                selectedLabels.add(this.options.get(i).key);
            }
        }
        return selectedLabels;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 means checked and 0 unchecked, matching the two types reported by
        // getViewTypeCount.
        return this.selectedPositions.contains(Integer.valueOf(position)) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getCount() {
        return this.options.size();
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Styling is applied only when a row is first inflated, and recycled views keep it.
        // ListView recycles views separately per view type, so reporting two types keeps checked
        // and unchecked styling from mixing.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.cell_fixed_size_text_view, null);
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            switch (type) {
                case 0: // not selected
                    holder.label.setTextColor(convertView.getResources().getColor(R.color.reserve_black));
                    holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark_placeholder, 0);
                    // -1 is opaque white as an ARGB int; the selected branch leaves the layout's
                    // own background.
                    convertView.setBackgroundColor(-1);
                    break;
                case 1: // selected
                    holder.label.setTextColor(convertView.getResources().getColor(R.color.reserve_gold));
                    holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark_icon, 0);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FacetCount option = this.options.get(position);
        // A count of -1 shows the key alone; otherwise the count follows in parentheses, so key
        // Thai with count 12 reads "Thai (12)".
        if(option.count == -1){
            holder.label.setText(option.key);
        } else{
            holder.label.setText(option.key + " (" + option.count + ")");
        }

        return convertView;
    }
}
