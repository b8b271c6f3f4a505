/*
 * Holds six work lists that SyncTasksAsyncTask.getSyncDelta fills and processSyncDelta drains:
 * three for local storage writes and three for remote calls, all starting empty.
 */
package com.du.android.core;

import android.util.Pair;

import com.du.android.core.model.Task;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Proposed sync-delta description.
 * <p>
 */
class TaskSyncDelta {
	final SyncTasksAsyncTask owner;
	List<Task> localNew;
	List<Task> localUpdate;
	List<Task> localDelete;

	List<Task> remoteNew;
	List<Task> remoteUpdate;
	/**
	 * Each pair holds the remote list id to delete from and the task whose Google id is removed; a
	 * null list id is skipped.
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

	/**
	 * The local lists are joined with nulls skipped, and the remote lists use their own toString.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
				.add("New local", Joiner.on(", ").skipNulls().join(localNew))
				.add("Update local", Joiner.on(", ").skipNulls().join(localUpdate))
				.add("Delete local", Joiner.on(", ").skipNulls().join(localDelete))
				.add("New remote", remoteNew)
				.add("Update remote", remoteUpdate)
				.add("Delete remote", remoteDelete)
				.toString();
	}

}
