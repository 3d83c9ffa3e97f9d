/*
 * Shows a standalone dialog with a title, a message, an optional subtitle and submessage, and an
 * optional image below them. The factories resolve string resources with the given Context and
 * store the text in the arguments. onCreate reads the arguments back and reports the tracking name
 * if one was given. onCreateView fills in the layout and makes the extra views visible only when
 * their data is present.
 */
package com.lornevan.android.shared.popupdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.AnalyticsUtils;

public class MessageDialogFragment extends DialogFragment {
    private String message;
    private String title;

    private int drawableResId;

    private String subtitle;
    private String submessage;

    public static MessageDialogFragment newInstance(Context context, int titleRes, int messageRes) {
        return createDialog(context, titleRes, messageRes, null, 0);
    }

    /**
     * Uses fixed title and message strings and a fixed bottom image, and adds a tracking name.
     */
    public static MessageDialogFragment newInstance(Context context, String trackingName) {
        return createDialog(context, R.string.account_create_header_link_dialog_title,
                R.string.payment_dialog_text, trackingName, R.drawable.powered_by_stripe);
    }

    private static MessageDialogFragment createDialog(Context context, int titleRes, int messageRes, String trackingName, int drawable) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", context.getString(titleRes));
        args.putString("message", context.getString(messageRes));
        // A null tracking name and a zero drawable are left out, so onCreate skips tracking and
        // leaves drawableResId at 0, which skips the image setup in onCreateView.
        if (trackingName != null) args.putString("trackingName", trackingName);
        if (drawable != 0) args.putInt("drawable", drawable);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BidDialog);
        setCancelable(true);
        if (getArguments() != null) {
            Bundle args = getArguments();
            title = args.getString("title");
            message = args.getString("message");
            // Because this runs in onCreate, a fragment that is recreated from its arguments
            // reports the screen again.
            if (args.containsKey("trackingName")) AnalyticsUtils.trackScreen(args.getString("trackingName"));
            // Neither factory adds subtitle keys; callers must put subtitle and submessage into
            // the arguments themselves, and submessage is read only when subtitle is present.
            if (args.containsKey("subtitle")) {
                subtitle = args.getString("subtitle");
                submessage = args.getString("submessage");
            }

            if (args.containsKey("drawable")) drawableResId = args.getInt("drawable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_dialog, container, false);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(message);

        // An empty title leaves the layout's title view as it was inflated.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
            TextView submessageView = (TextView) view.findViewById(R.id.submessage);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);

            submessageView.setVisibility(View.VISIBLE);
            submessageView.setText(submessage);
        }

        if (drawableResId != 0) {
            ImageView image = (ImageView) view.findViewById(R.id.bottom_image);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(drawableResId);
        }

        return view;
    }

    /**
     * Cancelling, for example with the back button, dismisses the fragment.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }
}
