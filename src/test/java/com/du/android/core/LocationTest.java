package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import places.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("du.places.url", PlacesServer.start());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void dump(String what, ListAdapter a) {
        System.out.println(what + " count=" + a.getCount());
        for (int i = 0; i < a.getCount(); i++) System.out.println("  " + a.getItem(i));
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context ctx = RuntimeEnvironment.getApplication();
        Task task = new Task("Buy flowers", null, false, new TaskList("@default"));
        new TaskManager(ctx).saveTasks(task);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(ctx, TaskDetailActivity.class).putExtra("com.du.task.parcel", task)).setup().get();
        detail.findDetailFragment().getView().findViewById(R.id.locatationReminderBtn).performClick();
        Intent loc = shadowOf(detail).getNextStartedActivity();
        System.out.println("started " + loc);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, loc).setup().get();
        LocationFragment f = (LocationFragment) activity.getFragmentManager().findFragmentByTag("com.du.locationFragmentRef");
        System.out.println("asDialog=" + f.asDialog() + " map=" + f.mMapFragment + " task=" + f.getTask().getText());
        AutoCompleteTextView box = f.searchBox;
        box.requestFocus();
        box.setText("Berl");
        await(() -> box.getAdapter().getCount() > 0);
        dump("Berl", box.getAdapter());
        System.out.println("popup " + box.isPopupShowing());
        box.setListSelection(0);
        box.performCompletion();
        await(() -> f.getTask().getAddress() != null);
        System.out.println("after pick: " + f.getTask().getAddressString() + " " + f.getTask().getGeoPoint() + " r=" + f.getTask().getLocationRadius());
        System.out.println("markers " + f.mMapFragment.getMap().getMarkers().size() + " camera " + f.mMapFragment.getMap().b());
        f.mMapFragment.getMap().performClick(new LatLng(48.86, 2.29));
        System.out.println("after click: " + f.getTask().getAddressString());
        await(() -> !"Dropped pin".equals(f.getTask().getAddressString()));
        System.out.println("after relabel: " + f.getTask().getAddressString() + " " + f.getTask().getGeoPoint());
        box.setText("Louvre");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> activity.getFragmentManager().findFragmentByTag("SearchResults") != null);
        System.out.println("results dialog " + activity.getFragmentManager().findFragmentByTag("SearchResults"));
        activity.onBackPressed();
        System.out.println("finishing " + activity.isFinishing());
        System.out.println("back: " + shadowOf(activity).getNextStartedActivity());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }
}
