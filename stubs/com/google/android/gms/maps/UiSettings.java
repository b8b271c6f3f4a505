// Stand-in for Play Services maps' UiSettings (a = zoom controls, b = my-location button); nothing is drawn here.
package com.google.android.gms.maps;

public class UiSettings {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
