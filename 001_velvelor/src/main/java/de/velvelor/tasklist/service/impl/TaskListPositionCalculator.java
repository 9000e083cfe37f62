/*
 * Gives AbstractPositionCalculator its storage hook for task lists. LocalTaskListService asks this
 * calculator for positions, and any list the base class needs to save is written directly through
 * LocalTaskListDao.update.
 */
package de.velvelor.tasklist.service.impl;

import de.velvelor.taskandlist.AbstractPositionCalculator;
import de.velvelor.tasklist.dao.LocalTaskListDao;
import de.velvelor.tasklist.entity.LocalTaskList;

public class TaskListPositionCalculator extends AbstractPositionCalculator<LocalTaskList> {

	private final LocalTaskListDao localTaskListDao;

	public TaskListPositionCalculator(LocalTaskListDao localTaskListDao) {
		assert localTaskListDao != null;
		this.localTaskListDao = localTaskListDao;
	}

	@Override
	protected void update(LocalTaskList e) {
		this.localTaskListDao.update(e);
	}
}
