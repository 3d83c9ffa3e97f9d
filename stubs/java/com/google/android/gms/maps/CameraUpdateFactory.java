// Stand-in for Google Play services' CameraUpdateFactory (no Play services under Robolectric). A
// move to bounds centres on them at the largest zoom (map zoom z spans 360 / 2^z degrees) that
// still shows their larger side.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition from(CameraPosition current) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition from(CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * Padding is ignored and the zoom comes from degrees alone, not the view's pixel size as in
     * the real factory; a 0.1-degree span gives floor(log2 3600) = 11.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition from(CameraPosition current) {
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360.0d;
                }
                double span = Math.max(Math.max(latSpan, lngSpan), 1e-6d);
                float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.floor(Math.log(360.0d / span) / Math.log(2.0d))));
                return new CameraPosition(bounds.getCenter(), zoom, 0.0f, 0.0f);
            }
        });
    }

}
