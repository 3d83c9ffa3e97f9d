// Stand-in for Google Play services' LocationServices (no Play services under Robolectric): the
// fused location comes from Android's own LocationManager (which a Robolectric run can set).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedLocation();

    private LocationServices() {
    }
}
