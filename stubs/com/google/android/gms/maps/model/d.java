// Stand-in for Play Services maps' Marker: a marker on a stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public class d {
    private final List<d> markers;

    public d(List<d> markers) {
        this.markers = markers;
    }

    /** remove() */
    public void a() {
        markers.remove(this);
    }

    /** showInfoWindow(): no info window is drawn here. */
    public void b() {
    }
}
