// Stand-in for Play Services maps' BitmapDescriptor: a marker icon; nothing is drawn here.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
