/*
 * Lists Country items as single text rows that read the name followed by the dial code in
 * parentheses, reusing recycled rows through a view holder stored as each row's tag.
 */
package com.lornevan.android.ui.account.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.account.models.Country;

import java.util.List;

final class AccountItemAdapter extends ArrayAdapter<Country> {

    private final Context context;

    public AccountItemAdapter(final Context context, final List<Country> items) {
        // Only getView is overridden, so ArrayAdapter still uses the layout passed here for its
        // own drop-down views.
        super(context, R.layout.cell_fixed_size_text_view, items);

        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Country item = getItem(position);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AccountItemViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its TextView
        // cached in a holder so later calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_text_view, null);

            holder = new AccountItemViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            convertView.setTag(holder);

        } else {
            holder = (AccountItemViewHolder) convertView.getTag();
        }

        // A Country whose dialCode is "+44" shows as its name followed by " (+44)"; the size of 12
        // is in scaled pixels.
        holder.label.setText(item.name + " (" + item.dialCode + ")");
        holder.label.setTextSize(12);

        return convertView;
    }

    private final class AccountItemViewHolder {

        TextView label;

    }

}
