/*
 * Adds a badge flag to BaseFragment: withBadgeArgument writes it into an argument bundle under
 * "isBadged", and onCreate reads it back.
 */
package com.lornevan.android.shared.utils;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class BaseToolbarFragment extends BaseFragment {

    public boolean badged;
    public Toolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments, or without the key, the flag is false.
        badged = arguments != null && arguments.getBoolean("isBadged");
    }

    /**
     * puts the badge flag into the bundle, creating one if needed
     *
     * @return bundle
     */
    public static Bundle withBadgeArgument(final Bundle bundle, final boolean badged) {
        // A null bundle is replaced by a new one, so callers can pass null.
        Bundle b = bundle;
        if (b == null) {
            b = new Bundle();
        }
        b.putBoolean("isBadged", badged);
        return b;
    }

    public void setBadged(final boolean badged) {
        this.badged = badged;
    }
}
