/*
 * Copies metadata from one task list onto another so LocalTaskListService.updateList can merge a
 * caller's changes into the stored list. The name is copied only when the target allows editing,
 * and fields not set here keep the target's values.
 */
package de.velvelor.tasklist.service;

import de.velvelor.tasklist.entity.LocalTaskList;

public class LocalTaskListHelper {

	public static void copyTaskListMetaData(LocalTaskList src, LocalTaskList target) {
		assert src != null;
		assert target != null;

		target.setDefaultList(src.isDefaultList());
		target.setGoogleId(src.getGoogleId());
		target.setIcon(src.getIcon());
		target.setLastModified(src.getLastModified());

		if (target.isNameEditable()) {
			target.setName(src.getName());
		}

		target.setTaskQuery(src.getTaskQuery());
		target.setSortOrder(src.getSortOrder());
	}

	private LocalTaskListHelper() { }
}
