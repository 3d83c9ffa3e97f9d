// Stand-in for Google Play services' Result (no Play services under Robolectric): anything that
// carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
