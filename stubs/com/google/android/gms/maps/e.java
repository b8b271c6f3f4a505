// Stand-in for Play Services maps' GoogleMap.OnMapClickListener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface e {
    void onMapClick(LatLng point);
}
