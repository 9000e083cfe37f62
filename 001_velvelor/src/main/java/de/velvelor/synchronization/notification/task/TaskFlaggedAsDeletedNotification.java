/*
 * Carries a task that was flagged as deleted, together with a list of moved tasks. The constructor
 * asserts only that the task is non-null, so the moved-task list may be null or empty.
 */
package de.velvelor.synchronization.notification.task;

import de.velvelor.base.notification.INotification;
import de.velvelor.task.entity.LocalTask;

import java.util.List;

public class TaskFlaggedAsDeletedNotification implements INotification {

	private final LocalTask localTask;
	private final List<LocalTask> movedTasks;

	public TaskFlaggedAsDeletedNotification(LocalTask localTask, List<LocalTask> movedTasks) {
		assert (localTask != null);
		this.localTask = localTask;
		this.movedTasks = movedTasks;
	}

	public LocalTask getLocalTask() {
		return localTask;
	}

	public List<LocalTask> getMovedTasks() {
		return movedTasks;
	}

}
