/*
 * Shows one task list's tasks as swipeable detail pages and saves the edits when the screen
 * pauses. onCreate builds the page list from the intent's task. A shared plain-text item becomes a
 * new task and is placed first. MyAdapter makes one TaskDetailFragment per task, tracks the
 * visible fragment, and adds each task whose page becomes primary to tasksToSave, keyed by id.
 * onPause saves every collected task. The refresh receiver is registered in onResume and
 * unregistered in onPause, so refreshes only arrive while the screen is in front.
 */
package com.du.android.core;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.support.v13.app.h;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Util;
import com.google.a.a.a.p;
import com.google.android.gms.ads.AdView;
import com.google.api.client.util.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TaskDetailActivity extends Activity implements LocationFragment.Callbacks, TaskDetailFragment.Callbacks {
	private final static String LOG_TAG = "TaskDetailActivity";
	private ViewPager pager;
	private AdView adView;
	private MyAdapter pagerAdapter;
    private TaskManager taskManager;

	/**
	 * Reads the task of the page the pager last made primary, so it relies on setPrimaryItem
	 * having run at least once.
	 */
	final Task getTask() {
		return findDetailFragment().getTask();
	}

	/**
	 * Null or empty tasks are skipped; a done task goes through markAsDone before the save.
	 */
	private void saveTask(final Task task) {
		if (task != null && !task.isEmpty()) {
			if (task.isDone()) {
				taskManager.markAsDone(task);
			}
			taskManager.saveTasks(task);
		}
	}

	/**
	 * Null until the adapter has reported a primary page.
	 */
	TaskDetailFragment findDetailFragment() {
		return pagerAdapter.currentFragment;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "------ onCreate()---------------------");
		
        // Apply user chosen theme
        Util.onActivityCreateSetTheme(this);
		
		TaskStorage storage = StorageFactory.createStorage(this);
        taskManager = new TaskManager(this);
		
		setContentView(R.layout.activity_task_detail);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        Intent intent = getIntent();

        final boolean isActionSendIntent;
        // Only a plain-text share that carries EXTRA_TEXT counts as a share; any other action,
        // type or missing text falls through to the intent's own task.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
			if ("text/plain".equals(intent.getType())) {
				// Shared text becomes a new task
				final String note = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (note != null) {
					Log.d(LOG_TAG, "Received shared text: "  + note);
					isActionSendIntent = true;
					// This must be stored under the parcel key before Task.fromIntent below, which
					// reads the task from that key. A recreated screen keeps the task made first.
					if (savedInstanceState == null) {
						intent.putExtra("com.du.task.parcel",
								new Task(note, null, false, new TaskList("@default")));
					}
				} else {
					isActionSendIntent = false;
				}
			} else {
				isActionSendIntent = false;
			}
		} else {
			isActionSendIntent = false;
		}
		
		// For a share this is the note built above; otherwise it is whatever task the caller
		// placed in the intent.
		Task task = Task.fromIntent(intent);
		if (task.isEmpty() || isActionSendIntent) {
            setTitle(R.string.addTask);
        } else {
            setTitle(R.string.title_activity_create);
        }

        // Done tasks page through all completed tasks, while open tasks page only through the
        // active tasks of their own list.
        List<Task> tasks;
        if (task.isDone()) {
            tasks = storage.getCompletedTasks();
        } else {
            tasks = Lists.newArrayList(storage.getActiveTasksAsMap().get(task.getTaskList()));
        }

        Collections.sort(tasks);
        
        if (task.isEmpty() || isActionSendIntent) {
        	// A new or shared task is put first, also when a recreated screen finds it stored
        	tasks.remove(task);
        	tasks.add(0, task);
        }

		pagerAdapter = new MyAdapter(getFragmentManager(), tasks, this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		// The pager opens on the intent's task; after the reordering above, a new or shared task
		// sits at index 0.
		pager.setCurrentItem(tasks.indexOf(task));
		
		// Load ads
		adView = AdManager.loadAds(this);		
	}

    @Override
	protected void onDestroy() {
		AdManager.onLifecycle(adView, AdManager.AdLifecycle.DESTROY);
		super.onDestroy();
	}
	
	@Override
	public void onLocationFound(Task loadedTask, Address address, LocationFragment fragment) {
		TaskDetailFragment detailFragment = findDetailFragment();
		if (detailFragment != null) {
			detailFragment.setTask(loadedTask);
		}
		

    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // CLEAR_TOP with SINGLE_TOP returns to an existing list screen and drops the screens above
        // it, instead of stacking a new one.
        if (itemId == android.R.id.home) {
            	Intent upIntent = new Intent(this, TaskListActivity.class);

            	upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
    			       Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	
				startActivity(upIntent);                
                return true;
        } else if (itemId == R.id.createTaskBtn) {
            	// Create a task that will be saved and then go to it
            	int index = pagerAdapter.tasks.indexOf(getTask());
            	Task newTask = new Task(getTask().getTaskList());
            	pagerAdapter.tasks.add(index+1, newTask);
            	// An adapter keeps each page's fragment and saved state by position, so a new one
            	// builds the pages again from the larger list, with the edited tasks, the new task's
            	// page among them, before the pager is moved to the new index.
            	for (Task edited : pagerAdapter.getTasksToSave()) {
            		// Each edited task replaces its list entry, found by equals, so the rebuilt
            		// pages start from the edited values.
            		pagerAdapter.tasks.set(pagerAdapter.tasks.indexOf(edited), edited);
            	}
            	MyAdapter adapter = new MyAdapter(getFragmentManager(), pagerAdapter.tasks, this);
            	// The new adapter shares the old tasksToSave map, so tasks collected before the
            	// rebuild are still saved in onPause.
            	adapter.tasksToSave = pagerAdapter.tasksToSave;
            	pager.setAdapter(pagerAdapter = adapter);
            	pager.setCurrentItem(index+1);
                return true;
        } else {
                return super.onOptionsItemSelected(item);
        }
    }

	private BroadcastReceiver taskRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "-------------- Received request for refresh----------------------------");
			// Update content for task
			Task task = intent.getParcelableExtra("com.du.task.parcel");
			// A refresh applies only when the broadcast task equals the one on the visible page;
			// other pages are left as they are.
			if (task != null && findDetailFragment() != null && task.equals(getTask())) {
				findDetailFragment().setTask(task);
			}
		}
	};

	@Override
	protected void onPause() {
		AdManager.onLifecycle(adView, AdManager.AdLifecycle.PAUSE);
		super.onPause();
		unregisterReceiver(taskRefreshReceiver);

		// Saves every task whose page was primary at any point, not only the visible one.
		for (Task taskToSave : pagerAdapter.getTasksToSave()) {
			saveTask(taskToSave);
		}
	}	
	
	@Override
	protected void onResume() {
		
		IntentFilter intentFilter = new IntentFilter("com.du.task.refreshlist");
		registerReceiver(taskRefreshReceiver, intentFilter);		
		super.onResume();
		
		AdManager.onLifecycle(adView, AdManager.AdLifecycle.RESUME);
	}

	@Override
	protected void onStart() {
		super.onStart();
	    p.a((Context) this).a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	    p.a((Context) this).b(this);
	}

	@Override
	public void onTaskDeleted(Task task, TaskDetailFragment fragment) {
		// navigateUpTo leads to onPause, which saves everything in tasksToSave. Dropping the
		// deleted task's id first keeps it from being written back.
		pagerAdapter.tasksToSave.remove(task.getId());
		Intent upIntent = new Intent(this, TaskListActivity.class);
		NavUtils.navigateUpTo(this, upIntent);
	}


	@Override
	public void onTaskSave(Task task, TaskDetailFragment fragment) {
		saveTask(task);
		Intent upIntent = new Intent(this, TaskListActivity.class);
		NavUtils.navigateUpTo(this, upIntent);
	}

	/**
	 * Pager adapter over a mutable task list; the activity reads and replaces its tasks,
	 * tasksToSave and currentFragment directly.
	 */
	public static class MyAdapter extends h {

		List<Task> tasks;
		/**
		 * Keyed by task id, so a task shown several times is stored once, holding the latest
		 * fragment's instance.
		 */
		Map<String, Task> tasksToSave;
		TaskDetailFragment currentFragment;
		private TaskDetailActivity activity;

		public MyAdapter(FragmentManager fragmentManager, List<Task> tasks, TaskDetailActivity activity) {
			super(fragmentManager);
			this.tasks = tasks;
			this.activity = activity;
			this.tasksToSave = Maps.newHashMap();
		}	
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        Log.d("TaskDetailActivity", "Destroy item " + position);		
	    }	
		
		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment whose argument is the task at that position.
			Task task = tasks.get(position);
			TaskDetailFragment fragment = new TaskDetailFragment();
			Util.addTaskArgument(task, fragment);
			return fragment;
		}
		
	    public Collection<Task> getTasksToSave() {
	    	return tasksToSave.values();
	    }

	    @Override
	    public void setPrimaryItem(ViewGroup container, int position,
	            Object object) {
	        super.setPrimaryItem(container, position, object);
	        // A page made primary as it is created gets its view and task only when the pending
	        // transaction runs, so it runs now.
	        finishUpdate(container);
	        Log.d("TaskDetailActivity", "Set primary item " + position);
	        currentFragment = (TaskDetailFragment) object;
	        if (currentFragment != null && currentFragment.getTask() != null) {
	            Log.d("TaskDetailActivity", "Add for saving task " + currentFragment.getTask());	        	
	        	// A fragment whose task is still null is not recorded, so its task is not saved on
	        	// pause.
	        	tasksToSave.put(currentFragment.getTask().getId(), currentFragment.getTask());
	        }
	    }	
	}

}
