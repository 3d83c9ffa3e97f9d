// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): keeps the started kits; sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits = new ArrayList<>();

    /** Starts each kit once with the application context. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        for (Kit kit : kits) {
            if (!singleton.kits.contains(kit)) {
                kit.onStart(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                singleton.kits.add(kit);
            }
        }
        return singleton;
    }
}
