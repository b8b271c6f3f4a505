package com.du.android.core.maps;

import android.location.Address;
import android.util.Log;
import android.util.Pair;

import com.du.android.core.util.AsyncTaskCallback;
import com.du.android.core.util.BaseAsyncTask;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Fetches coordinates for the place reference in params[0].second. The resulting Address takes its
 * name from params[0].first, not from the response.
 */
public class MapAsyncTasks$GetPlaceDetails extends BaseAsyncTask<Pair<String, String>, Void, Address> {
    final MapAsyncTasks owner;

    public MapAsyncTasks$GetPlaceDetails(MapAsyncTasks owner,
                                         AsyncTaskCallback callback) {
        super(callback);
        this.owner = owner;
    }

    @Override
    protected Address doInBackgroundImpl(Pair<String, String>... params) {
        Address foundAddress;

        try {
            Log.i("MapAsyncTasks", "Getting details for ref: " + params[0].second);
            JSONObject jsonResult = MapAsyncTasks.requestAPI(
                    MapAsyncTasks.PLACE_DETAILS_URL + "&reference=" + params[0].second);

            // The response must contain result.geometry.location with numeric lat and lng. Any
            // missing part throws, and the task returns null.
            jsonResult = jsonResult.getJSONObject("result");

            String name = params[0].first;
            JSONObject geometry = jsonResult.getJSONObject("geometry");

            JSONObject locationObj = geometry.getJSONObject("location");

            double lat = locationObj.getDouble("lat");
            double lng = locationObj.getDouble("lng");

            // Only address line 0 and the coordinates are set, using the device's default locale.
            Address addr = new Address(Locale.getDefault());
            addr.setAddressLine(0, name);
            addr.setLongitude(lng);
            addr.setLatitude(lat);

            Log.i("MapAsyncTasks", "Got Address from Place details API: " + addr.toString());

            foundAddress = addr;
        } catch (Exception e) {
            Log.e("MapAsyncTasks", "GetPlaceDetails : doInBackground", e);
            foundAddress = null;
        }
        return foundAddress;
    }

    @Override
    protected void onPostExecuteImpl(Address address) {

    }
}
