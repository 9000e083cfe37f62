package de.velvelor.task.dialog.tree;

import de.velvelor.base.tree.SkipNodeCallback;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.entity.LocalTask;

/**
 * The callback class which skips all completed nodes.
 */
public class SkipCompletedTasksCallback implements SkipNodeCallback<LocalTask> {
	/**
	 * Initializes a new instance of the {@link SkipCompletedTasksCallback} class.
	 */
	public SkipCompletedTasksCallback() {
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.velvelor.base.tree.SkipNodeCallback#skip(de.velvelor.base.tree.TreeNode)
	 */
	@Override
	public boolean skip(TreeNode<LocalTask> node) {
		// A node without an item is never skipped; only a node whose task is completed is skipped.
		return ((node.getItem() != null) && node.getItem().isCompleted());
	}
}
