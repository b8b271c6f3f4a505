/*
 * Checks location reminders. Before each test the device's last known GPS location is set; saving
 * a task or forcing a location update must then notify only open tasks whose address lies within
 * their radius. A notification is found by the task's hash code, the id the test looks it up
 * under.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationReminderTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    final Location device = new Location(LocationManager.GPS_PROVIDER);

    @Before
    public void deviceAtBrandenburgGate() {
        device.setLatitude(52.516275);
        device.setLongitude(13.377704);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, device);
    }

    static Task task(String text, double lat, double lng, int radius, boolean done) {
        // Tasks have no due date and belong to the default list; only the address and radius
        // matter here.
        Task task = new Task(text, null, done, new TaskList("@default"));
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, text);
        a.setLatitude(lat);
        a.setLongitude(lng);
        task.setAddress(a);
        task.setLocationRadius(radius);
        return task;
    }

    boolean notified(Task task) {
        // Looks up the notification posted under the task's hash code; null means none was shown
        // for it.
        return shadowOf(nm).getNotification(task.hashCode()) != null;
    }

    @Test
    public void savingALocationTaskNotifiesTasksWithinTheirRadius() {
        // Saved straight to storage, these three set up the cases that must not notify: one too
        // far away, one done, one without an address.
        Task far = task("Berlin Cathedral", 52.519069, 13.401075, 500, false);
        Task done = task("Done at the gate", 52.5163, 13.3777, 500, true);
        Task noAddress = new Task("No place", null, false, new TaskList("@default"));
        StorageFactory.createStorage(ctx).putTasks(far, done, noAddress);
        Task near = task("Pariser Platz", 52.5170, 13.3790, 500, false);
        // Saving through TaskManager runs the location check, and only near, within its 500
        // radius, is notified.
        new TaskManager(ctx).saveTasks(near);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified(near));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void radiusEdge() {
        // The target shares the device's longitude, lying due north, and the radius is then set
        // from the computed distance.
        Task task = task("Edge", 52.5200, 13.3777, 0, false);
        float[] d = new float[1];
        Location.distanceBetween(device.getLatitude(), device.getLongitude(), 52.5200, 13.3777, d);
        // With the radius floored below the computed distance, the forced update must not notify.
        task.setLocationRadius((int) Math.floor(d[0]));
        StorageFactory.createStorage(ctx).putTasks(task);
        LocationLibrary.forceLocationUpdate(ctx);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notified(task));
        // Rounded up, the radius reaches the distance and the same update notifies.
        task.setLocationRadius((int) Math.ceil(d[0]));
        StorageFactory.createStorage(ctx).putTasks(task);
        LocationLibrary.forceLocationUpdate(ctx);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified(task));
    }
}
