package com.du.android.core.maps;

import android.content.Context;
import android.util.Log;

import com.du.android.core.LocationFragment;
import com.du.android.core.LocationFragment$PlaceSearchResult;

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

/**
 * Calls to the Places web APIs. The nested task classes use context and PLACE_DETAILS_URL.
 */
public class MapAsyncTasks {
    static String PLACE_DETAILS_URL =
            "https://maps.googleapis.com/maps/api/place/details/json?sensor=true"
                    + "&key=YOUR_API_KEY";;
    private static String GET_PLACES_URL =
            "https://maps.googleapis.com/maps/api/place/autocomplete/json?types=geocode|establishment"
                    + "&sensor=false&key=YOUR_API_KEY";
    private static final String LOG_TAG = "MapAsyncTasks";

    final Context context;

    public MapAsyncTasks(Context context) {
        this.context = context;
    }

    /**
     * Does a blocking GET and parses the whole body as one JSON object, so it must run off the
     * main thread. Lines are joined without separators, which JSON tolerates. Status codes of 400
     * and up make getInputStream throw. The connection is disconnected in every case.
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

    public ArrayList<LocationFragment$PlaceSearchResult> getPlacesSync(String input,
                                                                       LocationFragment locationFragment) {
        ArrayList<LocationFragment$PlaceSearchResult> resultList = new ArrayList<>();

        try {
            // The input is appended as a query parameter, so spaces or '&' must be encoded or they
            // would split the URL.
            input = URLEncoder.encode(input, "UTF-8");
            JSONObject jsonResult = requestAPI(GET_PLACES_URL + "&input=" + input);

            // A response without "predictions" throws and ends up in the catch below.
            JSONArray predsJsonArray = new JSONArray(jsonResult.getString("predictions"));

            // Extract the descriptions and references of the predictions and add them to the results ArrayList
            for (int i = 0; i < predsJsonArray.length(); i++) {
                JSONObject prediction = (JSONObject) predsJsonArray.get(i);

                LocationFragment$PlaceSearchResult r = new LocationFragment$PlaceSearchResult(locationFragment);
                r.place = prediction.getString("description");
                r.ref = prediction.getString("reference");
                resultList.add(r);
            }
        } catch (Exception ex) {
            // Failures are only logged. The caller gets whatever results were collected before the
            // failure, possibly an empty list, and never null.
            Log.e(LOG_TAG, "GetPlaces : doInBackground", ex);
        }

        return resultList;
    }
}
