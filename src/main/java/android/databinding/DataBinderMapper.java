/*
 * Maps layout resource ids and layout tags to binding classes. getLayoutId turns a root view tag
 * such as "layout/include_header_view_0" into a layout id, and getDataBinder uses that id to
 * choose the binding. Four layouts have a single root and are bound through the View overload,
 * while cell_request_details is bound only through the View[] overload. Unknown ids give null, and
 * unknown or null tags give 0.
 */
package android.databinding;

import android.view.View;

import com.lornevan.android.R;
import com.lornevan.android.databinding.ActivityConfirmRequestBinding;
import com.lornevan.android.databinding.BottomSheetContactReserveBinding;
import com.lornevan.android.databinding.CellRequestDetailsBinding;
import com.lornevan.android.databinding.FragmentYoureConfirmedBinding;
import com.lornevan.android.databinding.IncludeHeaderViewBinding;

/**
 * What the data-binding compiler generates for the app: maps each bound layout to its binding class,
 * for DataBindingUtil (and for the included layouts that a binding maps through it).
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 16;

    private static final String[] BR_NAMES = {"_all"};

    public DataBinderMapper() {
    }

    /**
     * Single-root binding: each known id goes to its binding's static bind together with the
     * component. Any other id returns null, including cell_request_details, which only the array
     * overload handles.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_youre_confirmed) {
            return FragmentYoureConfirmedBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.include_header_view) {
            return IncludeHeaderViewBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_confirm_request) {
            return ActivityConfirmRequestBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.bottom_sheet_contact_reserve) {
            return BottomSheetContactReserveBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Multi-root binding: only cell_request_details is matched here, and its binding is built
     * directly from the array of root views. Any other id gives null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (layoutId == R.layout.cell_request_details) {
            return new CellRequestDetailsBinding(bindingComponent, views);
        }
        return null;
    }

    int getLayoutId(String tag) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_youre_confirmed_0":
                return R.layout.fragment_youre_confirmed;
            case "layout/include_header_view_0":
                return R.layout.include_header_view;
            case "layout/activity_confirm_request_0":
                return R.layout.activity_confirm_request;
            case "layout/bottom_sheet_contact_reserve_0":
                return R.layout.bottom_sheet_contact_reserve;
            case "layout/cell_request_details_0":
                return R.layout.cell_request_details;
            // Example: "layout/activity_confirm_request_0" maps to
            // R.layout.activity_confirm_request, but the same name with the suffix "_1" lands here
            // and returns 0.
            default:
                return 0;
        }
    }

    String convertBrIdToString(int id) {
        // The array holds one name, so id 0 gives "_all", and a negative id or any id of 1 or more
        // gives null instead of throwing.
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }
}
