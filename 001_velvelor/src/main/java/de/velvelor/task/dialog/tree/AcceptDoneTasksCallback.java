package de.velvelor.task.dialog.tree;

import de.velvelor.base.tree.IAcceptItemCallback;
import de.velvelor.task.entity.LocalTask;

/**
 * The callback class to be used for all dummy nodes containing
 * completed tasks.
 */
public class AcceptDoneTasksCallback implements IAcceptItemCallback<LocalTask> {
	/**
	 * Single shared instance; the callback holds no state, so the private constructor forbids
	 * other instances.
	 */
	public static final AcceptDoneTasksCallback INSTANCE = new AcceptDoneTasksCallback();

	private AcceptDoneTasksCallback() {

	}

	@Override
	public boolean accepts(LocalTask item) {
		return item.isCompleted();
	}
}
