/*
 * Answers Robolectric's Geocoder calls from the fixed PlacesServer.PLACES list. A name lookup
 * keeps, in list order, each place whose description contains the query ignoring case, up to
 * maxResults. A coordinate lookup returns the one place nearest the point. Both build their
 * Address objects through the same helper.
 */
package com.du.android.core.maps;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import places.PlacesServer;
import places.PlacesServer.Place;

/** Stand-in for the device's Geocoder: answers by name and by coordinates (nearest place) from PlacesServer.PLACES. */
@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Place p : PlacesServer.PLACES) {
            // Both strings are lower-cased with Locale.ROOT, so a match does not depend on the
            // device language; once maxResults entries are found, later matches are skipped.
            if (found.size() < maxResults && p.description.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(address(p));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Place nearest = null;
        float best = Float.MAX_VALUE;
        float[] d = new float[1];
        for (Place p : PlacesServer.PLACES) {
            Location.distanceBetween(latitude, longitude, p.lat, p.lng, d);
            // Strict less-than keeps the earlier place when two lie at the same distance.
            if (d[0] < best) {
                best = d[0];
                nearest = p;
            }
        }
        List<Address> found = new ArrayList<>();
        // maxResults is not consulted here: the list always holds exactly one address.
        found.add(address(nearest));
        return found;
    }

    private static Address address(Place p) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, p.description);
        a.setLatitude(p.lat);
        a.setLongitude(p.lng);
        return a;
    }
}
