/*
 * Looks up places and addresses by three routes. getPlacesSync queries the Places autocomplete
 * endpoint. GetPlaceDetails turns a prediction reference into coordinates.
 * GetAddressFromLocationTask uses the platform Geocoder, either forward or reverse. Both web calls
 * go through requestAPI, and the inner task classes take their Context from the enclosing
 * instance. Failures are logged and give an empty or partial list, or null.
 */
package com.du.android.core.maps;

import android.content.Context;
import android.util.Log;

import com.du.android.core.LocationFragment;
import android.location.Address;
import android.location.Geocoder;
import android.util.Pair;
import com.du.android.core.util.AsyncTaskCallback;
import com.du.android.core.util.BaseAsyncTask;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import java.util.Locale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAsyncTasks {
    /** Base of the Places web API; the system property du.places.url points it elsewhere. */
    static final String PLACES_API = System.getProperty("du.places.url",
            "https://maps.googleapis.com/maps/api/place");
    /**
     * The details request appends "&reference=" with the prediction reference obtained from the
     * autocomplete results.
     */
    static String PLACE_DETAILS_URL =
            PLACES_API + "/details/json?sensor=true"
                    + "&key=YOUR_API_KEY";;
    private static String GET_PLACES_URL =
            PLACES_API + "/autocomplete/json?types=geocode|establishment"
                    + "&sensor=false&key=YOUR_API_KEY";
    private static final String LOG_TAG = "MapAsyncTasks";

    final Context context;

    public MapAsyncTasks(Context context) {
        this.context = context;
    }

    /**
     * Reads the whole response body line by line and joins the lines without separators, which is
     * harmless for JSON, before parsing it; the connection is disconnected in finally even when
     * reading or parsing throws.
     */
    static JSONObject requestAPI(String api) throws IOException, JSONException {
        HttpURLConnection connection = null;
        try  {
            URL url = new URL(api);
            connection = (HttpURLConnection) url.openConnection();
            BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuffer retVal = new StringBuffer();

            String line;
            while ((line = response.readLine()) != null) {
                retVal.append(line);
            }

            JSONObject jsonObject = new JSONObject(retVal.toString());
            return jsonObject;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public ArrayList<LocationFragment.PlaceSearchResult> getPlacesSync(String input,
                                                                       LocationFragment locationFragment) {
        ArrayList<LocationFragment.PlaceSearchResult> resultList = new ArrayList<>();

        try {
            // The input is URL-encoded so spaces and symbols survive the query string, e.g. "New
            // York" becomes "New+York".
            input = URLEncoder.encode(input, "UTF-8");
            JSONObject jsonResult = requestAPI(GET_PLACES_URL + "&input=" + input);

            JSONArray predsJsonArray = new JSONArray(jsonResult.getString("predictions"));

            // Extract the descriptions and references of the predictions and add them to the results ArrayList
            for (int i = 0; i < predsJsonArray.length(); i++) {
                JSONObject prediction = (JSONObject) predsJsonArray.get(i);

                // PlaceSearchResult is an inner class of LocationFragment, so a fragment instance
                // is needed to create each result.
                LocationFragment.PlaceSearchResult r = locationFragment.new PlaceSearchResult();
                r.place = prediction.getString("description");
                r.ref = prediction.getString("reference");
                resultList.add(r);
            }
        } catch (Exception ex) {
            // Any failure returns the results collected so far, which may be an empty list.
            Log.e(LOG_TAG, "GetPlaces : doInBackground", ex);
        }

        return resultList;
    }

    public class GetAddressFromLocationTask
            extends BaseAsyncTask<Pair<String, LatLng>, Void, List<Address>> {
        final MapAsyncTasks owner = MapAsyncTasks.this;

        public GetAddressFromLocationTask(AsyncTaskCallback callback) {
            super(callback);
        }

        @Override
        protected List<Address> doInBackgroundImpl(Pair<String, LatLng>... params) {
            List<Address> foundList = null;
            try {
                Log.d("MapAsyncTasks", "SearchAddressTask starting: " + params[0].first);
                List<Address> foundGeocode = new ArrayList<>();
                Geocoder g = new Geocoder(owner.context);

                Pair<String, LatLng> pair = params[0];

                // A non-null name searches forward for up to 10 matches; otherwise the pair's
                // LatLng is reverse-geocoded through its a and b fields, asking for one result.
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
                Log.e("MapAsyncTasks", "Something went wrong: ", ex);
                // Callers get null on failure, but an empty list when the geocoder simply finds
                // nothing.
                foundList = null;
            }
            return foundList;
        }

        @Override
        protected void onPostExecuteImpl(List<Address> list) {

        }
    }

    public class GetPlaceDetails extends BaseAsyncTask<Pair<String, String>, Void, Address> {
        final MapAsyncTasks owner = MapAsyncTasks.this;

        public GetPlaceDetails(AsyncTaskCallback callback) {
            super(callback);
        }

        @Override
        protected Address doInBackgroundImpl(Pair<String, String>... params) {
            Address foundAddress;

            try {
                // The pair's second value is the prediction reference sent to the API, and its
                // first value is the display name used for the address.
                Log.i("MapAsyncTasks", "Getting details for ref: " + params[0].second);
                JSONObject jsonResult = MapAsyncTasks.requestAPI(
                        MapAsyncTasks.PLACE_DETAILS_URL + "&reference=" + params[0].second);

                jsonResult = jsonResult.getJSONObject("result");

                String name = params[0].first;
                JSONObject geometry = jsonResult.getJSONObject("geometry");

                JSONObject locationObj = geometry.getJSONObject("location");

                double lat = locationObj.getDouble("lat");
                double lng = locationObj.getDouble("lng");

                Address addr = new Address(Locale.getDefault());
                addr.setAddressLine(0, name);
                addr.setLongitude(lng);
                addr.setLatitude(lat);

                Log.i("MapAsyncTasks", "Got Address from Place details API: " + addr.toString());

                foundAddress = addr;
            } catch (Exception e) {
                Log.e("MapAsyncTasks", "GetPlaceDetails : doInBackground", e);
                // Network, HTTP or missing-field errors all end here and yield null.
                foundAddress = null;
            }
            return foundAddress;
        }

        @Override
        protected void onPostExecuteImpl(Address address) {

        }
    }
}
