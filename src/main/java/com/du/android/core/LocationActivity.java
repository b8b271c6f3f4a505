/*
 * Hosts a LocationFragment for editing a task's location, hands the task to it as a fragment
 * argument, and returns the fragment's task to TaskDetailActivity when the user leaves. goBack and
 * onPause both find the fragment by the tag "com.du.locationFragmentRef", so it must be added
 * under that tag before either runs. onPause also saves a non-empty task to storage. The ad view
 * follows the activity's resume, pause and destroy steps.
 */
package com.du.android.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;

import com.du.android.core.model.Task;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.util.Util;
import com.google.a.a.a.p;
import com.google.android.gms.ads.AdView;

public class LocationActivity extends Activity implements LocationFragment.Callbacks {

  private static final String LOG_TAG = "LocationActivity";
  private AdView adView;


  /**
   * replace clears whatever the container held; the tag set here is what goBack and onPause look
   * up later.
   */
  private void addLocationFragment(LocationFragment locationFrag, Task currentTask) {
    Log.d(LOG_TAG, "LocationFragment is not added, adding now...");
    Util.addTaskArgument(currentTask, locationFrag);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(R.id.location_container, locationFrag, "com.du.locationFragmentRef");
    transaction.commit();
  }

  /**
   * Back and the up button both land here, so leaving always passes the fragment's current task,
   * with its location edits, as the parcel extra to the parent.
   */
  private void goBack() {
    LocationFragment locationFrag =
        (LocationFragment) getFragmentManager().findFragmentByTag("com.du.locationFragmentRef");
    Intent parentActivityIntent = new Intent(this, TaskDetailActivity.class);
    parentActivityIntent.putExtra("com.du.task.parcel", locationFrag.getTask());
    NavUtils.navigateUpTo(this, parentActivityIntent);
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
  }


  @Override
  public void onBackPressed() {
    goBack();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Util.onActivityCreateSetTheme(this);
    setContentView(R.layout.activity_location);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    // Only on a fresh start; after recreation the fragment manager restores the fragment with its
    // tag and arguments.
    if (savedInstanceState == null) {
      addLocationFragment(new LocationFragment(), Task.fromIntent(getIntent()));
    }
    this.adView = AdManager.loadAds(this);
  }

  @Override
  protected void onDestroy() {
    AdManager.onLifecycle(adView, AdManager.AdLifecycle.DESTROY);
    super.onDestroy();
  }

  @Override
  public void onLocationFound(Task task, Address address, LocationFragment locationFragment) {}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret;
    switch (item.getItemId()) {
      case android.R.id.home:
        goBack();
        ret = true;
        break;
      default:
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  @Override
  protected void onPause() {
    AdManager.onLifecycle(adView, AdManager.AdLifecycle.PAUSE);
    super.onPause();
    LocationFragment locationFrag =
        (LocationFragment) getFragmentManager().findFragmentByTag("com.du.locationFragmentRef");
    // Needs the fragment to exist under its tag by now; a null or empty task is not written.
    Task task = locationFrag.getTask();
    if (task != null && !task.isEmpty()) {
      // Runs on every pause, so edits are stored even if the activity is never resumed.
      StorageFactory.createStorage(this).putTasks(task);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AdManager.onLifecycle(adView, AdManager.AdLifecycle.RESUME);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Called with this activity when it starts, and matched by the b call in onStop.
    p.a((Context) this).a(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    p.a((Context) this).b(this);
  }

}
