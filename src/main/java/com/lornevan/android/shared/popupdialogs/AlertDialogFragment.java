/*
 * Shows a dialog with a title and a message: newInstance only packs the two strings into a Bundle,
 * which the caller must attach with setArguments; onCreate copies any keys present into fields,
 * and the inherited onCreateView reads them through getTitle and getMessage, hiding an empty
 * title.
 */
package com.lornevan.android.shared.popupdialogs;

import android.os.Bundle;

public class AlertDialogFragment extends BaseDialogFragment {
    private String title;
    private String message;

    public static Bundle newInstance(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("title", title);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("message"))
                message = bundle.getString("message");
            if (bundle.containsKey("title"))
                title = bundle.getString("title");
        }
    }

    @Override
    public final String getTitle() { return title; }

    @Override
    public final String getMessage() { return message; }
}
