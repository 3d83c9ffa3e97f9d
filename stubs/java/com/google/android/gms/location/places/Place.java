// Stand-in for Google Play services' Place (no Play services under Robolectric).
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.maps.model.LatLng;

public interface Place extends Freezable<Place> {
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
