package com.du.android.core;

import android.util.Pair;

import com.du.android.core.model.Task;
import com.google.c.a.aa;
import com.google.c.a.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * Proposed sync-delta description.
 * <p>
 */
class TaskSyncDelta {
	final SyncTasksAsyncTask owner;
	/**
	 * The local lists are applied to storage only after all remote lists in processSyncDelta have
	 * been sent.
	 */
	List<Task> localNew;
	List<Task> localUpdate;
	List<Task> localDelete;

	/**
	 * Applied to the remote service in this order: inserts, then updates, then deletes.
	 */
	List<Task> remoteNew;
	List<Task> remoteUpdate;
	/**
	 * first is the Google id of the remote list and second is the task whose Google task id is
	 * deleted. Entries with a null first are skipped.
	 */
	List<Pair<String, Task>> remoteDelete;

	TaskSyncDelta(SyncTasksAsyncTask syncTasksAsyncTask) {
		owner = syncTasksAsyncTask;
		localNew = new ArrayList<>();
		localUpdate = new ArrayList<>();
		localDelete = new ArrayList<>();
		remoteNew = new ArrayList<>();
		remoteUpdate = new ArrayList<>();
		remoteDelete = new ArrayList<>();
	}

	@Override
	public String toString() {
		return ai.a(getClass())
				.a("New local", aa.a(", ").a().a(localNew))
				.a("Update local", aa.a(", ").a().a(localUpdate))
				.a("Delete local", aa.a(", ").a().a(localDelete))
				.a("New remote", remoteNew)
				.a("Update remote", remoteUpdate)
				.a("Delete remote", remoteDelete)
				.toString();
	}

}
