/*
 * Carries a newly created local task list to listeners. The constructor asserts that the list is
 * non-null, and getLocalTaskList returns that same reference.
 */
package de.velvelor.synchronization.notification.list;

import de.velvelor.base.notification.INotification;
import de.velvelor.tasklist.entity.LocalTaskList;

public class TaskListCreatedNotification implements INotification {

	private final LocalTaskList localTaskList;

	public TaskListCreatedNotification(LocalTaskList localTaskList) {
		assert (localTaskList != null);
		this.localTaskList = localTaskList;
	}

	public LocalTaskList getLocalTaskList() {
		return localTaskList;
	}

}
