// Stand-in for Google Play services' CameraUpdate (no Play services under Robolectric): a move
// of the camera, worked out from the camera position it starts from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition from(CameraPosition current);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
