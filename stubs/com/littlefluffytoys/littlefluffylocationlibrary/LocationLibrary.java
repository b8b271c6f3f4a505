// Stand-in for the LittleFluffy location library: broadcasts the device's last known location.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class LocationLibrary {
    public static final String LOCATION_CHANGED_ACTION_SUFFIX = ".littlefluffylocationlibrary.LOCATION_CHANGED";
    public static final String LOCATION_EXTRA = "location";

    private static boolean debugOutput;
    private static String broadcastPrefix;

    public static void showDebugOutput(boolean show) {
        debugOutput = show;
    }

    /**
     * Ignores the alarm frequency, maximum age and every-update arguments that the library acts
     * on; it only keeps the prefix and sets the run-once preference.
     */
    public static void initialiseLibrary(Context context, long alarmFrequency, int locationMaximumAge,
            boolean broadcastEveryLocationUpdate, String broadcastPrefix) {
        LocationLibrary.broadcastPrefix = broadcastPrefix;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("LFT_SP_KEY_RUN_ONCE", true).apply();
    }

    /**
     * The body is empty here, so no alarm or listener runs, unlike the library, which starts them.
     */
    public static void startAlarmAndListener(Context context) {
    }

    public static void forceLocationUpdate(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                if (debugOutput) {
                    Log.d("LocationLibrary", "Broadcasting " + location);
                }
                Intent intent = new Intent(broadcastPrefix + LOCATION_CHANGED_ACTION_SUFFIX);
                intent.setPackage(context.getPackageName());
                intent.putExtra(LOCATION_EXTRA, location);
                context.sendBroadcast(intent);
                return;
            }
        }
    }
}
