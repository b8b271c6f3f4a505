// Stand-in for Play Services maps' CameraPosition.Builder.
package com.google.android.gms.maps.model;

/**
 * A target never set stays null here, whereas Play Services' CameraPosition throws on a null
 * target.
 */
public class c {
    private LatLng target;
    private float zoom;

    public c a(LatLng target) {
        this.target = target;
        return this;
    }

    public c a(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public CameraPosition a() {
        return new CameraPosition(target, zoom);
    }
}
