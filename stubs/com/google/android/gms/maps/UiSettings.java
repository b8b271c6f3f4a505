// Stand-in for Play Services maps' UiSettings (a = zoom controls, b = my-location button).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls;
    private boolean myLocationButton;

    public void a(boolean enabled) {
        zoomControls = enabled;
    }

    public void b(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }
}
