// Stand-in for Google Play services' Places (no Play services under Robolectric): place search
// answers from its input through Android's own Geocoder.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");
    public static final GeoDataApi GeoDataApi = new GeocoderGeoDataApi();

    private Places() {
    }
}
