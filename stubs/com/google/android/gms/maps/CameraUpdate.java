// Stand-in for Google Maps' CameraUpdate (the Maps SDK talks to the Google Play services app,
// absent here): a camera move, worked out from the current camera and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, int width, int height);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
