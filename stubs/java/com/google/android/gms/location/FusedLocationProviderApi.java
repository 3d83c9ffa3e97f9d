// Stand-in for Google Play services' FusedLocationProviderApi (no Play services under Robolectric).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** The best last known fix, or null when there is none or location permission is missing. */
    Location getLastLocation(GoogleApiClient client);
}
