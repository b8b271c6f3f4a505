/*
 * Lets the user search for, pick or remove a location for a task, either in a dialog with only a
 * search box or embedded with a map below it. Typing fills the autocomplete list from location
 * history, or from a synchronous places lookup on the filter's worker thread. Every selection ends
 * in onAddressFound, which writes the address and radius into the shared task, moves the camera,
 * replaces the marker and reports through the host's Callbacks. Selections come from a suggestion,
 * a search-action dialog or a map tap. When embedded, setTask first adds the nested MapFragment;
 * that fragment's onActivityCreated finds this fragment by the tag "com.du.locationFragmentRef"
 * and calls onMapCreated to obtain the map and load the task. Background lookups are kept in
 * fields so onPause can cancel them.
 */
package com.du.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.du.android.core.maps.MapAsyncTasks;
import com.du.android.core.model.Task;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.AsyncTaskCallback;
import com.du.android.core.util.Util;
import com.google.android.gms.maps.b;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.d;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog fragment implementing a view for setting and changing task location.
 * Calling activity must implement the fragment's Callbacks interface.
 * The task is passed in through the arguments.
 * When not shown as a dialog, a map is rendered below the search box.
 */
public class LocationFragment extends DialogFragment implements
        TextWatcher,
        View.OnClickListener,
        View.OnFocusChangeListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        e {

    /**
     * initMap looks the map fragment up by this tag first, so a fragment that already exists, for
     * example after recreation, is reused rather than added a second time.
     */
    private static final String MAP_FRAGMENT_TAG = "mapfrag";
    private static final String LOG_TAG = "LocationFragment";

    private static final int MIN_RADIUS = 300;
    /**
     * getRadius returns this value, so every search, suggestion or map-tap selection stores 500 as
     * the task radius. A task loaded with an address keeps its own saved radius instead.
     */
    private static final int DEFAULT_RADIUS = 500;
    /**
     * cameraTo zooms to this level whenever ignoreZoom is false.
     */
    private static final float DEFAULT_ZOOM = 14f;

    /**
     * The one Task being edited. onAddressFound and removeTaskFromViews change it in place, and
     * the same object is passed to Callbacks.onLocationFound.
     */
    Task task;

    AutoCompleteTextView searchBox;

    private long lastTextChange;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setProgressVisible checks it before
     * use.
     */
    private MenuItem searching;

    // Reference to the current Task's marker so we can remove it later.
    private d currentTaskMarker;
    private ImageButton taskLocationBtnRemove;

    // Callbacks for the Activity hosting this fragment
    private Callbacks callbacks;

    /**
     * Created in onCreateView and read for the history suggestions and for the other tasks'
     * markers, so neither works before the view exists.
     */
    private TaskStorage taskStorage;

    /**
     * Created in onCreateView with the activity. The lookup tasks are built as its inner classes
     * through asyncTasks.new.
     */
    MapAsyncTasks asyncTasks;

    // Google Maps Interfaces
    f mMapFragment;
    /**
     * Stays null in dialog mode and until setUpMapIfNeeded gets it from mMapFragment, so every map
     * use below checks it first.
     */
    private c mMap;

    private AsyncTask<Pair<String, LatLng>, Void, List<Address>> addressFromLocTask;
    /**
     * Kept apart from addressFromLocTask so that a new map tap can cancel the reverse lookup of
     * the previous tap without touching a text search.
     */
    private AsyncTask<Pair<String, LatLng>, Void, List<Address>> addressFromLocTaskFromMapClick;
    private AsyncTask<Pair<String, String>, Void, Address> placeDetailsTask;
    private ArrayAdapter<PlaceSearchResult> adapter;

    /**
     * Set by MapFragment.onActivityCreated. Once true, setTask loads the task straight into the
     * views instead of adding the map fragment again.
     */
    boolean mapCreated = false;

    /**
     * A non-null dialog means the fragment is shown as a dialog. That case hides the map container
     * and skips every map setup step.
     */
    final boolean asDialog() {
        return getDialog() != null;
    }

    public Task getTask() {
        return task;
    }

    /**
     * A missing active network counts as offline. The callers use this only to choose which
     * message to show after an empty or failed lookup.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * In dialog mode, or once the map exists, the task is shown at once. Otherwise the map
     * fragment is added, and the task is loaded later through MapFragment.onActivityCreated and
     * onMapCreated.
     */
    public void setTask(Task task) {
        Log.d(LOG_TAG, "setTask() " + task);
        this.task = task;

        if (asDialog() || mapCreated) {
            loadTaskToViews();
        } else {
            initMap();
        }
    }

    /**
     * The Activity must implement this interface to receive the event when a location is selected or removed.
     */
    public interface Callbacks {

        /**
         * Event triggered when an address is selected or the location is removed
         *
         * @param task     the task being edited.
         * @param address  null if a location has been removed.
         * @param original The original fragment that raised the event.
         */
        void onLocationFound(Task task, Address address, LocationFragment original);
    }

    public LocationFragment() {
        super();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only a dialog gets a title; an embedded fragment has no window of its own to label.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(R.string.title_activity_loc);
        }
        Log.d(LOG_TAG, "onActivityCreated");
    }

    /**
     * Fails fast at attach time, so later code can call callbacks without a type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(LOG_TAG, "onAttach()");
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity "
                    + activity.getClass()
                    + " must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    /**
     * Only the remove button registers this listener, so any click here clears the location.
     */
    @Override
    public void onClick(View v) {
        Log.d(LOG_TAG, "onClick() location remove ");
        removeTaskFromViews();
    }

    /**
     * The progress item starts hidden and is shown only while a lookup runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(LOG_TAG, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.location_menu, menu);
        searching = menu.findItem(R.id.menu_searching);
        Util.applyColorFilterToProgressBar(Color.BLACK, R.id.syncProgressIndicator, searching);
        setProgressVisible(false);
    }

    /**
     * Sets up the lookup helpers, storage, autocomplete adapter and listeners before setTask,
     * because setTask may load the task straight into searchBox.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            Log.d(LOG_TAG, "onCreateView()");
            setHasOptionsMenu(true);
            asyncTasks = new MapAsyncTasks(getActivity());
            taskStorage = StorageFactory.createStorage(getActivity());

            View view =
                    inflater.inflate(R.layout.fragment_location, container, false);

            searchBox = (AutoCompleteTextView) view.findViewById(R.id.locSearchTextView1);
            adapter = new PlacesAutoCompleteAdapter(getActivity(), R.layout.location_suggesstion_item,
                    android.R.id.text1);
            searchBox.setAdapter(adapter);
            searchBox.setOnItemClickListener(this);
            searchBox.setOnEditorActionListener(this);
            searchBox.addTextChangedListener(this);
            searchBox.setOnFocusChangeListener(this);
            searchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchBox.getText().length() == 0)
                        searchBox.setText("");
                }
            });

            taskLocationBtnRemove = (ImageButton) view.findViewById(R.id.locationReminderBtnRemove);
            taskLocationBtnRemove.setOnClickListener(this);

            // Prefers the saved state bundle, which onSaveInstanceState fills with the current
            // task, over the original arguments.
            Task task = Task.fromBundle(savedInstanceState == null ? getArguments() : savedInstanceState);


            // The map area is shown only when embedded, which matches initMap and setUpMapIfNeeded
            // doing nothing in dialog mode.
            view.findViewById(R.id.map_fragment_container).setVisibility(
                    asDialog() ? View.GONE : View.VISIBLE);

            setTask(task);

            // Places the dialog at the top of the screen so the suggestion drop-down below the box
            // has room.
            if (asDialog()) {
                getDialog().getWindow().setGravity(Gravity.TOP);
            }

            return view;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "oncreateview", ex);
            // Any failure is logged and then rethrown unchecked, so fragment creation still fails
            // instead of returning a half-built view.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Swaps in a no-op Callbacks. Lookups that finish after detach can still reach onAddressFound
     * or removeTaskFromViews without calling into the old activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LOG_TAG, "onDetach()");
        callbacks = new Callbacks() {

            @Override
            public void onLocationFound(final Task task,
                                        Address address,
                                        final LocationFragment original) {

            }
        };
    }

    /**
     * Runs a text geocode on the Done, Search or Go IME actions, or on an Enter key-down. It
     * returns true only in those cases, so other keys keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                (actionId == EditorInfo.IME_ACTION_GO) ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Hide keyboard and search
            setProgressVisible(true);
            Util.hideKeyboard(getActivity(), searchBox);
            searchBox.dismissDropDown();
            final String searchTerm = searchBox.getText().toString();

            // A null position asks GetAddressFromLocationTask to search by the text, where the map
            // tap sends a position and null text.
            Pair<String, LatLng> pair = new Pair<>(searchTerm, null);
            addressFromLocTask = asyncTasks.new GetAddressFromLocationTask(
                    new AsyncTaskCallback<List<Address>>() {

                        @Override
                        public void doPostExecute(List<Address> results) {
                            setProgressVisible(false);
                            // A null result while offline gets the connection message. Several
                            // matches open SearchResultsDialogFragment, whose choice returns
                            // through onSearchResultClicked. An empty list, or null while online,
                            // shows "no places found" with the search term.
                            if (results == null && !isOnline()) {
                                Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                            } else if (results != null && results.size() > 0) {
                                // We found some places, display a dialog for user to choose;
                                DialogFragment newFragment
                                        = SearchResultsDialogFragment.newInstance();
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("results",
                                        new ArrayList<>(results));
                                newFragment.setArguments(bundle);
                                newFragment.show(getFm(), "SearchResults");
                            } else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.no_places_found, searchTerm),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void doInBackground(List<Address> results) {

                        }
                    });

            addressFromLocTask.execute(pair);
            handled = true;
        }

        return handled;
    }

    /**
     * Focusing the search box is what adds the map fragment. initMap does nothing in dialog mode
     * or when the fragment already exists.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(LOG_TAG, "onFocusChange() " + hasFocus);
        if (hasFocus) {
            initMap();
        }
    }

    /**
     * A suggestion that already has an Address, such as a history entry, is applied directly. A
     * places result with only a description and ref first needs its details fetched by
     * GetPlaceDetails.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hide keyboard and search
        setProgressVisible(true);
        Util.hideKeyboard(getActivity(), searchBox);
        PlaceSearchResult place = (PlaceSearchResult) parent.getItemAtPosition(position);
        Log.d("", "Suggestion click: " + place.toString());
        // In both branches a dialog closes after the address is applied; embedded, the fragment
        // stays open to show the marker.
        if (place.address != null) {
            onAddressFound(place.address, getRadius(), true);
            if (asDialog()) {
                dismiss();
            }
        } else {
            placeDetailsTask = asyncTasks.new GetPlaceDetails(
                    new AsyncTaskCallback<Address>() {
                        @Override
                        public void doPostExecute(Address result) {
                            onAddressFound(result, getRadius(), true);
                            if (asDialog()) {
                                dismiss();
                            }
                        }

                        @Override
                        public void doInBackground(Address result) {

                        }
                    }).execute(Pair.create(place.place, place.ref));
        }
    }

    /**
     * Cancels any earlier tap's lookup so that a late result cannot rename the new pin. It then
     * applies a "dropped pin" address at once and refines its text in the background.
     */
    @Override
    public void onMapClick(final LatLng pos) {

        if (addressFromLocTaskFromMapClick != null) {
            addressFromLocTaskFromMapClick.cancel(true);
            addressFromLocTaskFromMapClick = null;
        }

        setProgressVisible(true);
        // This Address object is shared with the callback below, which edits its first line in
        // place and applies it again.
        final Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, getActivity().getString(R.string.dropped_pin));
        address.setLatitude(pos.a);
        address.setLongitude(pos.b);
        onSearchResultClicked(address);

        // We'll also fetch the address in the background and update it when found
        Pair<String, LatLng> pair = new Pair<>(null, pos);
        addressFromLocTaskFromMapClick = asyncTasks.new GetAddressFromLocationTask(
                new AsyncTaskCallback<List<Address>>() {
                    @Override
                    public void doPostExecute(List<Address> results) {
                        setProgressVisible(false);
                        if (results != null && results.size() > 0) {
                            // Update address string
                            Address addr = results.get(0);
                            // Only the text is replaced; the position stays the tapped one, not
                            // the geocoder's. A second onSearchResultClicked moves the camera and
                            // calls the host again.
                            address.setAddressLine(0, addr.getAddressLine(0));
                            onSearchResultClicked(address);
                        }
                    }

                    @Override
                    public void doInBackground(List<Address> result) {

                    }
                });
        addressFromLocTaskFromMapClick.execute(pair);
    }

    /**
     * Reached only from MapFragment.onActivityCreated. The map is obtained first so that
     * loadTaskToViews can draw markers.
     */
    protected void onMapCreated() {
        setUpMapIfNeeded();
        loadTaskToViews();
    }

    /**
     * Stops any running lookups so their callbacks do not run against a paused fragment. The
     * fields are not cleared, so cancel may be called again later on finished tasks.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (addressFromLocTask != null) {
            Log.d(LOG_TAG, "Cancelling address from loc task");
            addressFromLocTask.cancel(true);
        }

        if (placeDetailsTask != null) {
            Log.d(LOG_TAG, "Cancelling place details task");
            placeDetailsTask.cancel(true);
        }

        if (addressFromLocTaskFromMapClick != null) {
            addressFromLocTaskFromMapClick.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");
        // Retries getting the map on every resume, because getMap may still have returned null
        // when the fragment was created.
        setUpMapIfNeeded();
    }

    /**
     * The current task, including any address picked so far, is saved, and onCreateView reads the
     * saved bundle first.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.du.task.parcel", task);
    }

    @Override
    public void onTextChanged(CharSequence s,
                              int start,
                              int before,
                              int count) {

    }

    /**
     * Move the camera to the given position, keeping the current zoom if ignoreZoom is set,
     * otherwise using the default zoom.
     */
    private void cameraTo(LatLng latLng, boolean ignoreZoom) {
        // The only caller in this class passes false, so the camera always goes to DEFAULT_ZOOM,
        // that is 14.
        float zoom = mMap.b().b;
        com.google.android.gms.maps.model.c updatePositionBuilder =
                new com.google.android.gms.maps.model.c().a(latLng);

        com.google.android.gms.maps.model.c updateZoomBuilder =
                ignoreZoom ? updatePositionBuilder.a(zoom) : updatePositionBuilder.a(DEFAULT_ZOOM);

        mMap.a(b.a(updateZoomBuilder.a()));
    }

    final FragmentManager getFm() {
        return getFragmentManager();
    }

    /**
     * Wraps each stored history Address in a PlaceSearchResult with only address set, so
     * onItemClick applies it without a details lookup.
     */
    final List<PlaceSearchResult> getHistorySuggestions() {
        List<Address> addresses = taskStorage.getHistoryLocations();
        // Transform the list into PlaceSearchResults
        List<PlaceSearchResult> results = Lists.newArrayList();
        for (Address addr : addresses) {
            PlaceSearchResult res = new PlaceSearchResult();
            res.address = addr;
            results.add(res);
        }
        Log.d(LOG_TAG, "History Suggestions size " + results.size());
        return results;
    }

    /**
     * Keeps the active tasks that have an address, leaving out the one being edited by id, so its
     * marker is drawn separately by onAddressFound. Requires task to be set.
     */
    private List<Task> getOtherTasksOverlays() {

        return FluentIterable.from(taskStorage.getActiveTasks(null, null))
                .filter(new Predicate<Task>() {
                    @Override
                    public boolean apply(Task otherTask) {
                        return otherTask.getAddress() != null &&
                                !otherTask.getId().equals(task.getId());
                    }
                })
                .toList();
    }

    /**
     * Always DEFAULT_RADIUS (500), whatever the task held before.
     */
    final int getRadius() {
        return DEFAULT_RADIUS;
    }

    /**
     * Add the map fragment to the layout if it isn't there yet. Skipped when shown as a dialog.
     */
    private void initMap() {
        if (asDialog()) {
            // No map hosted as a dialog
            Log.d(LOG_TAG, "initMap() ignored as running without map");
        } else {
            Log.d(LOG_TAG, "initMap()");
            // The cast holds because initMap only ever adds a MapFragment under this tag.
            mMapFragment = (MapFragment) getFm().findFragmentByTag(MAP_FRAGMENT_TAG);
            if (mMapFragment == null) {
                Log.d(LOG_TAG, "Creating SupportMapFragment");
                mMapFragment = MapFragment.newInstance();
                FragmentTransaction fragmentTransaction
                        = getFm().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.add(R.id.map_fragment_container,
                        mMapFragment, MAP_FRAGMENT_TAG);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * When the map exists, other tasks' markers are drawn first. Then the task's address is either
     * shown in the box and applied without moving the camera, or the location is removed from the
     * views.
     */
    private void loadTaskToViews() {
        Log.d(LOG_TAG, "loadTask()");
        if (mMap != null) {
            Log.d(LOG_TAG, "Adding all task markers");
            mMap.c();
            for (Task currentTask : getOtherTasksOverlays()) {
                mMap.a(new MarkerOptions()
                        .a(currentTask.getGeoPoint())
                        .a(Util.ellipsize(currentTask.getText(), 20, 0))
                        .a(com.google.android.gms.maps.model.b.a(240f)));
            }
        }

        if (task != null && task.getAddress() != null) {
            Log.d(LOG_TAG, "Loading task address");
            // Do this loading silently.
            searchBox.removeTextChangedListener(this);
            searchBox.setText(null);
            searchBox.append(Util.getAddressString(task.getAddress()));
            searchBox.addTextChangedListener(this);
            onAddressFound(task.getAddress(), task.getLocationRadius(), false);
            searchBox.dismissDropDown();
        } else {
            removeTaskFromViews();
        }
    }

    /**
     * A null address, for example from a failed lookup, only hides the progress and logs.
     * Otherwise the address and radius go into the task, and the camera and marker are updated
     * only when the map and the task's position exist. The host is told even without a map.
     */
    final void onAddressFound(final Address address,
                              final int radius,
                              final boolean shouldMoveCamera) {

        Log.d(LOG_TAG, "onAddressFound(), mMap " + mMap);
        setProgressVisible(false);
        if (address == null) {
            Log.d(LOG_TAG, "No address found by geocoder");
        } else {
            task.setAddress(address);
            task.setLocationRadius(radius);

            if (mMap != null && task.getGeoPoint() != null) {
                Log.d(LOG_TAG, "Address set, moving camera");
                cameraTo(task.getGeoPoint(), false);
                String label = Strings.isNullOrEmpty(task.getText()) ?
                        getActivity().getString(R.string.untitled_task)
                        : Util.ellipsize(task.getText(), 20, 0);

                // The earlier marker is handled before the new one is added, and currentTaskMarker
                // then holds only the newest, so repeated selections keep just one tracked marker
                // for this task.
                if (currentTaskMarker != null) {
                    currentTaskMarker.a();
                }
                currentTaskMarker = mMap.a(new MarkerOptions()
                                .a(task.getGeoPoint())
                                .a(label)

                                .b(Util.ellipsize(task.getAddressString(), 30, 0))
                );
                currentTaskMarker.b();
            }
            // The host gets the same task object with the new address and radius already set.
            callbacks.onLocationFound(task, address, this);
            // Must always dismiss drop down
            searchBox.dismissDropDown();
        }
    }

    /**
     * Shows the chosen address in the box and applies it with the default radius. Used by the
     * search-results dialog and by map taps.
     */
    final void onSearchResultClicked(final Address address) {

        searchBox.setText(null);
        searchBox.append(Util.getAddressString(address));

        onAddressFound(address, getRadius(), true);
    }

    /**
     * Clears the box, sets the address to null and the radius to 0, and tells the host with a null
     * address, which Callbacks defines as removal. Requires task to be non-null.
     */
    private void removeTaskFromViews() {
        if (searchBox != null) {
            searchBox.setText(null);
            searchBox.dismissDropDown();
        }
        task.setAddress(null);
        task.setLocationRadius(0);
        if (currentTaskMarker != null)
            currentTaskMarker.a();

        callbacks.onLocationFound(task, null, this);
    }

    /**
     * Safe to call before the menu exists; it does nothing until searching is set.
     */
    final void setProgressVisible(boolean visible) {
        if (searching != null) {
            searching.setVisible(visible);
        }
    }

    private void setUpMap() {
        // Enable map UI settings and listen for map clicks
        mMap.a(true);
        mMap.d().b(true);
        mMap.d().a(true);
        mMap.a(this);
    }

    /**
     * Runs only when embedded, with no map yet and with mMapFragment known. If getMap still
     * returns null, setUpMap is skipped and the next call tries again.
     */
    private void setUpMapIfNeeded() {
        if (!asDialog() && mMap == null && mMapFragment != null) {
            Log.d(LOG_TAG, "Setup map is needed");
            // Try to obtain the map from the map fragment.
            mMap = mMapFragment.getMap();
            if (mMap != null) {
                setUpMap();
            }
        } else {
            Log.d(LOG_TAG, "Setup map is not needed");
        }
    }

    /**
     * The nested map fragment that initMap adds. Once its activity is created it hands itself back
     * to the host fragment and starts the map and task setup.
     */
    public static class MapFragment extends f {

        public MapFragment() {
            Log.d(LOG_TAG, "MapFragment init()");
        }

        public static MapFragment newInstance() {
            return new MapFragment();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Log.d(LOG_TAG, "MapFragment onActivityCreated()");
            // The host must have been added under the tag "com.du.locationFragmentRef"; otherwise
            // host is null and the next line throws.
            LocationFragment host
                    = (LocationFragment) getFragmentManager().findFragmentByTag("com.du.locationFragmentRef");
            host.mMapFragment = this;
            host.mapCreated = true;
            host.onMapCreated();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * One suggestion row. It holds either a resolved address, from history or places lookups, or a
     * place description with a ref that GetPlaceDetails resolves on click.
     */
    public class PlaceSearchResult {
        public /*nullable*/ Address address;
        // Place description, used when address is null; its details are looked up with ref.
        public String place;
        public String ref;

        /**
         * Splits the display text at the first comma into a name and a detail line. For example,
         * "Cafe, 1 Main St, Town" gives ("Cafe", "1 Main St, Town"), while "Town" gives ("Town",
         * "").
         */
        public Pair<String, String> getAddress() {
            if (this.address != null) {
                List<String> parts = splitter.splitToList(Util.getAddressString(this.address));
                return parts.size() < 2 ?
                        new Pair<>(parts.get(0), "") :
                        new Pair<>(parts.get(0), parts.get(1));
            } else {
                List<String> parts = splitter.splitToList(place);
                return parts.size() < 2 ?
                        new Pair<>(parts.get(0), "") :
                        new Pair<>(parts.get(0), parts.get(1));
            }
        }

        @Override
        public String toString() {
            return this.address != null ?
                    Util.getAddressString(this.address)
                    : place;
        }
    }

    /**
     * Arrange the string to display two lines of address, first line for name, second line for detailed address.
     */
    static Splitter splitter = Splitter.on(',').trimResults().omitEmptyStrings().limit(2);

    /**
     * Autocomplete adapter whose rows live in resultList, not in ArrayAdapter's own storage.
     * getCount and getItem are overridden to read it, and the filter replaces it.
     */
    class PlacesAutoCompleteAdapter extends ArrayAdapter<PlaceSearchResult> implements Filterable {
        /**
         * Replaced, never changed in place, by publishResults on the main thread.
         */
        ArrayList<PlaceSearchResult> resultList = new ArrayList<>();

        PlacesAutoCompleteAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the main thread.
         * Only the latter assigns resultList, so the adapter data changes on the UI thread only.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();

                    // Null, blank or one-character input gets the location history instead of a
                    // network lookup. For example "a" or "  " shows history, while "ab" queries
                    // places.
                    if (constraint == null || Strings.nullToEmpty(constraint.toString()).trim().isEmpty() ||
                            constraint.toString().length() <= 1) {
                        Log.d("LocationFragment", "Returning suggestions");
                        ArrayList<PlaceSearchResult> results = new ArrayList<>(getHistorySuggestions());
                        filterResults.values = results;
                        filterResults.count = results.size();
                    } else {
                        // The progress item is a view, so it is shown through runOnUiThread from
                        // this worker thread. The history branch does not show it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressVisible(true);
                            }
                        });

                        String address = constraint.toString();
                        Log.d("LocationFragment", "Performing filtering for " + address);
                        // Retrieve the autocomplete results. This runs on a worker thread, so they
                        // reach resultList only in publishResults, on the main thread.
                        ArrayList<PlaceSearchResult> results = asyncTasks
                                .getPlacesSync(address, LocationFragment.this);

                        // Assign the data to the FilterResults
                        filterResults.values = results;
                        filterResults.count = results.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        if (results != null && results.count > 0) {
                            // At least one result, update the data.
                            Log.d("LocationFragment", "GOT RESULTS FROM FILTER_________________________________");
                            // Any results, history or places, replace the list and refresh the
                            // drop-down.
                            resultList = (ArrayList<PlaceSearchResult>) results.values;
                            notifyDataSetChanged();
                        } else {
                            // No results empty the list and invalidate it. Being offline is
                            // reported only here, as the likely cause of an empty places reply.
                            resultList = new ArrayList<>();
                            notifyDataSetInvalidated();
                            if (!isOnline()) {
                                Toast.makeText(getActivity(),
                                        R.string.no_internet_connection,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        setProgressVisible(false);
                    } catch (Exception ex) {
                        Log.e("LocationFragment", "Error publishing results from filter", ex);
                    }
                }
            };
            return filter;
        }

        @Override
        public PlaceSearchResult getItem(int position) {
            return resultList.get(position);
        }

        /**
         * The row from super.getView is reused, but its text is overwritten with the two-part
         * split. The second line is hidden when the address has no comma-separated detail.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get a View that displays the data at the specified position in the data set.
            final View view = super.getView(position, convertView, parent);
            final TextView primary = (TextView) view.findViewById(android.R.id.text1);
            final TextView secondary = (TextView) view.findViewById(android.R.id.text2);

            final Pair<String, String> address = resultList.get(position).getAddress();
            primary.setText(address.first);
            secondary.setText(address.second);
            secondary.setVisibility(Strings.isNullOrEmpty(address.second) ? View.GONE : View.VISIBLE);
            return view;
        }
    }

    /**
     * Dialog to display search results from Geocoder.
     */
    public static class SearchResultsDialogFragment extends DialogFragment {
        /**
         * Set in onCreateDialog by looking up the host under "com.du.locationFragmentRef", so the
         * host must be registered under that tag.
         */
        LocationFragment fragment;

        public static SearchResultsDialogFragment newInstance() {

            SearchResultsDialogFragment fragment = new SearchResultsDialogFragment();

            return fragment;
        }

        /**
         * Lists each Address from the "results" argument by its display string. A tap passes the
         * Address at the same index to the host's onSearchResultClicked.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ArrayList<Address> results = getArguments()
                    .getParcelableArrayList("results");

            fragment = (LocationFragment) getFragmentManager()
                    .findFragmentByTag("com.du.locationFragmentRef");

            // Guava's transform gives a lazy view, which toArray below turns into the array the
            // dialog needs.
            List<String> addresses = Lists.transform(results,
                    new Function<Address, String>() {

                        @Override
                        public String apply(Address address) {
                            return Util.getAddressString(address);
                        }
                    });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.search_results)
                    .setItems(addresses.toArray(new CharSequence[addresses.size()]),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Address result = results.get(which);
                                    fragment.onSearchResultClicked(result);
                                }
                            });

            return builder.create();
        }
    }
}
