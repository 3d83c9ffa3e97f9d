/*
 * Binds the request-details cell, a layout with several top-level views, by mapping five tagged
 * views into fields. With no includes and no id map, only views carrying layout tags are found. A
 * single dirty bit marks a pending pass; executeBindings only clears it, since the cell takes no
 * variables and observes no fields.
 */
package com.lornevan.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

public final class CellRequestDetailsBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEW_IDS = null;

    public final TextView labelText;
    private final View firstDivider;
    private final View secondDivider;
    public final TextView valueText;
    public final TextView noteText;
    private long mDirtyFlags = -1L;

    // The layout has several root views, so the binding is built from all of them
    public CellRequestDetailsBinding(DataBindingComponent bindingComponent, View[] roots) {
        // roots[0] serves as the base root, but the mapping and root tag below cover every root.
        super(bindingComponent, roots[0], 0);
        // Five slots are filled only from layout tags because INCLUDES and VIEW_IDS are both null;
        // slot 0, the value text, is also one of the roots.
        final Object[] bindings = mapBindings(bindingComponent, roots, 5, INCLUDES, VIEW_IDS);
        this.labelText = (android.widget.TextView) bindings[2];
        // Each tag is cleared after lookup so the views keep no layout marker.
        this.labelText.setTag(null);
        this.firstDivider = (View) bindings[1];
        this.firstDivider.setTag(null);
        this.secondDivider = (View) bindings[3];
        this.secondDivider.setTag(null);
        this.valueText = (android.widget.TextView) bindings[0];
        this.valueText.setTag(null);
        this.noteText = (android.widget.TextView) bindings[4];
        this.noteText.setTag(null);

        // Tags every root with this binding, then schedules the first pass.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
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

}
