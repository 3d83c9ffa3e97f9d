/*
 * Gives typed access to the header text and the two option rows of the contact-and-reserve bottom
 * sheet. The constructor maps four slots: slot 0 is the tagged root and slots 1 to 3 are found by
 * resource id. No variables, includes or observed fields exist, so a single dirty bit only tracks
 * whether a rebind is pending, and executeBindings just clears it.
 */
package com.lornevan.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.android.R;

public final class BottomSheetContactReserveBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES  = null;
    private static final SparseIntArray VIEW_IDS;

    public final LinearLayout emailLayout;
    public final LinearLayout faqLayout;
    private final LinearLayout rootLayout;


    public final TextView splitHeader;
    private long mDirtyFlags = -1L;

    static {
        VIEW_IDS = new SparseIntArray();
        // Slot numbers here match the array indexes cast in the constructor; the faq id lands in
        // slot 3, which becomes faqLayout.
        VIEW_IDS.put(R.id.split_header, 1);
        VIEW_IDS.put(R.id.email_layout, 2);
        VIEW_IDS.put(R.id.faq, 3);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
                // Sets one bit rather than OR-ing, so any earlier state collapses into a single
                // pending pass.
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

    public static BottomSheetContactReserveBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws when the root was inflated from a different layout, reporting the tag it found.
        if (!"layout/bottom_sheet_contact_reserve_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BottomSheetContactReserveBinding(bindingComponent, view);
    }

    private BottomSheetContactReserveBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observable local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES, VIEW_IDS);
        this.emailLayout = (LinearLayout) bindings[2];
        this.faqLayout = (android.widget.LinearLayout) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find the root.
        this.rootLayout.setTag(null);

        this.splitHeader = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }
}
