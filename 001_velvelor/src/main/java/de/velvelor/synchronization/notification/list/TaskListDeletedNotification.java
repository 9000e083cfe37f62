/*
 * Carries only the id of a deleted task list, not the entity itself. The constructor asserts that
 * the id is non-null.
 */
package de.velvelor.synchronization.notification.list;

import de.velvelor.base.notification.INotification;

public class TaskListDeletedNotification implements INotification {

	private final Long taskListId;

	public TaskListDeletedNotification(Long taskListId) {
		assert (taskListId != null);
		this.taskListId = taskListId;
	}

	public Long getTaskListId() {
		return taskListId;
	}

}
