/*
 * Holds direct references to the views of the request-confirmation layout and keeps two nested
 * bindings, the header and the request-details cell, in step with it. The static bind factory
 * checks the root's layout tag. The private constructor then has mapBindings fill a 24-slot array
 * from the view tree, using INCLUDES for the two included layouts and VIEW_IDS for views found by
 * resource id, and casts each slot into a field. All state is one dirty-bit word: invalidation
 * sets a bit and schedules a rebind, and executeBindings clears it and then flushes both nested
 * bindings.
 */
package com.lornevan.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.NestedScrollView;
import com.lornevan.android.shared.customviews.TextInputLayout;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;

public final class ActivityConfirmRequestBinding extends ViewDataBinding {
    /**
     * Sized to the 24 binding slots that mapBindings fills; each include entry maps a container
     * slot to the slot that receives the nested binding.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(24);
    private static final SparseIntArray VIEW_IDS;

    public final AppBarLayout appBar;
    public final TextView cancellationPolicy;
    public final TextView cancellationPolicyAgreeText;
    public final FrameLayout cancellationPolicyBarLayout;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final View dummyView;
    public final ToolbarHeaderView floatHeaderView;
    public final ProgressWheel progressWheel;
    public final TextView requestDetailsHeader;
    public final CellRequestDetailsBinding requestDetailsCell;
    public final TextInputLayout requestNoteInput;

    public final NestedScrollView scrollView;

    public final Button sendReservationRequestButton;
    public final TextView specialRequestInfo;
    public final Toolbar toolbar;
    public final ImageView venueImage;
    public final TextView viewPolicy;

    private final LinearLayout requestContainer;
    public final LinearLayout contentLayout;

    private final FrameLayout rootFrame;

    public final IncludeHeaderViewBinding headerView;

    public final TextView headerViewSubTitle;

    public final TextView headerViewTitle;

    public final TextView ifEverythingOk;
    /**
     * Bits: 0x1 means the header changed, 0x2 the cell changed, and 0x4 a full invalidation. The
     * word starts with every bit set and is read or written only under the instance lock.
     */
    private long mDirtyFlags = -1L;

    static {
        // Inside slot 2 (the request container) the cell_request_details include becomes slot 5;
        // inside slot 1 (the toolbar) the header include becomes slot 4, matching the casts in the
        // constructor.
        INCLUDES.setIncludes(2, new String[]{"cell_request_details"}, new int[]{5}, new int[]{R.layout.cell_request_details});
        INCLUDES.setIncludes(1, new String[]{"include_header_view"}, new int[]{4}, new int[]{R.layout.include_header_view});
        // Views that carry only a resource id land in slots 6 to 23; slots 0 to 5 are reached
        // through layout tags or includes, so together they cover all 24.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.appbar, 6);
        VIEW_IDS.put(R.id.collapsing_toolbar, 7);
        VIEW_IDS.put(R.id.venue_image, 8);
        VIEW_IDS.put(R.id.scrollView, 9);
        VIEW_IDS.put(R.id.cancellation_policy_bar_layout, 10);
        VIEW_IDS.put(R.id.view_policy, 11);
        VIEW_IDS.put(R.id.if_everything_ok, 12);
        VIEW_IDS.put(R.id.request_details_header, 13);
        VIEW_IDS.put(R.id.cancellation_policy, 14);
        VIEW_IDS.put(R.id.cancellation_policy_agree_text, 15);
        VIEW_IDS.put(R.id.special_request_info, 16);
        VIEW_IDS.put(R.id.request_note_input, 17);
        VIEW_IDS.put(R.id.float_header_view, 18);
        VIEW_IDS.put(R.id.header_view_title, 19);
        VIEW_IDS.put(R.id.header_view_sub_title, 20);
        VIEW_IDS.put(R.id.send_reservation_request_button, 21);
        VIEW_IDS.put(R.id.dummy_view, 22);
        VIEW_IDS.put(R.id.progress_wheel, 23);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
                // Replaces rather than ORs the flags, leaving only the full-invalidation bit, then
                // invalidates both children so the next pass flushes all three.
                mDirtyFlags = 0x4L;
        }
        headerView.invalidateAll();
        requestDetailsCell.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Own bits are checked first, so a dirty parent answers true without asking the
            // children; with flags at 0 and a dirty header, the next check still yields true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerView.hasPendingBindings()) {
            return true;
        }
        if (requestDetailsCell.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variable id is recognised, so every call returns false and nothing is stored.
        boolean variableSet = false;

        return variableSet;
    }

    // Local field 0 is the included header, 1 the included request details cell
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any other local id returns false, so the base class schedules no rebind for it.
        switch (localFieldId) {
            case 0 :
                return onHeaderChanged(fieldId);
            case 1 :
                return onCellChanged(fieldId);
        }
        return false;
    }
    private boolean onHeaderChanged(int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets the header bit; returning true makes the base class request a
            // rebind, and any other id changes nothing.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onCellChanged(int fieldId) {
        switch (fieldId) {
            // Mirrors the header path but sets 0x2, so both children can be dirty at once, giving
            // flags 0x3.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // Flags are cleared before the children run, so a change that arrives while they
            // execute sets a fresh bit.
            mDirtyFlags = 0;
        }

        headerView.executePendingBindings();
        requestDetailsCell.executePendingBindings();
    }

    public static ActivityConfirmRequestBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; passing the root of any other layout throws, with
        // the actual tag in the message, before any cast is attempted.
        if (!"layout/activity_confirm_request_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityConfirmRequestBinding(bindingComponent, view);
    }

    private ActivityConfirmRequestBinding(DataBindingComponent bindingComponent, View root) {
        // 2 is the number of local observable slots, matching the two cases handled in
        // onFieldChange.
        super(bindingComponent, root, 2);
        // Returns one object per slot: plain views for tagged or id-matched views, and
        // already-built nested bindings for slots 4 and 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, INCLUDES, VIEW_IDS);
        this.appBar = (android.support.design.widget.AppBarLayout) bindings[6];
        this.cancellationPolicy = (android.widget.TextView) bindings[14];
        this.cancellationPolicyAgreeText = (android.widget.TextView) bindings[15];
        this.cancellationPolicyBarLayout = (android.widget.FrameLayout) bindings[10];
        this.contentLayout = (android.widget.LinearLayout) bindings[3];
        // Views found through a layout tag have that tag cleared after lookup; views found by id
        // keep theirs.
        this.contentLayout.setTag(null);
        this.collapsingToolbar = (android.support.design.widget.CollapsingToolbarLayout) bindings[7];
        this.dummyView = (android.view.View) bindings[22];
        this.floatHeaderView = (com.lornevan.android.shared.customviews.ToolbarHeaderView) bindings[18];
        this.headerView = (com.lornevan.android.databinding.IncludeHeaderViewBinding) bindings[4];

        this.headerViewSubTitle = (android.widget.TextView) bindings[20];
        this.headerViewTitle = (android.widget.TextView) bindings[19];
        this.ifEverythingOk = (android.widget.TextView) bindings[12];
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.requestContainer = (android.widget.LinearLayout) bindings[2];
        this.requestContainer.setTag(null);

        this.progressWheel = (com.pnikosis.materialishprogress.ProgressWheel) bindings[23];
        this.requestDetailsHeader = (android.widget.TextView) bindings[13];
        this.requestDetailsCell = (com.lornevan.android.databinding.CellRequestDetailsBinding) bindings[5];
        this.requestNoteInput = (com.lornevan.android.shared.customviews.TextInputLayout) bindings[17];
        this.scrollView = (com.lornevan.android.shared.customviews.NestedScrollView) bindings[9];
        this.sendReservationRequestButton = (android.widget.Button) bindings[21];
        this.specialRequestInfo = (android.widget.TextView) bindings[16];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.toolbar.setTag(null);
        this.venueImage = (android.widget.ImageView) bindings[8];
        this.viewPolicy = (android.widget.TextView) bindings[11];
        // Stores this binding on the root so it can be looked up from the view, then marks
        // everything dirty so a first binding pass is scheduled.
        setRootTag(root);
        invalidateAll();
    }
}
