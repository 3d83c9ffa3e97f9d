/*
 * Base for title-and-message dialogs: onCreate sets the no-title style and makes the dialog
 * cancelable. onCreateView inflates the layout from getLayoutResId, hides the title view when
 * getTitle is empty, and fills the message view from getFormattedMessage or, when that is null,
 * from getMessage.
 */
package com.lornevan.android.shared.popupdialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevan.android.R;

public abstract class BaseDialogFragment extends DialogFragment {
    public TextView messageView;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BidDialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        /** Set up views **/
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.message);
        // Populate any data
        if (TextUtils.isEmpty(getTitle()))
            titleView.setVisibility(View.GONE);
        else
            titleView.setText(getTitle());

        // A non-null Spanned from a subclass takes precedence over the plain string; the default
        // getFormattedMessage returns null, so getMessage is used.
        messageView.setText(getFormattedMessage() != null ? getFormattedMessage() : getMessage());
        return view;
    }

    public Spanned getFormattedMessage() { return null; }

    protected int getLayoutResId() { return R.layout.fragment_basedialog; }

    public abstract String getTitle();

    public abstract String getMessage();
}
