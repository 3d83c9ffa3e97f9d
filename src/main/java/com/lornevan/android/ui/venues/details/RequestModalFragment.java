package com.lornevan.android.ui.venues.details;

import android.annotation.SuppressLint;

import com.lornevan.android.shared.popupdialogs.CancelGoDialogFragment;
import com.lornevan.android.ui.requests.flow.AdjustRequestTimeActivity;
import com.lornevan.android.ui.requests.slots.SlotItem;
import com.lornevan.android.ui.venues.model.VenueSearch;

/**
 * The waitlist / request modal of the venue screen's slot strip: Continue opens the request flow
 * for the tapped slot's time (waitlist or request, after the slot's type).
 */
@SuppressLint("ValidFragment")
public class RequestModalFragment extends CancelGoDialogFragment {

    private final VenueDetailsActivity activity;
    private final SlotItem slot;

    public RequestModalFragment(VenueDetailsActivity activity, SlotItem slot) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public void onGoClicked() {
        dismiss();
        AdjustRequestTimeActivity.start(activity, activity.venue.id, activity.slotManager.restaurant,
                VenueSearch.getInstance().getPageSize(), slot);
    }
}
