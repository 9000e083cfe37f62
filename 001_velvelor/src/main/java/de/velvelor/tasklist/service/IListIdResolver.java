package de.velvelor.tasklist.service;

import de.velvelor.tasklist.entity.LocalTaskList;

/**
 * Looks up a task list by its ID; LocalTaskListService implements this interface.
 */
public interface IListIdResolver {

	/**
	 * Returns the task list with the given ID.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>id of the task list. Must not be NULL</li>
	 * </ul>
	 * @param id The ID of the task list to return.
	 * @emits {@code pre: id != NULL}
	 * @return The task list with the given ID; can be NULL.
	 */
	LocalTaskList getListById(Long id);
}
