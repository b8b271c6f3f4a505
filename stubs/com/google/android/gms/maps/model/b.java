// Stand-in for Play Services maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public class b {
    public static BitmapDescriptor a(float hue) {
        return new BitmapDescriptor();
    }
}
