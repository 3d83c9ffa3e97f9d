/*
 * Cancel/go dialog that adds an optional title, a second message, custom button labels, a
 * go-button background and a tappable contact line to the base two-button dialog. Static builders
 * put the strings into an arguments Bundle, and readArguments reads them back during onCreate.
 * onCreateView fills in or hides each view after the base class has inflated the layout and wired
 * the buttons. Button clicks and dialog cancellation both end in the overridable hooks onGoClicked
 * and onCancelClicked, which dismiss by default.
 */
package com.lornevan.android.shared.popupdialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevan.android.R;
import com.lornevan.android.shared.utils.DebouncedClickListener;

public class CancelGoDialogFragment extends BaseCancelGoDialogFragment {
    /**
     * Set by the caller before the view is created; when it is non-empty, the questions and
     * contact views are shown, and its format decides whether a tap sends an email or dials.
     */
    public String contactInfo;

    /**
     * Zero means no custom background; otherwise it holds an id that was passed to
     * setBackgroundRes before goButton existed.
     */
    private int backgroundResId;

    private String title;
    private TextView titleView;

    private String message2;
    private TextView message2View;

    private String goCancel;
    private String goText;

    /**
     * Empty or null values are left out of the Bundle, so readArguments falls back to the cancel
     * and ok strings for the labels, and the title view is hidden.
     */
    public static Bundle buildArguments(String title, String message, String goCancel, String goText) {
        final Bundle args = createArguments(message);
        putIfNotEmpty(args, "title", title);
        putIfNotEmpty(args, "goCancel", goCancel);
        putIfNotEmpty(args, "goText", goText);

        return args;
    }

    public static Bundle buildArgumentsWithMessage2(String title, String message, String message2,
            String goCancel, String goText) {
        final Bundle args = buildArguments(title, message, goCancel, goText);
        putIfNotEmpty(args, "message2", message2);

        return args;
    }

    private static void putIfNotEmpty(Bundle bundle, String key, String value) {
        if (!TextUtils.isEmpty(value))
            bundle.putString(key, value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.title);
        message2View = (TextView) view.findViewById(R.id.message2);

        setTitle(title);
        setMessage2(message2);
        setOptionalText((TextView) cancelButton, goCancel);
        setOptionalText((TextView) goButton, goText);

        if (backgroundResId != 0) {
            setBackgroundRes(backgroundResId);
        }

        if (!TextUtils.isEmpty(contactInfo)) {
            view.findViewById(R.id.questions).setVisibility(View.VISIBLE);
            final TextView contact = (TextView) view.findViewById(R.id.contact_info);
            contact.setVisibility(View.VISIBLE);
            contact.setText("Contact the restaurant at "+contactInfo);

            // Text matching the email pattern opens a send intent addressed to it; anything else
            // is treated as a phone number and passed to the dialer as a tel: URI.
            if (Patterns.EMAIL_ADDRESS.matcher(contactInfo).matches()) {
                contact.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public final void onDebouncedClick(View v) {
                        Intent Email = new Intent(android.content.Intent.ACTION_SEND);
                        Email.setType("message/rfc822");
                        Email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactInfo});

                        startActivity(Email);
                    }
                });
            }
            else {
                contact.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public final void onDebouncedClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+contactInfo));
                        startActivity(intent);
                    }
                });
            }
        }

        return view;
    }

    public final void setTitle(String title) { setTextOrHide(titleView, title); }

    public final void setMessage2(String message2) { setTextOrHide(message2View, message2); }

    /**
     * Before onCreateView has run, the id is stored for onCreateView to apply; after that, it is
     * set on the button immediately.
     */
    public final void setBackgroundRes(int backgroundResId) {
        if (goButton == null) {
            this.backgroundResId = backgroundResId;
        } else {
            goButton.setBackgroundResource(backgroundResId);
        }
    }

    private static void setTextOrHide(TextView view, String text) {
        if (view != null) {
            if (!TextUtils.isEmpty(text))
                view.setText(text);
            else
                view.setVisibility(View.GONE);
        }
    }

    private static void setOptionalText(TextView view, String text) {
        if (view != null) {
            if (TextUtils.isEmpty(text))
                view.setVisibility(View.GONE);
            else
                view.setText(text);
        }
    }

    @Override
    protected final void readArguments(Bundle bundle) {
        // Runs first, so the base class reads the message before the extra keys are read.
        super.readArguments(bundle);

        // With no arguments nothing is read, so both labels stay null and setOptionalText hides
        // both buttons.
        if (bundle != null) {
            message2 = getStringOrNull(bundle, "message2");
            title = getStringOrNull(bundle, "title");

            goCancel = getStringOrDefault(bundle, "goCancel", R.string.cancel);
            goText = getStringOrDefault(bundle, "goText", R.string.ok);
        }
    }

    private static String getStringOrNull(Bundle bundle, String key) {
        if (bundle.containsKey(key))
            return bundle.getString(key);

        return null;
    }

    /**
     * A key that is present with a null value returns null, not the default.
     */
    private String getStringOrDefault(Bundle bundle, String key, int defaultId) {
        if (bundle.containsKey(key))
            return bundle.getString(key);

        return getString(defaultId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_fragment_cancel_go_style1;
    }

    @Override
    protected final ButtonHandler createButtonHandler() {
        // Both buttons go to overridable hooks, so subclasses can change the behavior without
        // replacing the handler.
        return new ButtonHandler() {
            @Override
            public final void onGo() {
                onGoClicked();
            }

            @Override
            public final void onCancel() {
                onCancelClicked();
            }
        };
    }

    protected void onGoClicked() { dismiss(); }

    protected void onCancelClicked() { dismiss(); }

    /**
     * Cancelling the dialog itself, as with the back button, goes through the same hook as the
     * cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onCancelClicked();
    }
}
