// Stand-in for Google Play services' ResultCallback (no Play services under Robolectric).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
