// Stand-in for Play Services maps' Marker: a marker on a stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public class d {
    private final List<d> markers;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public d(List<d> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
    }

    /** remove() */
    public void a() {
        markers.remove(this);
    }

    /** showInfoWindow() */
    public void b() {
        infoWindowShown = true;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
