// Stand-in for the maps library: the map is a renderer and a Play services service, not had here; see README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Where a camera move ends. */
public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
