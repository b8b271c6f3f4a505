/*
 * Drives the location picker against a local places server. From a task's detail screen, the
 * location button opens a screen with a map when the shadow returns 0, or a dialog without a map
 * when it returns 1. The tests type into the autocomplete box, wait for asynchronous results by
 * polling, and check the chosen address, coordinates and radius, map clicks, the search dialog and
 * toasts, removal, suggestions drawn from another saved task, and how a suggestion row splits into
 * two lines.
 */
package com.du.android.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.google.android.gms.common.g;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import places.PlacesServer;

// Own sandbox (by its shadow), so MapAsyncTasks loads here after du.places.url is set.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.PlayServices.class)
public class LocationTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Replaces the static a(Context) of g for this test class, returning whatever a test stored in
     * code.
     */
    @Implements(g.class)
    public static class PlayServices {
        /**
         * Set by openDetailAndPressLocation before each screen opens; static because the shadowed
         * method is static.
         */
        static int code;

        @Implementation
        public static int a(Context context) {
            return code;
        }
    }

    @BeforeClass
    public static void places() throws Exception {
        // Starts the places server once for the class and publishes its URL as a system property
        // before any test reads it.
        System.setProperty("du.places.url", PlacesServer.start());
    }

    /**
     * Polls up to 250 times, each time running 20 ms of main-looper time and sleeping 20 ms of
     * real time so background requests can finish; after about five seconds the assertion fails.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
        // One more idle delivers what the finished work posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void typeAndPick(AutoCompleteTextView box, String text, int count, int pick) throws Exception {
        ((ShadowViewRootImpl) Shadow.extract(box.getViewRootImpl())).callWindowFocusChanged(true);
        // The window is given focus and visibility so the suggestion popup can show.
        box.getViewRootImpl().dispatchAppVisibility(true);
        box.setText(text);
        // Waits until the popup is up with exactly count suggestions, then selects row pick and
        // completes as a tap would.
        await(() -> box.isPopupShowing() && box.getAdapter().getCount() == count);
        box.setListSelection(pick);
        box.performCompletion();
    }

    static Address address(String line, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Saves a task (and one with Big Ben for the history), opens it and presses its location button. */
    TaskDetailActivity openDetailAndPressLocation(Task task, int playServices) {
        // The code has to be set before the button press that reads it.
        PlayServices.code = playServices;
        Task other = new Task("Visit Big Ben", null, false, new TaskList("@default"));
        other.setAddress(address("Big Ben, Westminster", 51.5007, -0.1246));
        // Saving the other task puts its address among the suggestions, which the single-letter
        // search later finds.
        new TaskManager(ctx).saveTasks(other, task);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(ctx, TaskDetailActivity.class).putExtra("com.du.task.parcel", task)).setup().get();
        // Pressing the location button starts the location screen or shows the dialog; idling runs
        // what that posts.
        detail.findDetailFragment().getView().findViewById(R.id.locatationReminderBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void locationWithMap() throws Exception {
        Task task = new Task("Buy flowers", null, false, new TaskList("@default"));
        TaskDetailActivity detail = openDetailAndPressLocation(task, 0);
        ActivityController<LocationActivity> controller =
                Robolectric.buildActivity(LocationActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        LocationFragment f = (LocationFragment) controller.get().getFragmentManager().findFragmentByTag("com.du.locationFragmentRef");
        c map = f.mMapFragment.getMap();
        // The map starts with one marker.
        assertEquals(1, map.getMarkers().size());
        // Picking the first of three suggestions fills the task's address asynchronously, with a
        // default radius of 500.
        typeAndPick(f.searchBox, "Berlin", 3, 0);
        await(() -> f.getTask().getAddress() != null);
        assertEquals("Brandenburg Gate, Pariser Platz, Berlin, Germany", f.getTask().getAddressString());
        assertEquals("lat/lng: (52.516275,13.377704)", f.getTask().getGeoPoint().toString());
        assertEquals(500, f.getTask().getLocationRadius());
        assertEquals(f.getTask().getGeoPoint().toString(), map.b().a.toString());

        // A map click sets a placeholder address at once and replaces it when the reverse lookup
        // returns.
        map.performClick(new LatLng(48.86, 2.29));
        assertEquals("Dropped pin", f.getTask().getAddressString());
        await(() -> "Eiffel Tower, Champ de Mars, Paris, France".equals(f.getTask().getAddressString()));
        assertEquals("lat/lng: (48.86,2.29)", f.getTask().getGeoPoint().toString());

        f.searchBox.setText("Louvre");
        // Submitting a search opens a dialog of results, and picking item 0 sets that place.
        f.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Louvre Museum, Rue de Rivoli, Paris, France", f.getTask().getAddressString());

        // Removing clears both the address and the radius back to 0.
        f.getView().findViewById(R.id.locationReminderBtnRemove).performClick();
        assertNull(f.getTask().getAddress());
        assertEquals(0, f.getTask().getLocationRadius());

        // "B" brings exactly one suggestion, and picking it sets the other saved task's address.
        typeAndPick(f.searchBox, "B", 1, 0);
        assertEquals("Big Ben, Westminster", f.getTask().getAddressString());
        // Going back and pausing stores the task, so storage then holds the new address.
        controller.get().onBackPressed();
        controller.pause();
        assertEquals("Big Ben, Westminster", StorageFactory.createStorage(ctx).getTask(task.getId()).getAddressString());
    }

    @Test
    public void locationDialogWithoutPlayServices() throws Exception {
        // Code 1 shows the fragment as a dialog, with no map fragment and the map container
        // hidden.
        TaskDetailActivity detail = openDetailAndPressLocation(new Task("Buy bread", null, false, new TaskList("@default")), 1);
        assertNull(shadowOf(detail).getNextStartedActivity());
        LocationFragment f = (LocationFragment) detail.getFragmentManager().findFragmentByTag("com.du.locationFragmentRef");
        assertTrue(f.asDialog());
        assertNull(f.mMapFragment);
        assertEquals(View.GONE, f.getView().findViewById(R.id.map_fragment_container).getVisibility());
        typeAndPick(f.searchBox, "Eiffel", 1, 0);
        // Picking a suggestion closes the dialog and writes the place onto the detail screen's
        // button.
        await(() -> !f.isAdded());
        Button button = detail.findDetailFragment().getView().findViewById(R.id.locatationReminderBtn);
        assertEquals("Eiffel Tower, Champ de Mars, Paris, France", button.getText().toString());
    }

    int filter(LocationFragment f, String text) throws Exception {
        // -1 marks that the filter has not reported yet; the callback stores the result count.
        int[] count = {-1};
        ((Filterable) f.searchBox.getAdapter()).getFilter().filter(text, n -> count[0] = n);
        await(() -> count[0] >= 0);
        return count[0];
    }

    @Test
    public void suggestionsAndSearchBranches() throws Exception {
        TaskDetailActivity detail = openDetailAndPressLocation(new Task("Buy milk", null, false, new TaskList("@default")), 0);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        LocationFragment f = (LocationFragment) activity.getFragmentManager().findFragmentByTag("com.du.locationFragmentRef");
        assertEquals(1, filter(f, "L"));
        assertEquals(1, filter(f, " "));
        assertEquals(2, filter(f, "France"));
        assertEquals(0, filter(f, "Atlantis"));
        // Filtering shows no toast even with no matches, while an explicit search for the same
        // text does.
        assertNull(ShadowToast.getLatestToast());
        f.searchBox.setText("Atlantis");
        f.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No places found for \"Atlantis\"", ShadowToast.getTextOfLatestToast());
        // With no active network, the filter returns no results and reports the missing connection
        // by toast.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, filter(f, "Atlantis"));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestionRowSplitsIntoTwoLines() {
        // PlaceSearchResult is an inner class, so it needs an enclosing LocationFragment.
        LocationFragment.PlaceSearchResult r = new LocationFragment().new PlaceSearchResult();
        // The first comma splits the title from the rest, and both sides are trimmed; text without
        // a comma gives an empty second line.
        r.place = " Eiffel Tower , Champ de Mars, Paris";
        assertEquals(Pair.create("Eiffel Tower", "Champ de Mars, Paris"), r.getAddress());
        r.place = "Paris";
        assertEquals(Pair.create("Paris", ""), r.getAddress());
        // Once an address is set, it is used in place of the place text, split the same way.
        r.address = address("Big Ben, Westminster", 51.5, -0.12);
        assertEquals(Pair.create("Big Ben", "Westminster"), r.getAddress());
    }
}
