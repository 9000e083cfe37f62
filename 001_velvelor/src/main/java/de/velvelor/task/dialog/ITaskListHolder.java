package de.velvelor.task.dialog;

import de.velvelor.base.tree.ITree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.entity.LocalTask;

import javafx.collections.ObservableList;

/**
 * Allows a class to hold a task list in an observable list (TreeNode<LocalTask>)
 * 
 */
public interface ITaskListHolder {

	public ITree<Long, Long, LocalTask> getTaskTree();

	/**
	 * The task tree nodes as an observable list, so views can react to changes.
	 */
	public ObservableList<TreeNode<LocalTask>> taskListProperty();
}
