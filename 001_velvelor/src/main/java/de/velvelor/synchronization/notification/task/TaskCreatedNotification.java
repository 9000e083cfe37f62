/*
 * Carries a newly created local task to listeners. The constructor asserts that the task is
 * non-null and stores that same reference.
 */
package de.velvelor.synchronization.notification.task;

import de.velvelor.base.notification.INotification;
import de.velvelor.task.entity.LocalTask;

public class TaskCreatedNotification implements INotification {

	private final LocalTask localTask;

	public TaskCreatedNotification(LocalTask localTask) {
		assert (localTask != null);
		this.localTask = localTask;
	}

	public LocalTask getLocalTask() {
		return localTask;
	}

}
