/*
 * Extends the base dialog with a fixed layout that holds an optional image and an okay button.
 * After the parent has filled in the title and message, the image shows getImageResId, or is
 * hidden when that returns -1. The button is labeled with the ok string and runs the listener from
 * createOkListener, which dismisses the dialog by default.
 */
package com.lornevan.android.shared.popupdialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.android.R;

public abstract class BaseOkayDialogFragment extends BaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView okay = (TextView) view.findViewById(R.id.okay);

        if (image != null) {
            int resId = getImageResId();
            if (resId != -1)
                image.setImageResource(resId);
            else
                image.setVisibility(View.GONE);
        }

        if (okay != null) {
            okay.setText(R.string.ok);
            okay.setOnClickListener(createOkListener());
        }
        return view;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.dialog_fragment_ok_default;
    }

    protected int getImageResId() { return -1; }

    protected View.OnClickListener createOkListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        };
    }
}
