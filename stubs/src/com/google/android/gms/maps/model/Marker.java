// Stand-in for the maps library: the map is a renderer and a Play services service, not had here; see README.
package com.google.android.gms.maps.model;

/** A marker on the map; its row shows the title over the snippet. */
public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    @Override
    public String toString() {
        return options.title + "\n" + options.snippet;
    }
}
