// Stand-in for Play Services maps' MapFragment: an empty view holding one stand-in map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class f extends Fragment {
    private c map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public c getMap() {
        if (map == null) {
            map = new c();
        }
        return map;
    }
}
