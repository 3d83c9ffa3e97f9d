/*
 * Renders saved PaymentCards as list rows. Each row shows the brand icon, the masked number from
 * CardUtils.getMaskedNumber and a right arrow.
 */
package com.lornevan.android.ui.account.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.ui.account.models.PaymentCard;

import java.util.List;

final class PaymentMethodAdapter extends ArrayAdapter<PaymentCard> {

    private final Context context;

    public PaymentMethodAdapter(Context context, List<PaymentCard> cards) {
        super(context, R.layout.cell_payment_method, cards);
        this.context = context;
    }

    /**
     * Clears the current items, then inserts each new one at its matching index, which keeps the
     * given order.
     */
    public final void replaceItems(List<PaymentCard> newItems) {
        clear();
        for (int i = 0; i < newItems.size(); i++) {
            insert(newItems.get(i), i);
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final PaymentCard pc = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_payment_method, null);

            holder = new ViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.credit_card_number);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Icons are set on every bind because a recycled row may still show the previous card's
        // brand.
        holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
          convertView.getResources().getDrawable(pc.getBrandIconRes()),
          null,
          convertView.getResources().getDrawable(R.drawable.details_icon_right_arrow),
          null
        );

        // Populate content
        holder.numberView.setText(CardUtils.getMaskedNumber(pc));

        return convertView;
    }

    private final class ViewHolder {
        TextView numberView;
    }
}
