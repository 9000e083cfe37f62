/*
 * Carries an updated local task list to listeners. Unlike the created notification, the
 * constructor accepts the list without asserting that it is non-null.
 */
package de.velvelor.synchronization.notification.list;

import de.velvelor.base.notification.INotification;
import de.velvelor.tasklist.entity.LocalTaskList;

public class TaskListUpdatedNotification implements INotification {

	private final LocalTaskList localTaskList;

	public TaskListUpdatedNotification(LocalTaskList localTaskList) {
		this.localTaskList = localTaskList;
	}

	public LocalTaskList getLocalTaskList() {
		return localTaskList;
	}

}
