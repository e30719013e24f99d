// Stand-in for the maps library: the map is a renderer and a Play services service, not had here; see README.
package com.google.android.gms.maps;

/** Options of a map; the plain list that stands in for the map draws no layers. */
public class GoogleMapOptions {
    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        return this;
    }
}
