// Stand-in for Play Services maps' GoogleMap: records markers, camera and click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.d;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<d> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private e clickListener;

    /** getCameraPosition() */
    public CameraPosition b() {
        return camera;
    }

    /** moveCamera(CameraUpdate) */
    public void a(CameraUpdate update) {
        camera = update.position;
    }

    /** clear() */
    public void c() {
        markers.clear();
    }

    /** addMarker(MarkerOptions) */
    public d a(MarkerOptions options) {
        d marker = new d(markers);
        markers.add(marker);
        return marker;
    }

    /** setMyLocationEnabled(boolean): no device location layer here. */
    public void a(boolean enabled) {
    }

    /** getUiSettings() */
    public UiSettings d() {
        return uiSettings;
    }

    /** setOnMapClickListener(OnMapClickListener) */
    public void a(e listener) {
        clickListener = listener;
    }

    public List<d> getMarkers() {
        return markers;
    }

    /** Plays a tap on the map at the given point. */
    public void performClick(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }
}
