/*
 * Compares the location carried in the intent with the address of each active location task. It
 * sends a notification for every task whose straight-line distance is within that task's radius.
 */
package com.du.android.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.du.android.core.Notificator;
import com.du.android.core.model.Task;
import com.du.android.core.storage.StorageFactory;
import com.google.android.gms.maps.model.LatLng;

/**
 * Hears the location library's updates and notifies each active task whose address lies within
 * its radius of the new location.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra("location");
        // One-element buffer reused for every task; distanceBetween writes the distance in metres
        // into index 0.
        float[] distance = new float[1];
        for (Task task : StorageFactory.createStorage(context).getActiveLocationTasks(null)) {
            LatLng point = task.getGeoPoint();
            // A task whose address lacks latitude or longitude gives a null point and is skipped.
            if (point != null) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), point.a, point.b, distance);
                // Inclusive bound in metres: at 120 m away, a radius of 150 notifies and a radius
                // of 100 does not.
                if (distance[0] <= task.getLocationRadius()) {
                    Notificator.sendNotification(context, task, true);
                }
            }
        }
    }

}
