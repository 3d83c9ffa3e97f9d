// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served): a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit<Result> {
    Context context;

    /** Called once by Fabric.with with the application context. */
    protected void onStart(Context context) {
        this.context = context;
    }
}
