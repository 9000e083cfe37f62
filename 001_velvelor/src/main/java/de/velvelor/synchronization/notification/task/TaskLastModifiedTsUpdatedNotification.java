/*
 * Carries a local task whose last-modified timestamp was updated. The constructor stores the task
 * without any null assertion.
 */
package de.velvelor.synchronization.notification.task;

import de.velvelor.base.notification.INotification;
import de.velvelor.task.entity.LocalTask;

public class TaskLastModifiedTsUpdatedNotification implements INotification {

	private final LocalTask localTask;

	public TaskLastModifiedTsUpdatedNotification(LocalTask localTask) {
		this.localTask = localTask;
	}

	public LocalTask getLocalTask() {
		return localTask;
	}

}
