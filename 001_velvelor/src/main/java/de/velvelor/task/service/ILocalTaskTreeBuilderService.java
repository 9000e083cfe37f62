package de.velvelor.task.service;

import de.velvelor.base.entity.SortProperty;
import de.velvelor.base.tree.ITree;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.Comparator;
import java.util.List;

/**
 * Builds the hierarchical views of a list's tasks and the comparators used to order tasks within
 * them. Trees are keyed by Long task id and Long parent id, matching LocalTask's
 * IHierarchical<Long, Long>.
 */
public interface ILocalTaskTreeBuilderService {

	/**
	 * Creates a tree of {@link LocalTask}.
	 *
	 * @param list the list holding the tasks.
	 * @param includeCompleted if <code>true</code>, the tree contains completed {@link LocalTask}
	 * @param includeSiblings if <code>true</code>, the returned tree contains all siblings on the very first level up to the very first level of completed tasks. If <code>false</code>,
	 *            the returned tree only contains completed tasks which have uncompleted parent tasks up the the first level of completed tasks.<br>
	 *            The idea here is the following: If a user completes tasks, some of the completed tasks might still visible below a completed upper task. Imagine the following
	 *            example including sub tasks:
	 *
	 * <pre>
	 * [ ] task 1
	 * [ ]   sub 1
	 * [x] task 2
	 * [x]   sub 2
	 * [ ] task 3
	 * [x]   sub 3
	 * [ ] task 4
	 * [ ]   sub 4
	 * </pre>
	 *
	 * This tree will be returned, when <code>includeCompleted</code> is set to <code>true</code> and <code>includeSiblings</code> is set to <code>true</code>:
	 *
	 *
	 * <pre>
	 * [ ] task 1
	 * [ ]   sub 1
	 * [x] task 2
	 * [ ] task 3
	 * [ ] task 4
	 * [ ]   sub 4
	 * </pre>
	 *
	 * This tree will be returned, when <code>includeCompleted</code> is set to <code>true</code> and <code>includeSiblings</code> is set to <code>false</code>. Whereof the third sub-tree with
	 * "task 2" does not contain sub-tasks, but it holds the information that completed sub-tasks exist.
	 * <pre>
	 * [ ] task 1
	 * [ ]   sub 1
	 * [x] task 2
	 * [x]   sub 2
	 * [ ] task 3
	 * [x]   sub 3
	 * [ ] task 4
	 * [ ]   sub 4
	 * </pre>
	 *
	 * If <code>includeCompleted</code> is set to <code>false</code>, this tree will be returned:
	 *
	 * <pre>
	 * [ ] task 1
	 * [ ]   sub 1
	 * [ ] task 3
	 * [ ] task 4
	 * [ ]   sub 4
	 * </pre>
	 *
	 * @return a {@link ITree} of {@link LocalTask} elements.
	 */
	ITree<Long, Long, LocalTask> createTreeForList(LocalTaskList list, boolean includeCompleted, boolean includeSiblings);

	/**
	 * Creates a tree containing all deleted {@link LocalTask} of a particular list.
	 *
	 * @param list the list holding the tasks.
	 * @return a {@link ITree} of {@link LocalTask} elements.
	 */
	ITree<Long, Long, LocalTask> createTreeForRecycleBin(LocalTaskList list);

	/**
	 * Returns a comparator for the tasks of the given list. An explicit list of sort properties is
	 * turned into a comparator by sortOrderToComparator instead.
	 */
	Comparator<LocalTask> getDefaultSortOrderForList(LocalTaskList list);

	/**
	 * Creates a comparator based on the list of {@link SortProperty LocalTaskSortProperties} for comparing {@link LocalTask LocalTasks}
	 *
	 * @param sortOrder the sort properties.
	 * @return a comparator used for sorting tasks.
	 */
	Comparator<LocalTask> sortOrderToComparator(List<SortProperty> sortOrder);
}
