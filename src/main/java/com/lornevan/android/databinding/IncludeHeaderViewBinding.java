/*
 * Binds the reusable header layout: a toolbar header view as root holding a title and a subtitle
 * text. The constructor maps three slots, the tagged root at 0 and the two texts found by id at 1
 * and 2. It takes no variables and observes nothing, so its dirty bit only records a pending pass.
 * Other bindings that include this layout invalidate and flush it alongside themselves.
 */
package com.lornevan.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.customviews.ToolbarHeaderView;

public final class IncludeHeaderViewBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEW_IDS;

    public final ToolbarHeaderView headerView;

    public final TextView subTitleText;
    public final TextView titleText;
    private long mDirtyFlags = -1L;

    static {
        VIEW_IDS = new SparseIntArray();
        // Title goes to slot 1 and subtitle to slot 2, matching the constructor's casts.
        VIEW_IDS.put(R.id.header_view_title, 1);
        VIEW_IDS.put(R.id.header_view_sub_title, 2);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
                // Sets the single bit that hasPendingBindings reports and executeBindings clears.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;

        return variableSet;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    public static IncludeHeaderViewBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; anything else throws with the tag found.
        if (!"layout/include_header_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncludeHeaderViewBinding(bindingComponent, view);
    }

    private IncludeHeaderViewBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observable local fields, so onFieldChange never reports a change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, INCLUDES, VIEW_IDS);
        this.headerView = (ToolbarHeaderView) bindings[0];
        // The root was found through its layout tag, which is cleared once read.
        this.headerView.setTag(null);

        this.subTitleText = (TextView) bindings[2];
        this.titleText = (TextView) bindings[1];
        // Links the binding to its root and schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }
}
