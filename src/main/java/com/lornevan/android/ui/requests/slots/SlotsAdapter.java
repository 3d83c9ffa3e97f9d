/*
 * Shows a list of SlotItem rows in a RecyclerView as time buttons or lines of text.
 * getItemViewType turns each item's SlotType code into a view type, and onCreateViewHolder uses
 * that code to pick a layout. Only Normal, Waitlist and Request rows get the click listener.
 * onBindViewHolder builds each row's text and stores the item as the button's tag, and the click
 * listener reads that tag back and hands the item to OnSlotClickListener.
 */
package com.lornevan.android.ui.requests.slots;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.DebouncedClickListener;
import com.lornevan.android.ui.requests.slots.models.Restaurant;
import com.lornevan.android.ui.venues.model.VenueSearch;

import java.util.List;

final class SlotsAdapter extends RecyclerView.Adapter {

    /**
     * Package-private and not final, so the list can be replaced; a null list shows no rows.
     */
    List<SlotItem> slots;
    private final Context context;
    private final LayoutInflater inflater;

    private final Restaurant restaurant;

    OnSlotClickListener listener;

    public SlotsAdapter(Context context, List<SlotItem> slots, Restaurant restaurant, OnSlotClickListener listener) {
        this.slots = slots;
        this.context = context;
        this.restaurant = restaurant;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // For example, TextClosed (code 4) through TextBlank (code 9) all fall to the last branch
        // and share one text layout that does not respond to taps.
        if (type == SlotItem.SlotType.Normal.code)
            return createViewHolder(parent, R.layout.venue_details_slot_button_normal, true);

        else if (type == SlotItem.SlotType.Waitlist.code)
            return createViewHolder(parent, R.layout.venue_details_slot_button_waitlist, true);

        else if (type == SlotItem.SlotType.Disabled.code)
            return createViewHolder(parent, R.layout.venue_details_slot_disabled, false);

        else if (type == SlotItem.SlotType.Request.code)
            return createViewHolder(parent, R.layout.venue_details_slot_button_request, true);

        else
            return createViewHolder(parent, R.layout.venue_details_slot_text, false);
    }

    /**
     * Despite its name, the type argument is a layout resource ID, not a SlotType code.
     */
    private SlotViewHolder createViewHolder(ViewGroup parent, int type, boolean clickable) {
        final View view = inflater.inflate(type, parent, false);
        final SlotViewHolder holder = new SlotViewHolder(view);
        // Disabled and text rows get no listener, so tapping them does nothing.
        if (clickable)
            holder.button.setOnClickListener(clickListener);

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SlotItem slotItem = slots.get(position);
        // Records the current adapter position on the item each time it is bound.
        slotItem.position = position;
        String text = "";

        switch (slotItem.type) {
            case Normal:
                // Normal, Waitlist and Request rows must carry a slot, because the time is read
                // from its date.
                text = slotItem.getDate().getTimeToAMPMFormat();
                break;

            case Disabled:
                //Disabled slots show no text
                break;

            case Waitlist:
                text = context.getString(R.string.venue_details_slot_waitlist, slotItem.getDate().getTimeToAMPMFormat());
                break;

            case Request:
                text = context.getString(R.string.venue_details_slot_request_availability, slotItem.getDate().getTimeToAMPMFormat());
                break;

            case TextClosed:
                text = context.getString(R.string.venue_details_slot_closed, restaurant.getName());
                break;

            case TextPartySizeTooLarge:
                // The party-size message is filled in with VenueSearch's page size along with the
                // restaurant name.
                text = context.getString(R.string.venue_details_slot_cannot_fit_party, restaurant.getName(), VenueSearch.getInstance().getPageSize());
                break;

            case TextReservationsInAdvance:
                // The restaurant's reservation window is filled into the advance-booking message.
                text = context.getString(R.string.venue_details_slot_only_days_in_advance, restaurant.getName(), restaurant.getReservation_window());
                break;

            case TextError:
                text = context.getString(R.string.venue_details_slot_error);
                break;

            case TextNoSlots:
                text = context.getString(R.string.venue_details_slot_no_instant_bookings, restaurant.getName());
                break;

            case TextBlank:
                text = "";
                break;
        }

        final SlotViewHolder h = ((SlotViewHolder) holder);
        // The tag is set again on every bind, so a recycled view always reports the item it shows
        // now.
        h.button.setTag(slotItem);
        h.button.setText(text);
    }

    @Override
    public final int getItemCount() {
        return slots == null ? 0 : slots.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The SlotType code becomes the view type that onCreateViewHolder receives.
        return slots.get(position).type.code;
    }

    public final class SlotViewHolder extends RecyclerView.ViewHolder {
        final TextView button;

        public SlotViewHolder(View view) {
            super(view);
            // Every slot layout must contain a TextView with the ID slotButton, since all row
            // types bind through this one field.
            button = (TextView) view.findViewById(R.id.slotButton);
        }
    }

    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // With no listener set, a tap is ignored; otherwise the item is read back from the tag
            // set in onBindViewHolder.
            if (listener != null) {
                final SlotItem slotItem = (SlotItem) v.getTag();
                listener.onSlotClicked(slotItem);
            }
        }
    };

    public interface OnSlotClickListener {
        void onSlotClicked(SlotItem slot);
    }
}
