/*
 * Carries an updated local task with two independent flags, changed and moved, so a listener can
 * test each flag separately. The constructor asserts that the task is non-null.
 */
package de.velvelor.synchronization.notification.task;

import de.velvelor.base.notification.INotification;
import de.velvelor.task.entity.LocalTask;

public class TaskUpdatedNotification implements INotification {

	private final LocalTask localTask;
	private final boolean changed;
	private final boolean moved;

	public TaskUpdatedNotification(LocalTask localTask, boolean changed, boolean moved) {
		assert (localTask != null);
		this.localTask = localTask;
		this.changed = changed;
		this.moved = moved;
	}

	public LocalTask getLocalTask() {
		return localTask;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isMoved() {
		return moved;
	}

}
