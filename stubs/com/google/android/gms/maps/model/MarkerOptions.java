// Stand-in for Play Services maps' MarkerOptions (a = position/title/icon, b = snippet); nothing is drawn here.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public MarkerOptions a(LatLng position) {
        return this;
    }

    public MarkerOptions a(String title) {
        return this;
    }

    public MarkerOptions b(String snippet) {
        return this;
    }

    public MarkerOptions a(BitmapDescriptor icon) {
        return this;
    }
}
