// Stand-in for Play Services maps' CameraPosition (a = target, b = zoom).
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        a = target;
        b = zoom;
    }
}
