/*
 * Carries a deleted local task to listeners, together with a separate list of moved tasks. Only
 * the task is asserted non-null, and the list reference is stored as passed, so it may be null.
 */
package de.velvelor.synchronization.notification.task;

import de.velvelor.base.notification.INotification;
import de.velvelor.task.entity.LocalTask;

import java.util.List;

public class TaskDeletedNotification implements INotification {

	private final LocalTask task;
	private final List<LocalTask> movedTasks;

	public TaskDeletedNotification(LocalTask task, List<LocalTask> movedTasks) {
		assert (task != null);
		this.task = task;
		this.movedTasks = movedTasks;
	}

	public LocalTask getLocalTask() {
		return task;
	}

	public List<LocalTask> getMovedTasks() {
		return movedTasks;
	}

}
