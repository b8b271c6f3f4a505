/*
 * Runs a two-way sync between locally stored task lists and tasks and a remote service, in the
 * background as an AsyncTask. run() only starts a sync when sync is enabled in settings, the
 * static syncInProgress flag is clear, and an optional minimum interval has passed since the last
 * sync time kept in preferences. sync() fetches remote tasks grouped by remote list, reconciles
 * the lists themselves, then builds a TaskSyncDelta by comparing local and remote tasks against
 * the last sync time and applies it remotely and locally. The new sync time is stored only in
 * onPostExecute after a successful run, so a failed run is retried against the old timestamp.
 */
package com.du.android.core;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.du.android.core.model.Task;
import com.du.android.core.model.TaskList;
import com.du.android.core.storage.StorageFactory;
import com.du.android.core.storage.TaskStorage;
import com.du.android.core.util.Constants;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.b.b.a.b;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map.Entry;

public class SyncTasksAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "GTASKS";
	/**
	 * Shared by all instances, and run() refuses to start a sync while it is true. It is set in
	 * onPreExecute and cleared in doInBackground's failure paths, onPostExecute and onCancelled.
	 */
	public static boolean syncInProgress;
	final TaskListActivity activity;
	final com.google.b.b.a.a_2 client;
	private TaskStorage storage;
	private SharedPreferences prefs;
	/**
	 * The activity's selected list, captured at the start of sync(). It is replaced by
	 * TaskList.OVERVIEW when that list is deleted remotely, and it is the list reopened
	 * afterwards.
	 */
	TaskList activityList;
	private TaskManager taskManager;

	private final JsonFactory jsonFactory = new GsonFactory();
	private final HttpTransport transport = AndroidHttp.newCompatibleTransport();

	SyncTasksAsyncTask(TaskListActivity activity) {
		this.activity = activity;
		// The field initializers for transport and jsonFactory run before this constructor body,
		// so both are set when the client is built with the credential the application holds for
		// the activity.
		client = new b(transport, jsonFactory,
				DuApplication.getCredential(this.activity))
		    .i("/Du:/3.0").a();

		storage = StorageFactory.createStorage(this.activity);
		prefs = DuApplication.getDuPreferences(this.activity);
		taskManager = new TaskManager(this.activity);
	}

	/**
	 * Makes sure the default list has a Google id, fetching it remotely if it
	 * is missing.
	 * <p>
	 * 
	 * @return true if the default list got its Google id now
	 * @throws IOException
	 */
	private boolean checkDefaultList() throws IOException {
		boolean changed = false;
		TaskList def = storage.getTaskList("@default");

		// The remote client is called only when the id is missing. The returned id is persisted,
		// so later syncs skip this branch.
		if (def.getGoogleId() == null) {
			Log.d(TAG, "DEFAULT list is not synced yet");
			def.setGoogleId(client.h().b(def.getId()).e().a());
			Log.d(TAG, "DEFAULT list got GoogleId " + def.getGoogleId());
			changed = true;
			storage.putTaskList(def);
		}
		return changed;

	}

	/**
	 * Linear scan returning the first local task whose Google task id equals googleId, or null.
	 * Objects.equal lets a null googleId match a task with no id.
	 */
	private Task findByGoogleId(Collection<Task> localTasks, final String googleId) {
		return Iterables.tryFind(localTasks,
		    new Predicate<Task>() {

			    @Override
			    public boolean apply(Task input) {
				    return Objects.equal(input.getGoogleTaskId(),
				        googleId);
			    }
		    }).orNull();
	}

	/**
	 * Searches (list, task) entries by the task's b() value and returns the whole entry, so
	 * callers also get the list that holds the task.
	 */
	private Entry<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> findById(
	    Collection<Entry<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2>> googleTasks,
	    final String googleTaskId) {
		return Iterables.tryFind(
		    googleTasks,
		    new Predicate<Entry<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2>>() {

			    @Override
			    public boolean apply(Entry<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> input) {
				    return Objects.equal(input.getValue().b(),
				        googleTaskId);
			    }
		    }).orNull();
	}

	private com.google.b.b.a.a.c findGoogleTaskListById(
	    Collection<com.google.b.b.a.a.c> googleTaskLists,
	    final String googleId) {

		return Iterables.tryFind(googleTaskLists,
		    new Predicate<com.google.b.b.a.a.c>() {

			    @Override
			    public boolean apply(com.google.b.b.a.a.c input) {
				    return Objects.equal(input.a(), googleId);
			    }
		    }).orNull();

	}

	private TaskList findTaskListByGoogleId(Collection<TaskList> taskLists, final String googleId) {

		return Iterables.tryFind(taskLists,
		    new Predicate<TaskList>() {

			    @Override
			    public boolean apply(TaskList input) {
				    return Objects.equal(input.getGoogleId(), googleId);
			    }
		    }).orNull();

	}

	/**
	 * Makes one remote call per list and files the results under that list. A null result becomes
	 * an empty list, so a list with no tasks adds no entries. lastSync is only logged and is not
	 * passed to the remote calls.
	 */
	private ListMultimap<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> getGoogleTasks(
	    long lastSync, List<com.google.b.b.a.a.c> lists)
	    throws IOException {
		ListMultimap<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> ret = ArrayListMultimap.create();
		Log.d(TAG, "Last sync: " + new DateTime(lastSync).toStringRfc3339());
		for (com.google.b.b.a.a.c taskList : lists) {
			List<com.google.b.b.a.a.a_2> tasks = client
					.i()
					.a(taskList.a())
					.e()
					.a();
			if (tasks == null) {
				tasks = new ArrayList<com.google.b.b.a.a.a_2>();
			}
			ret.putAll(taskList, tasks);
		}
		return ret;
	}

	/**
	 * Returns milliseconds from epoch for last sync time or 0 if no sync.
	 */
	private long getLastSync() {
		return prefs.getLong("lastSyncTime", 0);
	}

	/**
	 * Sorts tasks using three times: lastSync, the local modified date and the remote j() value.
	 * Example: with lastSync=1000, local modified=1500 and remote=1200, the local task is newer
	 * and changed since the sync, so it goes to remoteUpdate, or to remoteDelete plus remoteNew if
	 * its list's Google id differs from the remote entry's list.
	 */
	private TaskSyncDelta getSyncDelta(long lastSync,
	    List<Task> localTasks,
	    ListMultimap<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> remoteListsAndTasks) {
		List<TaskList> listsWithSync = storage.getTaskLists();
		TaskSyncDelta delta = new TaskSyncDelta(
		    this);

		for (Task aTask : localTasks) {

			if (aTask.getGoogleTaskId() == null) {
				// New locals without google-id set are from local to remote.
				delta.remoteNew.add(aTask);
			} else {
				// The entry is looked up twice; null means no remote task carries this Google id.
				com.google.b.b.a.a.a_2 remoteGoogleTask = findById(
				    remoteListsAndTasks.entries(),
				    aTask.getGoogleTaskId()) == null ? null : findById(
				    remoteListsAndTasks.entries(),
				    aTask.getGoogleTaskId()).getValue();
				if (remoteGoogleTask == null) {
					/* remote has been deleted */
					aTask.setReminder(null);
					delta.localDelete.add(aTask);

				} else if (remoteGoogleTask != null
				    && remoteGoogleTask.j().getValue() < aTask
				        .getModifiedDate() && aTask.getModifiedDate() > lastSync) {
					/*
					 * remote task exists, local task exists and local is newer
					 * than remote, recheck tasklist and either move or update
					 */
					Entry<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> find = findById(
					    remoteListsAndTasks.entries(),
					    aTask.getGoogleTaskId());
					com.google.b.b.a.a.c remoteTaskList = find.getKey();

					// A different list id on each side means the task was moved locally. The old
					// remote entry is queued for deletion from its old list, and the task is
					// queued for insertion into its new list.
					if (!Objects.equal(remoteTaskList.a(),
					        aTask.getTaskList().getGoogleId())) {
						Log.d(TAG,
						    "Local task has been moved: "
						        + aTask.getText() + ", to task list: "
						        + aTask.getTaskList().getName());
						// Local task is moved, remote new...
						delta.remoteDelete.add(Pair.create(remoteTaskList.a(),
						    aTask.copy()));
						delta.remoteNew.add(aTask);
					} else {
						delta.remoteUpdate.add(aTask);
					}
				}
			}
		}

		/* Go through remotes for local-changes and new tasks that appeared */
		for (Entry<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> entry : remoteListsAndTasks.entries()) {
			com.google.b.b.a.a.a_2 task = entry.getValue();
			// localTaskList is null when no local list holds the remote list's Google id.
			Task local = findByGoogleId(localTasks, task.b());
			TaskList localTaskList = findTaskListByGoogleId(listsWithSync, entry.getKey()
			    .a());

			if (local == null) {
				/**
				 * Not found locally by google-id, if it's updated remotely
				 * later than sync, it's new, otherwise it is deleted remotely.
				 */
				if (task.j().getValue() > lastSync) {
					/* Remote tasks with an empty value here are not imported */
					if (!Strings.isNullOrEmpty(task.i())) {
						Task localTask = new Task();
						localTask.fromGTask(task, localTaskList);
						delta.localNew.add(localTask);
					}
				} else {
					// A remote task untouched since lastSync with no local counterpart is treated
					// as deleted locally. It is converted here only to carry its Google id, and
					// deletion is skipped when the local list is missing or has no Google id.
					Task localTask = new Task();
					localTask.fromGTask(task, localTaskList);
					if (localTaskList != null) {
						if (localTaskList.getGoogleId() != null) {
							delta.remoteDelete.add(Pair.create(
							    localTaskList.getGoogleId(),
							    localTask));
						}
					}
				}

			}

			else if (local != null
			    && task.j().getValue() > local
			        .getModifiedDate()
			    && task.j().getValue() > lastSync) {
				// The done state is captured before fromGTask overwrites it, so a remote switch to
				// "completed" can be detected. Example: with lastSync=1000, local modified=1100
				// and remote=1300, the remote value wins.
				boolean wasDone = local.isDone();
				/*
				 * If local is not null, i.e. local task has a Google ID that
				 * exists remotely
				 */
				local.fromGTask(task, localTaskList);
				// If it was changed remotely to done
				if (Objects.equal("completed",
				    task.h())
				    && !wasDone) {
					taskManager.markAsDone(local);
					delta.remoteUpdate.add(local);
				}

				// Every remote-newer task is saved locally, whether or not it was also queued for
				// remoteUpdate.
				delta.localUpdate.add(local);
			}
		}

		return delta;
	}

	/**
	 * Remote calls run first. Remote inserts append to localUpdate so the returned Google ids are
	 * saved in the same pass. Returns true only when a local list is non-empty; changes made only
	 * remotely do not request a refresh.
	 */
	private boolean processSyncDelta(TaskSyncDelta delta)
	    throws IOException {
		Log.d(TAG,
		    "Processing sync delta: " + delta.toString());
		for (Task insertRemote : delta.remoteNew) {
			insertRemote.setGoogleTaskId(null); // Treat as new
			com.google.b.b.a.a.a_2 b = client
					.i()
					.a(insertRemote.getTaskList().getGoogleId(),
					    insertRemote.toGTask())
					.e();
			// The id cleared above is replaced by the one the remote insert returns.
			insertRemote
			    .setGoogleTaskId(b.b());
			delta.localUpdate.add(insertRemote);
		}

		for (Task updateRemote : delta.remoteUpdate) {
			client.i().a(updateRemote.getTaskList().getGoogleId(),
			    updateRemote.getGoogleTaskId(),
			    updateRemote.toGTask()).e();
		}

		for (Pair<String, Task> deleteRemote : delta.remoteDelete) {
			// Pairs with a null list id are skipped.
			if (deleteRemote.first != null) {
				client.i().a(deleteRemote.first,
				    deleteRemote.second.getGoogleTaskId()).e();
			}
		}
		// An IOException in any remote call above ends the method before these local writes.
		taskManager.saveTasks(delta.localNew);
		taskManager.saveTasks(delta.localUpdate);
		taskManager.deleteTasks(delta.localDelete);
		boolean changed = delta.localNew.size() > 0
		    || delta.localDelete.size() > 0
		    || delta.localUpdate.size() > 0;

		return changed;
	}

	/**
	 * Runs the sync if minimum interval since last sync has occurred.
	 * <p>
	 */
	static void run(TaskListActivity activity, Long minimumInterval) {
		if (DuApplication.isSyncEnabledInSettings(activity)) {
			if (!syncInProgress) {
				SyncTasksAsyncTask syncTasksAsyncTask = new SyncTasksAsyncTask(
				    activity);
				if (minimumInterval == null
				    || syncTasksAsyncTask.timeSinceLastSync() > minimumInterval) {
					syncTasksAsyncTask.execute();
				} else {
					Log.d(TAG, "Ignoring sync, too early");
				}
			} else {
				Log.d(TAG, "Ignoring sync, other sync in progress..");
			}
		} else {
			Log.d(TAG, "Sync is disabled in settings");
		}
	}

	/**
	 * Save timestamp for last sync to preferences.
	 * <p>
	 */
	private void saveLastSync() {
		// apply() writes asynchronously, so the value may not yet be on disk when this returns.
		prefs.edit().putLong("lastSyncTime", System.currentTimeMillis())
		    .apply();
	}

	/**
	 * Syncs task lists and returns a boolean indicating if there is need for a
	 * refresh in main activity.
	 * <p>
	 * 
	 * @throws IOException
	 */
	private boolean syncTaskLists(long lastSync)
	    throws IOException {
		Log.d(TAG,
		    "Syncing tasklists..");
		boolean refresh = false;

		refresh |= checkDefaultList();
		// Update list in model from google
		List<TaskList> local = storage.getTaskLists();
		List<com.google.b.b.a.a.c> remoteTaskLists = client
				.h()
				.a()
				.e()
				.a();
		/* Update remotes */
		for (TaskList aTaskList : local) {
			if (!aTaskList.haveGoogleId()) {
				Log.d(TAG,
				    "New local list found, insert remote list: "
				        + aTaskList.getName());
				com.google.b.b.a.a.c googleList = aTaskList.toGoogleList();
				String id = client.h().a(googleList).e()
				    .a();
				aTaskList.setGoogleId(id);
				storage.putTaskList(aTaskList);
			} else {
				com.google.b.b.a.a.c googleTaskList = findGoogleTaskListById(
				    remoteTaskLists,
				    aTaskList.getGoogleId());
				// The list has a Google id but is absent remotely, so it was deleted there.
				if (googleTaskList == null) {
					Log.d(TAG,
					    "List deleted remotely, removing locally: "
					        + aTaskList.getName());
					taskManager.deleteTaskList(aTaskList);
					if (aTaskList.equals(activityList)) {
						activityList = TaskList.OVERVIEW;
						refresh = true;
					}
				} else if (aTaskList.getModifiedDate() > lastSync) {
					Log.d(TAG,
					    "Updating remote list: "
					        + aTaskList.getName());
					client.h()
							.a(aTaskList.getGoogleId(),
							    aTaskList.toGoogleList()).e();

				}
			}
		}

		/* Checking for updated local lists */
		for (com.google.b.b.a.a.c googleTaskList : remoteTaskLists) {
			// Lists inserted remotely above are not in remoteTaskLists, which was fetched before
			// the inserts, so this loop does not revisit them.
			TaskList tl = findTaskListByGoogleId(local,
			    googleTaskList.a());
			if (tl == null) {
				// Local not found, if newly updated, insert local, else delete
				// remote
				if (googleTaskList.f().getValue() > lastSync) {
					Log.d(TAG,
					    "New remote list found, insert local: "
					        + googleTaskList.b());
					TaskList fromGoogleList = TaskList
							.fromGoogleList(googleTaskList);
					storage.putTaskList(fromGoogleList);
				} else {
					Log.d(TAG,
							"Local list deleted, deleting remote: "
								+ googleTaskList.b());

					client.h().a(googleTaskList.a()).e();

				}

			} else if (tl != null
					&& tl.getModifiedDate() < googleTaskList.f().getValue()
					&& googleTaskList.f().getValue() > lastSync) {
				// Only the name is copied, and only when the remote value is newer than both the
				// local modified date and lastSync.
				Log.d(TAG,
					"Update local list: "
						+ tl.getName()
						+ " to: "
						+ googleTaskList.b());

				tl.setName(googleTaskList.b());
				storage.putTaskList(tl);
			}
		}
		return refresh;

	}

	/**
	 * Milliseconds since last sync.
	 */
	private long timeSinceLastSync() {
		return System.currentTimeMillis() - getLastSync();
	}

	/**
	 * Runs the sync in the background; returns true only if it completed
	 * without errors.
	 * <p>
	 */
	protected final Boolean doInBackground(Void... paramArrayOfVoid) {
		// Only a normal return from sync() yields true. The two handled Google exceptions hand
		// control to the activity (an error dialog or an authorization activity) and then fall
		// through to the final false.
		try {
			sync();
			return true;
		} catch (com.google.b.a.b.a.a.b.a.d availabilityException) {
			try {
				activity.showGooglePlayServicesAvailabilityErrorDialog(availabilityException.c());
			} catch (Exception e) {
				Log.e(TAG,
						"Error in Sync task",
						e);
				syncInProgress = false;
				return false;
			}
		} catch (com.google.b.a.b.a.a.b.a.e userAuthException) {
			try {
				activity.startActivityForResult(userAuthException.e(),
						Constants.REQUEST_AUTHORIZATION);
			} catch (Exception e) {
				Log.e(TAG,
						"Error in Sync task",
						e);
				syncInProgress = false;
				return false;
			}
		} catch (UnknownHostException hostException) {
			try {
				Log.e(TAG,
					"No internet",
					hostException);
			} catch (Exception e) {
				Log.e(TAG,
					"Error in Sync task",
					e);
				syncInProgress = false;
				return false;
			}
		}

		catch (Exception e) {
			Log.e(TAG,
			    "Error in Sync task",
			    e);
			syncInProgress = false;
			return false;
		}

		syncInProgress = false;
		return false;

	}

	@Override
	protected void onCancelled(Boolean result) {
		syncInProgress = false;
		this.activity.showSyncProgress(false);
	}

	/**
	 * A successful run stores the new sync time before the flag is cleared and the progress
	 * indicator is hidden.
	 */
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Log.d(TAG,
		    "Sync complete, result: " + result);
		if (result) {
			this.saveLastSync();
		}
		syncInProgress = false;
		this.activity.showSyncProgress(false);
		if (result) {
			Toast.makeText(this.activity, R.string.sync_complete, Toast.LENGTH_SHORT)
			    .show();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		syncInProgress = true;
		this.activity.showSyncProgress(true);
		Log.d(TAG,
		    "RunningSync");
	}

	/**
	 * The remote task fetch uses a list snapshot taken before syncTaskLists, while local tasks are
	 * read after it, so tasks in newly pulled lists are compared in this same run.
	 */
	public void sync()
	    throws IOException {
		Log.d(TAG,
		    "Syncing tasks....");

		// Store active list for refresh later.
		activityList = this.activity.selectedList;
		final boolean refresh;
		long lastSync = getLastSync();
		ListMultimap<com.google.b.b.a.a.c, com.google.b.b.a.a.a_2> googleTasks = getGoogleTasks(
		    lastSync, client.h().a()
		            .e().a());
		Log.d(TAG,
		    "Got google tasks " + googleTasks.size());

		refresh = syncTaskLists(lastSync);

		final boolean changed = processSyncDelta(getSyncDelta(lastSync, storage.getAllTasks(),
		    googleTasks));

		/* Updating views if necessary */
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// sync() runs in the background, so view updates are posted to the UI thread. The
				// drawer is refilled every time, and the list is reopened only on change.
				if (changed || refresh)
					SyncTasksAsyncTask.this.activity.onTaskListClick(activityList);
				SyncTasksAsyncTask.this.activity.fillDrawer();
			}
		});
	}

}
