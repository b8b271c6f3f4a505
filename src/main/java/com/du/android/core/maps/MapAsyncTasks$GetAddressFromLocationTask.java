package com.du.android.core.maps;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.util.Pair;

import com.du.android.core.util.AsyncTaskCallback;
import com.du.android.core.util.BaseAsyncTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocodes params[0] only. A non-null first is searched as a place name, and otherwise second is
 * looked up by coordinates.
 */
public class MapAsyncTasks$GetAddressFromLocationTask
        extends BaseAsyncTask<Pair<String, LatLng>, Void, List<Address>> {
    final MapAsyncTasks owner;

    public MapAsyncTasks$GetAddressFromLocationTask(MapAsyncTasks owner,
                                                    AsyncTaskCallback callback) {
        super(callback);
        this.owner = owner;
    }

    @Override
    protected List<Address> doInBackgroundImpl(Pair<String, LatLng>... params) {
        List<Address> foundList = null;
        try {
            Log.d("MapAsyncTasks", "SearchAddressTask starting: " + params[0].first);
            List<Address> foundGeocode = new ArrayList<>();
            Geocoder g = new Geocoder(owner.context);

            Pair<String, LatLng> pair = params[0];

            // A name search asks for up to 10 matches, while a coordinate lookup asks for just 1.
            if (pair.first != null) {
                Log.d("MapAsyncTasks", "Searching by location name " + pair.first);
                foundGeocode = g.getFromLocationName(pair.first, 10);
            } else {
                foundGeocode = g.getFromLocation(pair.second.a, pair.second.b, 1);
            }

            Log.d("MapAsyncTasks", "Results size from geocoder: " + foundGeocode.size());
            foundList = foundGeocode;

            for (Address address : foundGeocode) {
                Log.d("MapAsyncTasks", "--------------- ADDRESS: " + address.getAddressLine(0));
            }

        } catch (Exception ex) {
            // Any failure returns null rather than an empty list, so callers can tell an error
            // apart from "no matches".
            Log.e("MapAsyncTasks", "Something went wrong: ", ex);
            foundList = null;
        }
        return foundList;
    }

    @Override
    protected void onPostExecuteImpl(List<Address> list) {

    }
}
