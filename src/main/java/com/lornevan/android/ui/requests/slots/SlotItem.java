/*
 * Holds one row of the slot list: a display type, an optional Slot whose date sets the time shown,
 * and a highlight flag. The position field is written by SlotsAdapter each time the row is bound.
 */
package com.lornevan.android.ui.requests.slots;

import com.lornevan.android.shared.models.Date;
import com.lornevan.android.ui.requests.slots.models.Slot;

public final class SlotItem {

    public SlotType type;
    public int position;
    public final Slot slot;

    boolean highlighted = false;


    /**
     * Each code is used as a RecyclerView view type by SlotsAdapter, so the codes must stay
     * distinct.
     */
    public enum SlotType {
        Normal(0), Disabled(1), Waitlist(2), Request(3), TextClosed(4),
        TextPartySizeTooLarge(5), TextReservationsInAdvance(6), TextError(7),
        TextNoSlots(8), TextBlank(9);
        
        SlotType(int code) {
            this.code = code;
        }

        final int code;
    }

    /**
     * Rows built without a slot, such as the text types, return null from getDate.
     */
    public SlotItem(SlotType type) {
        this(type, null, false);
    }

    public SlotItem(SlotType type, Slot slot) {
        this(type, slot, false);
    }

    public SlotItem(SlotType type, boolean highlighted) {
        this(type, null, highlighted);
    }

    public SlotItem(SlotType type, Slot slot, boolean highlighted) {
        this.type = type;
        this.slot = slot;
        this.highlighted = highlighted;
    }

    public final Date getDate() {
        return slot == null ? null : slot.getDateTime();
    }
}
