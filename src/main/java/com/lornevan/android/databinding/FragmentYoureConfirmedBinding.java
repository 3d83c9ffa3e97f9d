/*
 * Gives typed access to the views of the booking-confirmed screen and drives one nested header
 * binding. bind checks the root's layout tag. The constructor asks mapBindings for 32 slots: slot
 * 0 is the root, slot 1 the toolbar, slot 2 the header include inside the toolbar, and slots 3 to
 * 31 come from VIEW_IDS. A dirty-bit word links invalidation, pending checks and execution:
 * invalidation marks it and the header, hasPendingBindings looks at both, and executeBindings
 * clears it then flushes the header.
 */
package com.lornevan.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.NestedScrollView;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;
import com.lornevan.android.shared.customviews.VenueDetailRow;
import com.lornevan.android.shared.customviews.VenueDetailRowMap;
import com.lornevan.android.shared.customviews.VenueDetailRowWithTwoText;

public final class FragmentYoureConfirmedBinding extends ViewDataBinding {
    /**
     * Sized to the 32 slots the constructor maps.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(32);
    private static final SparseIntArray VIEW_IDS;

    public final VenueDetailRow addToCalendarRow;
    public final TextView additionalDetailsHeader;
    public final AppBarLayout appBar;
    public final TextView bookedByLabel;
    public final VenueDetailRowWithTwoText bookingNote;
    public final VenueDetailRowWithTwoText bookingSeating;
    public final TextView cancelButton;
    public final TextView changeButton;
    public final View changeButtonDivider;
    public final LinearLayout changeCancelLayout;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final RelativeLayout detailsHeader;
    public final ToolbarHeaderView floatHeaderView;
    public final ImageView headerRightArrow;
    public final TextView headerViewSubTitle;
    public final TextView headerViewTitle;
    public final VenueDetailRow inviteFriends;
    private final RelativeLayout rootLayout;
    public final TextView peopleTimeLabel;
    public final ProgressWheel progressWheel;
    public final ProgressWheel cancelProgressWheel;
    public final RelativeLayout progressWheelCancelLayout;
    public final NestedScrollView scrollView;
    public final Toolbar toolbar;
    public final VenueDetailRowMap venueAddress;
    public final VenueDetailRow venueCancelPolicy;
    public final VenueDetailRow venueDetails;
    public final ImageView venueImage;
    public final TextView venueLabel;
    public final VenueDetailRow venueMenu;
    public final VenueDetailRow venueWebsite;
    public final IncludeHeaderViewBinding headerView;



    /**
     * Bit 0x1 means the header changed and 0x2 a full invalidation. The word starts with every bit
     * set and is guarded by the instance lock.
     */
    private long mDirtyFlags = -1L;

    static {
        // The header include inside slot 1 (the toolbar) becomes slot 2, which the constructor
        // casts to IncludeHeaderViewBinding.
        INCLUDES.setIncludes(1, new String[]{"include_header_view"}, new int[]{2}, new int[]{R.layout.include_header_view});
        VIEW_IDS = new SparseIntArray();
        // Each id is given the slot the constructor reads, e.g. add_to_calender goes to slot 16,
        // which becomes addToCalendarRow.
        VIEW_IDS.put(R.id.appbar, 3);
        VIEW_IDS.put(R.id.collapsing_toolbar, 4);
        VIEW_IDS.put(R.id.venue_image, 5);
        VIEW_IDS.put(R.id.scrollView, 6);
        VIEW_IDS.put(R.id.bookedby_label, 7);
        VIEW_IDS.put(R.id.details_header, 8);
        VIEW_IDS.put(R.id.venue_label, 9);
        VIEW_IDS.put(R.id.people_time_label, 10);
        VIEW_IDS.put(R.id.header_right_arrow, 11);
        VIEW_IDS.put(R.id.change_cancel_layout, 12);
        VIEW_IDS.put(R.id.change_button, 13);
        VIEW_IDS.put(R.id.cancel_button, 14);
        VIEW_IDS.put(R.id.change_button_divider, 15);
        VIEW_IDS.put(R.id.add_to_calender, 16);
        VIEW_IDS.put(R.id.invite_friends, 17);
        VIEW_IDS.put(R.id.venue_address, 18);
        VIEW_IDS.put(R.id.venue_menu, 19);
        VIEW_IDS.put(R.id.venue_website, 20);
        VIEW_IDS.put(R.id.venue_cancel_policy, 21);
        VIEW_IDS.put(R.id.venue_details, 22);
        VIEW_IDS.put(R.id.additional_details_header, 23);
        VIEW_IDS.put(R.id.booking_seating, 24);
        VIEW_IDS.put(R.id.booking_note, 25);
        VIEW_IDS.put(R.id.float_header_view, 26);
        VIEW_IDS.put(R.id.header_view_title, 27);
        VIEW_IDS.put(R.id.header_view_sub_title, 28);
        VIEW_IDS.put(R.id.progress_wheel, 29);
        VIEW_IDS.put(R.id.progress_wheel_cancel_layout, 30);
        VIEW_IDS.put(R.id.progress_wheel_cancel, 31);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
                // Overwrites the flags with the full-invalidation bit alone and invalidates the
                // header too, so both are flushed on the next pass.
                mDirtyFlags = 0x2L;
        }
        headerView.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // A dirty parent returns true at once; with parent flags at 0 the answer depends only
            // on the header.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variable id is handled, so this always returns false.
        boolean variableSet = false;

        return variableSet;
    }

    // Local field 0 is the included header
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 is routed; any other id returns false and triggers nothing.
        switch (localFieldId) {
            case 0 :
                return onHeaderChanged(fieldId);
        }
        return false;
    }
    private boolean onHeaderChanged(int fieldId) {
        switch (fieldId) {
            // Field id 0 sets bit 0x1 and returns true, which has the base class request a rebind;
            // other field ids are ignored.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // Clearing happens under the lock and before the header runs, so a change raised
            // during that run leaves a new bit rather than being wiped.
            mDirtyFlags = 0;
        }

        headerView.executePendingBindings();
    }

    public static FragmentYoureConfirmedBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root not inflated from this layout, throwing with the tag it actually saw.
        if (!"layout/fragment_youre_confirmed_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentYoureConfirmedBinding(bindingComponent, view);
    }

    private FragmentYoureConfirmedBinding(DataBindingComponent bindingComponent, View root) {
        // 1 observable local field, the header, matching the single case in onFieldChange.
        super(bindingComponent, root, 1);
        // Nested header binding arrives already built in slot 2; every other slot holds a view.
        final Object[] bindings = mapBindings(bindingComponent, root, 32, INCLUDES, VIEW_IDS);
        this.addToCalendarRow = (com.lornevan.android.shared.customviews.VenueDetailRow) bindings[16];
        this.additionalDetailsHeader = (android.widget.TextView) bindings[23];
        this.appBar = (android.support.design.widget.AppBarLayout) bindings[3];
        this.bookedByLabel = (android.widget.TextView) bindings[7];
        this.bookingNote = (com.lornevan.android.shared.customviews.VenueDetailRowWithTwoText) bindings[25];
        this.bookingSeating = (com.lornevan.android.shared.customviews.VenueDetailRowWithTwoText) bindings[24];
        this.cancelButton = (android.widget.TextView) bindings[14];
        this.changeButton = (android.widget.TextView) bindings[13];
        this.changeButtonDivider = (android.view.View) bindings[15];
        this.changeCancelLayout = (android.widget.LinearLayout) bindings[12];
        this.collapsingToolbar = (android.support.design.widget.CollapsingToolbarLayout) bindings[4];
        this.detailsHeader = (android.widget.RelativeLayout) bindings[8];
        this.floatHeaderView = (com.lornevan.android.shared.customviews.ToolbarHeaderView) bindings[26];
        this.headerRightArrow = (android.widget.ImageView) bindings[11];
        this.headerView = (com.lornevan.android.databinding.IncludeHeaderViewBinding) bindings[2];
        this.headerViewSubTitle = (android.widget.TextView) bindings[28];
        this.headerViewTitle = (android.widget.TextView) bindings[27];
        this.inviteFriends = (com.lornevan.android.shared.customviews.VenueDetailRow) bindings[17];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Only tag-found views (root and toolbar) have their tag cleared; id-matched views keep
        // theirs.
        this.rootLayout.setTag(null);
        this.peopleTimeLabel = (android.widget.TextView) bindings[10];
        this.progressWheel = (com.pnikosis.materialishprogress.ProgressWheel) bindings[29];
        this.cancelProgressWheel = (com.pnikosis.materialishprogress.ProgressWheel) bindings[31];
        this.progressWheelCancelLayout = (android.widget.RelativeLayout) bindings[30];
        this.scrollView = (com.lornevan.android.shared.customviews.NestedScrollView) bindings[6];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.toolbar.setTag(null);
        this.venueAddress = (com.lornevan.android.shared.customviews.VenueDetailRowMap) bindings[18];
        this.venueCancelPolicy = (com.lornevan.android.shared.customviews.VenueDetailRow) bindings[21];
        this.venueDetails = (com.lornevan.android.shared.customviews.VenueDetailRow) bindings[22];
        this.venueImage = (android.widget.ImageView) bindings[5];
        this.venueLabel = (android.widget.TextView) bindings[9];
        this.venueMenu = (com.lornevan.android.shared.customviews.VenueDetailRow) bindings[19];
        this.venueWebsite = (com.lornevan.android.shared.customviews.VenueDetailRow) bindings[20];
        // Attaches this binding to the root, then marks everything dirty so a first pass is
        // scheduled.
        setRootTag(root);
        invalidateAll();
    }
}
